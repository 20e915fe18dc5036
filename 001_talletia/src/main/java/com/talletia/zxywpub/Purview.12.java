package com.talletia.zxywpub;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Purview extends zxdb_access {

    String DBsmp02="";	
    private String ALL="all";
    
    /**
     * 获得操作员在业务下的权限组
     * @param sSerkey 业务键
     * @param sOperid 操作员ID
     * @return Vector 相应的权限
	 * Vector的内容是以种类依次填充的：{组ID，组名称，创建者ID，组描述，serflag}
     * 创建者ID为0的是超级管理员
     * oper_grpscript2是业务权限表；oper_rights2是操作员权限表
     */
    public Vector getRoles(String sSerkey,String sOperid)  throws ZXYWException {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        ResultSet result4 = null;
    	Vector vRet=new Vector(); 	
    	Vector vtmp=new Vector();
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?";
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){//0：超级用户
					sSql="select opergrpid,grpscript,creatorid,grpdetail,serflag from "+DBsmp02+
					"oper_grpscript2 where servicekey=?"+
					" order by grpscript";
					result2=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getString(4).trim());
						vRet.addElement(result2.getInt(5)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{//不是超级用户
					sSql="select distinct a.opergrpid,a.grpscript,a.creatorid, a.grpdetail,a.serflag from "
		 		 				+DBsmp02+"oper_grpscript2 a, "
		 		 				+DBsmp02+"oper_rights2 b, "
								+DBsmp02+"oper_virtual_grpdef c "
								+"where a.opergrpid=c.opergrpid and c.v_opergrpid = b.opergrpid "
		 		 				+"and b.operid=?"+
		 		 				" and a.servicekey=?"+
		 		 				" and c.servicekey=?"+
								" order by a.grpscript";
					result3=queryWithParams(myconn,sSql,new String[]{sOperid,sSerkey,sSerkey});
 		        	while(result3.next()){
 		        		vRet.addElement(result3.getString(1).trim());
						vRet.addElement(super.turnoutstr(result3.getString(2).trim()));
						vRet.addElement(result3.getString(3).trim());
						vRet.addElement(result3.getString(4).trim());
						vRet.addElement(result3.getInt(5)+"");
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
						
					sSql="select opergrpid,grpscript,creatorid,grpdetail,serflag from "+
						DBsmp02+"oper_grpscript2 where servicekey=?"+
						" and creatorid=?";
					result4=queryWithParams(myconn,sSql,new String[]{sSerkey,sOperid});
					while(result4.next()){
						vRet.addElement(result4.getString(1).trim());
						vRet.addElement(super.turnoutstr(result4.getString(2).trim()));
						vRet.addElement(result4.getString(3).trim());
						vRet.addElement(result4.getString(4).trim());
						vRet.addElement(result4.getInt(5)+"");
					}
					try{
						if (result4 != null) result4.close();
					}
					catch (Exception e) {result4=null;}	
				}
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException("right.getRoles(): "+Strmsg);
		}
		finally{
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			try{
				if (result2 != null)   result2.close();
			}
			catch (Exception e) {result2=null;}
			try{
				if (result3 != null)   result3.close();
			}
			catch (Exception e) {result3=null;}
			try{
				if (result4 != null)   result4.close();
			}
			catch (Exception e) {result4=null;}

			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				Strmsg="Conn DB Err: "+e.getMessage();
				throw new ZXYWException("getRoles(): "+Strmsg);
			}
		}
		return vRet;	
    }
   /**
   	* @return the number of Vector elements per record returned by getRoles()
   	*/
   public int getGetRolesRows(){
   	  return 5;
   } 
           
    // 权限质询，根据操作员ID，返回权限描述组成的向量
    public Vector roleScriptQry(String sSerkey,String sOperid) throws ZXYWException {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        ResultSet result4 = null;
    	Vector vRet=new Vector(); 
    	Vector vDisable=new Vector();	
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?"
				+" order by "+"creatorid"; 
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){
					sSql="select opergrpid,grpscript,creatorid,serflag from "+DBsmp02+
					"oper_grpscript2 where servicekey=?"+" order by "+"grpscript";
					result2=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getInt(4)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{
					sSql="select distinct a.opergrpid,a.grpscript,a.creatorid,a.serflag from "
		 		 				+DBsmp02+"oper_grpscript2 a, "
		 		 				+DBsmp02+"oper_rights2 b "
		 		 				+"where a.opergrpid=b.opergrpid and b.operid=?"+
		 		 			" and a.servicekey=?"+" order by "+"a.grpscript";
	        
					result3=queryWithParams(myconn,sSql,new String[]{sOperid,sSerkey});

 		        	while(result3.next()){
 		        		vDisable.addElement(result3.getString(1).trim());
						vDisable.addElement(super.turnoutstr(result3.getString(2).trim()));
						vDisable.addElement(result3.getString(3).trim());
						vDisable.addElement(result3.getInt(4)+"");
 		        		
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
					
					int i=0,n=vDisable.size();
					boolean badd=true;		
					sSql="select opergrpid,grpscript,creatorid,serflag from "+DBsmp02+
					"oper_grpscript2 where servicekey=?"+" order by "+"grpscript";
					result4=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result4.next()){
						badd=true;
						for(i=0;i<n;i=i+roleScriptQryRows()){
							if(vDisable.get(i).toString().equals(result4.getString(1).trim())){
								badd=false;
								break;
								}
							}
						if(badd){
							if(result4.getString(3).equals(sOperid)){
								vRet.addElement(result4.getString(1).trim());
								vRet.addElement(super.turnoutstr(result4.getString(2).trim()));
								vRet.addElement(result4.getString(3).trim());
								vRet.addElement(result4.getInt(4)+"");
							}
							else{
								vDisable.addElement(result4.getString(1).trim());
								vDisable.addElement(super.turnoutstr(result4.getString(2).trim()));
								vDisable.addElement(result4.getString(3).trim());
								vDisable.addElement(result4.getInt(4)+"");
							}		
						}
					}
					try{
						if (result4 != null)   result4.close();
					}
					catch (Exception e) {result4=null;}
								
				}
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException("right.oper_grpscriptqry(): "+Strmsg);
		}
		finally{
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			try{
				if (result2 != null)   result2.close();
			}
			catch (Exception e) {result2=null;}
			
			try{
				if (result3 != null)   result3.close();
			}
			catch (Exception e) {result3=null;}
			
			try{
				if (result4 != null)   result4.close();
			}
			catch (Exception e) {result4=null;}
			
			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				Strmsg="Conn DB Err: "+e.getMessage();
				throw new ZXYWException("oper_grpscriptqry(): "+Strmsg);
			}
		}
		return vRet;	
    }    	
	
	//按名称前缀查询操作员可见的虚拟组列表
	public Vector oper_grpscriptqryByName(String sSerkey,String sOperid,String grpName) throws ZXYWException {
		Vector ret=new Vector();
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
    	Vector vRet=new Vector(); 	
    	Vector vtmp=new Vector();
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?";
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){//0：超级用户
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag from "+DBsmp02+
					"oper_virtual_grpscript where servicekey=?"+
					" order by v_grpscript";
					result2=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getInt(4)+"");
						vRet.addElement(result2.getInt(5)+"");
						vRet.addElement(result2.getInt(6)+"");
						vRet.addElement(result2.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result2.getString(8).trim()));
						vRet.addElement(result2.getInt(9)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{//不是超级用户
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag  from "
							+DBsmp02+"oper_virtual_grpscript where servicekey=? and creatorid="
							+"?";
					result3=queryWithParams(myconn,sSql,new String[]{sSerkey,sOperid});
 		        	while(result3.next()){
 		        		vRet.addElement(result3.getString(1).trim());
						vRet.addElement(super.turnoutstr(result3.getString(2).trim()));
						vRet.addElement(result3.getString(3).trim());
						vRet.addElement(result3.getInt(4)+"");
						vRet.addElement(result3.getInt(5)+"");
						vRet.addElement(result3.getInt(6)+"");
						vRet.addElement(result3.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result3.getString(8).trim()));
						vRet.addElement(result3.getInt(9)+"");
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
						
				}
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException(Strmsg);
		}
		finally{
			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				e.printStackTrace();
			}
		}
		
		for(int i=0;i<vRet.size();i+=oper_grpscriptqryrows()){
			String name=(String)vRet.get(i+1);//虚拟组名称
			if(name.startsWith(grpName)||grpName.trim().length()==0){
				ret.add(vRet.get(i));
				ret.add(vRet.get(i+1));
				ret.add(vRet.get(i+2));
				ret.add(vRet.get(i+8));//组状态
			}
		}
		return ret;	
    }
    
	//根据业务ID查询操作员可见的虚拟组列表
	public Vector oper_grpscriptqry(String sSerkey,String sOperid) throws ZXYWException {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        ResultSet result4 = null;
    	Vector vRet=new Vector(); 	
    	Vector vtmp=new Vector();
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?";
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){//0：超级用户
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag from "+DBsmp02+
					"oper_virtual_grpscript";
					if(!sSerkey.equals(ALL))
						sSql=sSql+" where servicekey = ?";
					sSql=sSql+" order by v_grpscript";
					
					result2=queryWithParams(myconn,sSql,
						sSerkey.equals(ALL)?new String[0]:new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());//虚拟组ID
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));//虚拟组名称
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getInt(4)+"");
						vRet.addElement(result2.getInt(5)+"");
						vRet.addElement(result2.getInt(6)+"");
						vRet.addElement(result2.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result2.getString(8).trim()));
						vRet.addElement(result2.getInt(9)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{//不是超级用户
					sSql="select distinct a.v_opergrpid,a.v_grpscript,a.creatorid,a.param1,a.param2,a.param3,a.param4,v_grpdetail,serflag from "
							+DBsmp02+"oper_virtual_grpscript a, " 
		 		 			+DBsmp02+"oper_rights2 b "
		 		 			+"where a.v_opergrpid=b.opergrpid and b.operid=?"+
		 		 			" and a.servicekey=?"
							+" order by v_grpscript";
					result3=queryWithParams(myconn,sSql,new String[]{sOperid,sSerkey});
 		        	while(result3.next()){
 		        		vRet.addElement(result3.getString(1).trim());
						vRet.addElement(super.turnoutstr(result3.getString(2).trim()));
						vRet.addElement(result3.getString(3).trim());
						vRet.addElement(result3.getInt(4)+"");
						vRet.addElement(result3.getInt(5)+"");
						vRet.addElement(result3.getInt(6)+"");
						vRet.addElement(result3.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result3.getString(8).trim()));
						vRet.addElement(result3.getInt(9)+"");
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
					
					//操作员自己创建的虚拟组
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag "
							+" from "+DBsmp02+"oper_virtual_grpscript where servicekey=?"+" and creatorid=?"+" order by v_grpscript";
					result4=queryWithParams(myconn,sSql,new String[]{sSerkey,sOperid});
 		        	while(result4.next()){
 		        		vRet.addElement(result4.getString(1).trim());
						vRet.addElement(super.turnoutstr(result4.getString(2).trim()));
						vRet.addElement(result4.getString(3).trim());
						vRet.addElement(result4.getInt(4)+"");
						vRet.addElement(result4.getInt(5)+"");
						vRet.addElement(result4.getInt(6)+"");
						vRet.addElement(result4.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result4.getString(8).trim()));
						vRet.addElement(result4.getInt(9)+"");
 		        	}
					try{
						if (result4 != null) result4.close();
					}
					catch (Exception e) {result4=null;}
					
				}
				System.out.println("++++"+sSql);
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException(Strmsg);
		}
		finally{
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			try{
				if (result2 != null)   result2.close();
			}
			catch (Exception e) {result2=null;}
			try{
				if (result3 != null)   result3.close();
			}
			catch (Exception e) {result3=null;}
			
			try{
				if (result4 != null)   result4.close();
			}
			catch (Exception e) {result4=null;}
			
			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				e.printStackTrace();
			}
		}
		return vRet;	
    }
	
	public int roleScriptqryrows(){
		return 4;
	}
	
	public int operGrpScriptqryrows(){
		return 4;
	}

	//每条虚拟组记录在结果Vector中所占的元素个数
	public int oper_grpscriptqryrows(){
		return 9;
	}
	public int roleScriptQryRows(){
		return 4;
	}

	//执行带参数的查询，结果集关闭时语句随之关闭
	private ResultSet queryWithParams(Connection conn,String sql,String[] params) throws SQLException {
		PreparedStatement ps=conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1,params[i]);
			}
			ps.closeOnCompletion();
			return ps.executeQuery();
		}
		catch(SQLException e){
			ps.close();
			throw e;
		}
	}

}
