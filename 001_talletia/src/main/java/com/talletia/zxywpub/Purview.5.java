package com.talletia.zxywpub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Purview extends zxdb_access
{
	protected String DBMacro04 = "";
	protected String DBMacro05 = "";
	
	String DBsmp02 = "";
	
	/**
	 * function:带参数的范例权限取值
	 * param1:传入的值
	 */
	
	private ArrayList getParamName(ArrayList parameter,String servicekey) throws ZXYWException
	{
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null,dbrst2=null,dbrst3=null,dbrst4=null;
		String getrecord="";

		HashMap p1hm=new HashMap();
		HashMap p2hm=new HashMap();
		HashMap p3hm=new HashMap();
		HashMap p4hm=new HashMap();
		
		try{
			DBLocalConn=super.dbconn(smpconnstr);
			getrecord="select ptablename,pfieldname,pvaluefield,swhere,pcfieldname from "+DBsmp02+"oper_serviceparam where servicekey=? and paramorder=?";
			PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
			dbstmt=pstmt;
			for(int i=1;i<5;i++)
			{
				pstmt.setString(1, servicekey);
				pstmt.setInt(2, i);
				if (Debug==1) System.out.println(getrecord);
				if(i==1)
				{
					dbrst=pstmt.executeQuery();
					if(dbrst.next())
					{
						p1hm.put("tablename", dbrst.getString(1));
						p1hm.put("fieldname", dbrst.getString(2));
						p1hm.put("valuefield", dbrst.getString(3));
						p1hm.put("swhere", dbrst.getString(4));
						p1hm.put("pcfieldname", dbrst.getString(5).trim());
					}
				}
				else if(i==2)
				{
					dbrst2=pstmt.executeQuery();
					if(dbrst2.next())
					{
						p2hm.put("tablename", dbrst2.getString(1));
						p2hm.put("fieldname", dbrst2.getString(2));
						p2hm.put("valuefield", dbrst2.getString(3));
						p2hm.put("swhere", dbrst2.getString(4));
						p2hm.put("pcfieldname", dbrst2.getString(5).trim());
					}
				}
				else if(i==3)
				{
					dbrst3=pstmt.executeQuery();
					if(dbrst3.next())
					{
						p3hm.put("tablename", dbrst3.getString(1));
						p3hm.put("fieldname", dbrst3.getString(2));
						p3hm.put("valuefield", dbrst3.getString(3));
						p3hm.put("swhere", dbrst3.getString(4));
						p3hm.put("pcfieldname", dbrst3.getString(5).trim());
					}
				}
				else if(i==4)
				{
					dbrst4=pstmt.executeQuery();
					if(dbrst4.next())
					{
						p4hm.put("tablename", dbrst4.getString(1));
						p4hm.put("fieldname", dbrst4.getString(2));
						p4hm.put("valuefield", dbrst4.getString(3));
						p4hm.put("swhere", dbrst4.getString(4));
						p4hm.put("pcfieldname", dbrst4.getString(5).trim());
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{ 
				if(dbrst!=null) dbrst.close(); 
			}
			catch(Exception e2)
			{
				dbrst=null; 
			}
			try
			{ 
				if(dbrst2!=null) dbrst2.close(); 
			}
			catch(Exception e2)
			{
				dbrst2=null;  
			}
			try
			{ 
				if(dbrst3!=null) dbrst3.close(); 
			}
			catch(Exception e2)
			{
				dbrst3=null;  
			}
			try
			{ 
				if(dbrst4!=null) dbrst4.close(); 
			}
			catch(Exception e2)
			{
				dbrst4=null;  
			}		
			try
			{ 
				if(dbstmt!=null) dbstmt.close(); 
			}
			catch(Exception e2)
			{
				dbstmt=null;  
			}
			try 
			{ 
				if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
			} 	
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
			} 
		}

		for(int i=0;i<parameter.size();i++)
		{
			HashMap temp=(HashMap)parameter.get(i);
			
			String fp;
			String p1=(String)temp.get("PARAM1");
			String p2=(String)temp.get("PARAM2");
			String p3=(String)temp.get("PARAM3");
			String p4=(String)temp.get("PARAM4");
			
			fp=this.getParamN_Name(p1hm,p1,p1,p2,p3);
			temp.put("PARAM1NAME", fp);

			fp=this.getParamN_Name(p2hm,p2,p1,p2,p3);
			temp.put("PARAM2NAME", fp);

			fp=this.getParamN_Name(p3hm,p3,p1,p2,p3);
			temp.put("PARAM3NAME", fp);
			
			fp=this.getParamN_Name(p4hm,p4,p1,p2,p3);
			temp.put("PARAM4NAME", fp);
		}
		return parameter;
	}

	/**
	 * function:按业务KEY标识返回角色，相当于getRoleByService(servicekey,"")；
	 */
	public ArrayList getRoleByService(String servicekey) throws ZXYWException  
	{
		return getRoleByService(servicekey,"");
	}
	
	/**
	 * function:按业务KEY标识(和业务类型标识)返回对应即有的角色
	 */
	public ArrayList getRoleByService(String servicekey,String serflag) throws ZXYWException 
	{
		ArrayList prlist=new ArrayList();
		HashMap htemp=new HashMap();
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				
				getrecord="select opergrpid, "+DBMacro04+"grpscript"+DBMacro05+", "+DBMacro04+"servicekey"+DBMacro05+" from "+DBsmp02+"oper_grpscript2 where  1=1 ";
				if(servicekey.trim().length()>0)		getrecord+=" and servicekey = ?";
				if(!"".equals(serflag))					getrecord+=" and serflag = ?";
				getrecord+=" order by grpscript";
				
				System.out.println(getrecord);
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				int idx=1;
				if(servicekey.trim().length()>0)		pstmt.setString(idx++, servicekey);
				if(!"".equals(serflag))					pstmt.setBigDecimal(idx++, new BigDecimal(serflag.trim()));
				dbrst=pstmt.executeQuery();
				
				while(dbrst.next())
				{
					htemp=new HashMap();
					htemp.put("ROLEID", dbrst.getInt(1)+"");
					htemp.put("ROLESCRIPT", super.turnoutstr(dbrst.getString(2).trim()));
					htemp.put("SERVICEKEY", super.turnoutstr(dbrst.getString(3).trim()));
					prlist.add(htemp);
				}
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				if(dbstmt!=null) 
				{ 
					dbstmt.close();  
				}
				return prlist;
			}
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					System.out.println(e.getMessage()+"\r\nNetwork error.");
					throw new ZXYWException(e.getMessage()+"\r\nNetwork error.");
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	
	
	/**
	 * function:按业务KEY标识返回虚拟组对应的角色
	 */
	public ArrayList getRolesByGrpIdAndService(String opergrpid,String servicekey) throws ZXYWException  
	{
		ArrayList prlist=new ArrayList();
		HashMap htemp=new HashMap();
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				
				getrecord="select a.opergrpid, "+DBMacro04+"a.grpscript"+DBMacro05+", "+DBMacro04+"a.servicekey"+DBMacro05;
				getrecord+=" from "+DBsmp02+"oper_grpscript2 a, "+DBsmp02+"oper_virtual_grpdef b ";
				getrecord+="where b.v_opergrpid = ? and a.opergrpid = b.opergrpid ";
				getrecord+=" and a.servicekey =b.servicekey ";
				boolean hasservice=servicekey!=null && servicekey.trim().length()>0;
				if(hasservice)		
				{
					getrecord+=" and a.servicekey = ?";
				}
				getrecord+=" order by a.grpscript";
				
				if(Debug==9)
					System.out.println(getrecord);
				
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				pstmt.setBigDecimal(1, new BigDecimal(opergrpid.trim()));
				if(hasservice)
				{
					pstmt.setString(2, servicekey);
				}
				dbrst=pstmt.executeQuery();
				
				while(dbrst.next())
				{
					htemp=new HashMap();
					htemp.put("ROLEID", dbrst.getInt(1)+"");
					htemp.put("ROLESCRIPT", super.turnoutstr(dbrst.getString(2).trim()));
					htemp.put("SERVICEKEY", super.turnoutstr(dbrst.getString(3).trim()));
					prlist.add(htemp);
				}
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				if(dbstmt!=null) 
				{ 
					dbstmt.close();  
				}
				return prlist;
			}
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					System.out.println(e.getMessage()+"\r\nNetwork error.");
					throw new ZXYWException(e.getMessage()+"\r\nNetwork error.");
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	
	/**
	 * function:按参数定义查出参数值对应的名称，查不到时返回"< >"
	 */
	public String getParamN_Name(HashMap hm,String curkey,String p1,String p2,String p3)
	{
		String fp=null;
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			DBLocalConn=super.dbconn(smpconnstr);
			
			String tablename=null;
			String fieldname=null;
			String swhere=null;
			String valuefield=null;
			String pcfieldname=null;
			
			if(hm.size()>0)
			{
				tablename=(String)hm.get("tablename");
				fieldname=(String)hm.get("fieldname");
				valuefield=(String)hm.get("valuefield");
				swhere=(String)hm.get("swhere");
				pcfieldname=(String)hm.get("pcfieldname");
			}
			else
			{
				if(curkey.equals("0"))
				{
					fp="All";
				}
				return fp==null ? "< >" : fp;
			}
			
			if(curkey.equals("0"))
			{
				fp="All"+pcfieldname;
				return fp;
			}
			if(tablename.indexOf('.')== -1)				tablename=this.DBsmp02+tablename; 
			
			if (swhere!=null)	swhere=swhere.trim();
			ArrayList binds=new ArrayList();
			if (swhere!=null && !swhere.equals(""))
			{
		  		getrecord="select "+fieldname+" from "+tablename+" "+swhere;
		  		
		  		// @1, @2 and @3 in the condition are bound to the first three parameter values
		  		getrecord=this.bindParamTemplate(getrecord, new String[]{p1,p2,p3}, binds);
		  		
		  		getrecord+=" and "+valuefield+"=?";
			}
			else
		  	{
		  		getrecord="select "+fieldname+" from "+tablename+"  where "+valuefield+"=?";
		  	}
			
			PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
			dbstmt=pstmt;
			for(int i=0;i<binds.size();i++)
			{
				Object v=binds.get(i);
				if(v instanceof BigDecimal)	pstmt.setBigDecimal(i+1, (BigDecimal)v);
				else						pstmt.setString(i+1, (String)v);
			}
			int keyidx=binds.size()+1;
			if (Debug==1) System.out.println(getrecord);
			
			// try the value as a number first, then as a string
			try
			{
				pstmt.setBigDecimal(keyidx, new BigDecimal(curkey.trim()));
				dbrst=pstmt.executeQuery();
			}
			catch(Exception e)
			{
				pstmt.setString(keyidx, curkey);
				dbrst=pstmt.executeQuery();
			}
			
			if(dbrst.next()) 
			{
				fp=dbrst.getString(1);
			}
			
			if(dbrst!=null) dbrst.close(); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

			try
			{ 
				if(dbrst!=null) dbrst.close(); 
			}
			catch(Exception e2)
			{
				dbrst=null; 
			}
			try
			{ 
				if(dbstmt!=null) dbstmt.close(); 
			}
			catch(Exception e2)
			{
				dbstmt=null;  
			}
			try 
			{ 
				if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
			} 	
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
			} 
		}
		if(fp==null)
		{
			fp="< >";
		}
		return fp;
	}
	
	private String bindParamTemplate(String sql,String[] values,ArrayList binds)
	{
		StringBuffer sb=new StringBuffer();
		int i=0;
		while(i<sql.length())
		{
			boolean quoted=sql.startsWith("'@",i) && i+3<sql.length() && sql.charAt(i+3)=='\'';
			int at=quoted ? i+1 : i;
			char c=at+1<sql.length() ? sql.charAt(at+1) : ' ';
			if(sql.charAt(at)=='@' && c>='1' && c<='3')
			{
				String v=values[c-'1'];
				sb.append('?');
				if(quoted || v==null)	binds.add(v);
				else
				{
					try
					{
						binds.add(new BigDecimal(v.trim()));
					}
					catch(NumberFormatException e)
					{
						binds.add(v);
					}
				}
				i=at+2+(quoted ? 1 : 0);
			}
			else
			{
				sb.append(sql.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
	
	/**
	 * function:返回业务所对应的组
	 * param1:操作员 ID
	 */
	public ArrayList getGroupByService(int operid,String servicekey) throws ZXYWException 
	{
		ArrayList grouplist=null;
		try
		{
			grouplist=this.getGroupByService(operid+"",servicekey);
			return grouplist;
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	/**
	 * function:判断操作员是否在该业务下在线
	 */
	public boolean isOnLine(String operid,String servicekey) throws ZXYWException
	{
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		boolean flag=false;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				getrecord="select operid from "+DBsmp02+"oper_online where operid = ? and servicekey = ?";
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				pstmt.setBigDecimal(1, new BigDecimal(operid.trim()));
				pstmt.setString(2, servicekey);
				dbrst=pstmt.executeQuery();
				if (dbrst.next())	flag=true;
				
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				return flag;
			}
			catch (Exception e) 
			{
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	
	/**
	 * function:列示在线操作员
	 * param1:提供默认无参数的形式
	 */
	public Vector listOnlines() throws ZXYWException
	{
		return listOnlines("");
	}
	
	/**
	 * function:列示在线操作员
	 * param1:各业务的全局唯一的业务标识
	 */
	public Vector listOnlines(String servicekey) throws ZXYWException
	{
		Vector grouplist=new Vector();
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				getrecord="select operid from "+DBsmp02+"oper_online where 1=1 ";
				if(servicekey.length()>0)
				{
					getrecord+=" and servicekey=?";
				}
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				if(servicekey.length()>0)
				{
					pstmt.setString(1, servicekey);
				}
				dbrst=pstmt.executeQuery();
			
				while(dbrst.next())
				{
					grouplist.add(dbrst.getInt(1)+"");
				}
				
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				return grouplist;
			}
			catch (Exception e) 
			{
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
}
