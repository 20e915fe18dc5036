package com.talletia.zxywpub;

import com.talletia.purviewext.StringUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Purview extends zxdb_access {
	
	static int logType = 0;

	protected String DBMacro04="";
	protected String DBMacro05="";
	
	private String SER_LOG_TABLE = "oper_log";

	String DBsmp02 ="" ;
	String DBzxin02="" ;

	private String SERVICEKEY = "all";
	
	private String ALL = "all";


	public void delBlankOperGrp(ArrayList list, String servicekey) throws ZXYWException{
		HashMap h = new HashMap();
		try {
			if (list.size()==0) return;

			Connection dbconn = null;
			Statement stmt=null;
			ResultSet rs = null;

			String operGrpID;

			try {
				dbconn = super.dbconn(smpconnstr);

				stmt = super.getstmt(dbconn);
			
				operGrpID = "";

				String idstr = "(";

				String sql = "select count(*), opergrpid "  
					       + "from "+ DBsmp02 + "oper_grpdef ";

				sql += "where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				
				for(int i = 0 ; i < list.size();i++){
					idstr = idstr + (String)((HashMap)list.get(i)).get("OPERGRPID") + ", ";
				}
				idstr = idstr.substring(0, idstr.length()-2) + ")";

				sql += idstr + " group by servicekey, opergrpid";

				rs = super.executeQuery(sql, stmt);
				idstr = "(";
				while (rs.next()) {
					if (rs.getInt(1) == 0) {
						idstr += rs.getInt(2) + ", ";
					}
				}

				// no empty group found
				if((idstr.length()) < 3){
					return;
				}


				idstr = idstr.substring(0, idstr.length()-2) + ")";

				
				sql = "begin";
				sql += " delete from "+DBsmp02+"oper_grpdef ";
				sql+="where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				sql += idstr+DBMacro02;
				sql += " delete from "+DBsmp02+"oper_grpscript2 ";
				sql+="where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				sql += idstr+DBMacro02;
				sql += " delete from "+DBsmp02+"oper_rights2 ";
				sql+="where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				sql += idstr+DBMacro02;
				
				sql += " end"+DBMacro02;
				if (super.executeUpdate(sql, stmt) < 0) {
					throw new ZXYWException(I18n.getInstance().getMessage("purview.deleterightserror"));
				}
				
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs = null;
				}
			} catch(Exception e) {
				throw new ZXYWException(e.getMessage());
			} finally {
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs = null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ZXYWException e) {
			throw e;
		}
	}


	public ArrayList getServiceList(String servicekey) throws ZXYWException {

		if (servicekey == null) servicekey = ALL;
		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select "+DBMacro04+"servicekey"+DBMacro05+", "+DBMacro04+"description"+DBMacro05+" from "+DBsmp02+"zxin_servicekey";
				if (!servicekey.equals(ALL))
				{
					sql += " where servicekey = '"+servicekey+"'";
				}
				sql += " order by servicekey";
				if(zxdb_access.Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);

				while(rs.next())
				{
					hm = new HashMap();
					hm.put("SERVICEKEY", super.turnoutstr(rs.getString(1).trim()));
					hm.put("DESCRIPTION", super.turnoutstr(rs.getString(2).trim()));
					listRet.add(hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}


	public ArrayList getServiceParamList(String servicekey) throws ZXYWException {

		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select paramorder, "+DBMacro04+"ptablename"+DBMacro05+
					  ", "+DBMacro04+"pfieldname"+DBMacro05+", "+DBMacro04+"pcfieldname"+DBMacro05+
					  ", "+DBMacro04+"pvaluefield"+DBMacro05+", "+DBMacro04+"swhere"+DBMacro05+
					  " from "+DBsmp02+"oper_serviceparam";
					  sql += " where servicekey = '"+servicekey+"'";
				sql += " order by paramorder";
				if(zxdb_access.Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);
				while(rs.next())
				{
					hm = new HashMap();
					hm.put("PARAMORDER", rs.getInt(1)+"");
					hm.put("PTABLENAME", super.turnoutstr(rs.getString(2).trim()));
					hm.put("PFIELDNAME", super.turnoutstr(rs.getString(3).trim()));
					hm.put("PCFIELDNAME", super.turnoutstr(rs.getString(4).trim()));
					hm.put("PVALUEFIELD", super.turnoutstr(rs.getString(5).trim()));
					hm.put("SWHERE", super.turnoutstr(rs.getString(6).trim()));

					listRet.add(hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}

	public ArrayList getServiceParamInfo(HashMap hmSP) throws ZXYWException {

		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select "+(String)hmSP.get("PFIELDNAME")+" as dispalyname"+
					  ", "+(String)hmSP.get("PVALUEFIELD")+
					  " from "+(String)hmSP.get("PTABLENAME")+" "+(String)hmSP.get("SWHERE");

				sql+=" order by "+(String)hmSP.get("PFIELDNAME");

				int index=0;
				String strParam1=(String)hmSP.get("PARAM1");
				String strParam2=(String)hmSP.get("PARAM2");
				String strParam3=(String)hmSP.get("PARAM3");

				// substitute the @1, @2 and @3 placeholders with the given parameters
				while((index=sql.indexOf("@1"))>0)
				{
					sql = sql.substring(0, index)+strParam1+sql.substring(index+2);
				}
				
				while((index=sql.indexOf("@2"))>0)
				{
					sql = sql.substring(0, index)+strParam2+sql.substring(index+2);
				}

				while((index=sql.indexOf("@3"))>0)
				{
					sql = sql.substring(0, index)+strParam3+sql.substring(index+2);
				}
				
				if(Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);
				while(rs.next())
				{
					hm = new HashMap();
					hm.put("NAME", super.turnoutstr(rs.getString(1).trim()));
					hm.put("VALUE", super.turnoutstr(rs.getString(2).trim()));

					listRet.add(hm);
				}

				// make sure an "All" entry with value 0 comes first
				if (listRet.size() > 0) {
					hm = (HashMap) listRet.get(0);
					if (!((String)hm.get("VALUE")).equals("0")) {
						hm = new HashMap();
						hm.put("VALUE", "0");
						hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
						listRet.add(0, hm);
					}
				} else {
					hm = new HashMap();
					hm.put("VALUE", "0");
					hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
					listRet.add(0, hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}


	public ArrayList getServiceParamInfo2(HashMap hmSP) throws ZXYWException {

		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select "+(String)hmSP.get("PFIELDNAME")+" as dispalyname"+
					  ", "+(String)hmSP.get("PVALUEFIELD")+
					  ", "+(String)hmSP.get("PROVINDEX")+
					  " from "+(String)hmSP.get("PTABLENAME")+" "+(String)hmSP.get("SWHERE");

				sql+=" order by "+(String)hmSP.get("PFIELDNAME");

				int index=0;
				String strParam1=(String)hmSP.get("PARAM1");
				String strParam2=(String)hmSP.get("PARAM2");
				String strParam3=(String)hmSP.get("PARAM3");

				// substitute the @1, @2 and @3 placeholders with the given parameters
				while((index=sql.indexOf("@1"))>0)
				{
					sql = sql.substring(0, index)+strParam1+sql.substring(index+2);
				}
				
				while((index=sql.indexOf("@2"))>0)
				{
					sql = sql.substring(0, index)+strParam2+sql.substring(index+2);
				}

				while((index=sql.indexOf("@3"))>0)
				{
					sql = sql.substring(0, index)+strParam3+sql.substring(index+2);
				}
				
				if(Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);
				while(rs.next())
				{
					hm = new HashMap();
					hm.put("NAME", super.turnoutstr(rs.getString(1).trim()));
					hm.put("VALUE", super.turnoutstr(rs.getString(2).trim()));
					hm.put("PROVINDEX", super.turnoutstr(rs.getString(3).trim()));

					listRet.add(hm);
				}

				// make sure an "All" entry with value 0 comes first
				if (listRet.size() > 0) {
					hm = (HashMap) listRet.get(0);
					if (!((String)hm.get("VALUE")).equals("0")) {
						hm = new HashMap();
						hm.put("VALUE", "0");
						hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
						hm.put("PROVINDEX", "0");
						listRet.add(0, hm);
					}
				} else {
					hm = new HashMap();
					hm.put("VALUE", "0");
					hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
					hm.put("PROVINDEX", "0");
					listRet.add(0, hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}
	
	public static String nowString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy"+"."+"MM"+"."+"dd"+" "+"HH"+":"+"mm"+":"+"ss");	
        return formatter.format(new Date());
	}

	public ArrayList getRights(String operID) throws ZXYWException{
		ArrayList arr = new ArrayList();
		HashMap h = null;

		// any failure, including a rethrown one, yields the list gathered so far
		try {
			try {
				Connection dbconn = null;
				Statement stmt = null;
				ResultSet rs = null;
				
				try {
					dbconn = super.dbconn(smpconnstr);
					stmt = super.getstmt(dbconn);

					String sql = "select "+DBMacro04+"b.v_grpscript"+DBMacro05+", "+DBMacro04+"c.description"+DBMacro05+",b.v_opergrpid,b.param1,b.param2,b.param3,b.param4 "+
								 " from "+DBsmp02+"oper_rights2 a, "+DBsmp02+"oper_virtual_grpscript b, "+DBsmp02+"zxin_servicekey c where a.operid = "+operID+" "+
								 "and a.opergrpid = b.v_opergrpid and a.servicekey = c.servicekey order by a.servicekey, a.opergrpid";
					
					rs = super.executeQuery(sql, stmt);
					while(rs.next()) {
						h = new HashMap();

						h.put("GRPSCRIPT", 	   super.turnoutstr(rs.getString(1).trim()));
						h.put("DESCRIPTION",   super.turnoutstr(rs.getString(2).trim()));
						h.put("OPERGRPID",     super.turnoutstr(rs.getInt(3) + "|")+rs.getInt(4)+","+rs.getInt(5)+","+rs.getInt(6)+","+rs.getInt(7));
						arr.add(h);
					}

					try {
						if(rs!=null)
							rs.close();
					} catch(Exception ex) {
						rs=null;
					}
				} catch(Exception e) {
					throw new ZXYWException(e.getMessage());
				} finally {
					try {
						if(rs!=null)
							rs.close();
					} catch(Exception e) {
						rs=null;
					}

					try {
						if(stmt!=null)
							stmt.close();
					} catch(Exception e) {
						stmt=null;
					}
					
					try {
						if(dbconn!=null)
							super.dbfree(dbconn,smpconnstr);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IndexOutOfBoundsException e) {
				throw new ZXYWException(e.getMessage());
			} catch (ZXYWException e) {
				throw e;
			}
		} catch (Throwable e) {
		}

		return arr;
	}

	public ArrayList getRights(int operID) throws ZXYWException{
		try {
			return getRights(operID+"");
		} catch (ZXYWException e) {
			throw e;
		}
	}

	public void writeLog(HashMap hmArgs) throws ZXYWException{
		Connection dbconn = null;
		Statement stmt = null;
		StringBuffer sql = new StringBuffer();
		try {
			String pra1 = StringUtil.isEmpty((String)hmArgs.get("PARA1"))?" ":(String)hmArgs.get("PARA1");
			String pra2 = StringUtil.isEmpty((String)hmArgs.get("PARA2"))?" ":(String)hmArgs.get("PARA2");
			String pra3 = StringUtil.isEmpty((String)hmArgs.get("PARA3"))?" ":(String)hmArgs.get("PARA3");
			String pra4 = StringUtil.isEmpty((String)hmArgs.get("PARA4"))?" ":(String)hmArgs.get("PARA4");
			String pra5 = StringUtil.isEmpty((String)hmArgs.get("PARA5"))?" ":(String)hmArgs.get("PARA5");
			String pra6 = StringUtil.isEmpty((String)hmArgs.get("PARA6"))?" ":(String)hmArgs.get("PARA6");
			
			String descr = StringUtil.isEmpty((String)hmArgs.get("DESCRIPTION"))?" ":(String)hmArgs.get("DESCRIPTION");
			// cut the description to fit 255 bytes
			if(((String)descr).getBytes().length>255) {
		       descr = new String(((String)descr).getBytes(),0 ,255);
		       descr = descr.substring(0,descr.length()-1);
		    }
			
			if (!StringUtil.isEmpty((String)hmArgs.get("SERVICEKEY"))) {
				setServiceKey((String)hmArgs.get("SERVICEKEY"));
			}

			dbconn = super.dbconn(smpconnstr);
			stmt = super.getstmt(dbconn);

			String sMoth = getTime(1);

			if (logType == 0) {
			    sql.append("insert into "+DBzxin02+SER_LOG_TABLE+sMoth+" values (");
				sql.append((String)hmArgs.get("OPERID"));
			} else {
				sql.append("insert into "+DBzxin02+SER_LOG_TABLE+sMoth+" values ('");
				sql.append(SERVICEKEY);
				sql.append("',");
				sql.append((String)hmArgs.get("OPERID"));
			}

			sql.append(", '"+(String)hmArgs.get("OPERNAME")+"'");
			sql.append(",'"+getTime(0)+"'");
			sql.append(", "+(String)hmArgs.get("OPERTYPE"));
			sql.append(", "+(String)hmArgs.get("RESULT"));
			sql.append(", '"+pra1+"'");
			sql.append(", '"+pra2+"'");
			sql.append(", '"+pra3+"'");
			sql.append(", '"+pra4+"'");
			sql.append(", '"+pra5+"'");
			sql.append(", '"+pra6+"'");
			sql.append(", '"+descr+"')");

			String sSql = sql.toString();
			if(zxdb_access.Debug==9) System.out.println(sSql);
			if (super.executeUpdate(sSql, stmt)<0) {
				System.out.println("Write operating log failed");
			}

		} catch(Exception e) {
		} finally {
			try {
				if(stmt!=null)
					stmt.close();
			} catch(Exception e) {
				stmt=null;
			}

			try {
				if(dbconn!=null)
					super.dbfree(dbconn,smpconnstr);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	
}
