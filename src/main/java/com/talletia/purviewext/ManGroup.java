/*
 * Looks up operator groups in the s50groupinf table under the dbSCP prefix, translating a group id
 * to its group index and back, and lists companies with status 1 from susr_corp. Every method
 * takes a connection from the pool named by getDefScpid, runs one Statement and returns the
 * connection in finally. SQL errors are replaced by the generic "Execution of sql err." message.
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.ZXYWException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 操作员组信息管理  
 */
public class ManGroup extends ywaccess {

  /**
   * 根据本地操作员组ID,获得服务操作员组索引GroupIndex
   * @param groupid String
   * @throws ZXYWException ZXYWException
   * @return String
   */
  public String getGrpByid(String groupid) throws ZXYWException {
	  Connection conn = null;
	  Statement stmt = null;
	  ResultSet result = null;
	  String sql = "";
	  String connstr = "";
	  String groupindex = "";

	  // Doubling each single quote keeps the value inside the literal, e.g. ab'c becomes 'ab''c'.
	  try {
	      //单引号转义，防止SQL注入
	      sql = "select groupindex from " + dbSCP 
	      	  + "s50groupinf where groupid='"
	      	  + (groupid == null ? null : groupid.replace("'", "''")) + "'";
	      // connstr is kept because dbfree must be given the same pool name to take the connection
	      // back.
	      connstr = super.getDefScpid();//连接数据库
	      conn = super.dbconn(connstr);//连接数据库
	      stmt = super.getstmt(conn); 
	      if (Debug == 1) {
	        System.out.println("ManGroup.getGrpByid:" + sql);
	      }

	      result = super.executeQuery(sql, stmt);
	      // Only the first matching row is used. Finding no row is an error here rather than a ""
	      // result.
	      if (result.next()) {
	        groupindex = result.getString(1);
	      }
	      else {
	        // The ZXYWException handler below catches this, prints it and rethrows it unchanged.
	        throw new ZXYWException("Group not existed.");
	      }
	      // The result set and statement are closed here on success. Finally closes them again,
	      // which JDBC treats as a no-op for objects that are already closed.
	      try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
	      stmt.close();
	      
	  } catch (SQLException e) {
	      e.printStackTrace();
	      System.out.println("ManGroup.getGrpByid():[" + connstr + "]" + e.getMessage());
          throw new ZXYWException("Execution of sql err.");
	  } catch (ZXYWException e) {
		  e.printStackTrace();
		  throw e;
      }finally{
	      try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
	      try{ if(stmt != null)stmt.close(); }catch(Exception e){ stmt = null; }
	      // A release failure is rethrown from finally and replaces any exception already
	      // propagating.
	      try{ if(conn != null)super.dbfree(conn, connstr); }
	      catch(Exception e){ throw new ZXYWException(e.getMessage());}
	  }
	  return groupindex;
  }

  /**
   * 根据服务操作员组索引GroupIndex,获得操作员组ID
   * @param groupindex String
   * @throws ZXYWException ZXYWException
   * @return String
   */
  public String getGrpByindex(String groupindex) throws ZXYWException {
	  Connection conn = null;
	  Statement stmt = null;
	  ResultSet result = null;
	  String sql = "";
	  String connstr = "";
	  String groupid = "";
	  
	  // The trimmed value must be an optional minus sign followed by digits. For example, " 42"
	  // passes and "4a" fails with the same message as a SQL error. The untrimmed value is what
	  // goes into the query.
	  try {
	      //索引须为整数，防止SQL注入
	      if (groupindex != null && !groupindex.trim().matches("-?\\d+")) {
	        throw new ZXYWException("Execution of sql err.");
	      }
	      sql = "select groupid from " + dbSCP + "s50groupinf where groupindex=" 
	          + groupindex;
	      connstr = super.getDefScpid();//连接数据库
	      conn = super.dbconn(connstr);//连接数据库
	      stmt = super.getstmt(conn);//创建Statement类

	      if (Debug == 1) {
	        System.out.println("ManGroup.getGrpByindex:" + sql);
	      }

	      result = super.executeQuery(sql, stmt);
	      // Unlike getGrpByid, a missing index is not an error, and groupid stays "".
	      if (result.next()) {
	        groupid = result.getString(1);
	      }
	      try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
	      stmt.close();
          
	  } catch (SQLException e) {
	      System.out.println("ManGroup.getGrpByindex():[" + connstr +"]" + e.getMessage());
          throw new ZXYWException("Execution of sql err.");
	  } catch (ZXYWException e) {
		  throw e;
	  } finally{
	      try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
	      try{ if(stmt != null)stmt.close(); }catch(Exception e){ stmt = null; }
	      try{ if(conn != null)super.dbfree(conn, connstr); }
	      catch(Exception e){ throw new ZXYWException(e.getMessage()); }
	  }
	  return groupid;
  }

  /**
   * 获取所有公司信息
   * @throws ZXYWException ZXYWException
   * @return ArrayList
   */
  public ArrayList getGroupInfo() throws ZXYWException {
	  Connection conn = null;           //数据库连接
	  Statement stmt = null;            //声明Statement对象
	  ResultSet result = null;          //结果集
	  String sql = "";
	  String connstr = "";              //数据库ConnectString
	  ArrayList vet = new ArrayList();
	  
	  try{
		  connstr = super.getDefScpid();//连接数据库
		  conn = super.dbconn(connstr);//连接数据库
		  stmt = super.getstmt(conn); //创建Statement类
		  HashMap hash = new HashMap();
		  // The schema is written out as zxdbm_ismp here instead of coming from dbSCP.
		  sql = "select corpindex,"+ DBMacro04 + "corpcnshortname" + DBMacro05 
		  + " from  zxdbm_ismp." + DBMacro01+"susr_corp where status=1" 
		  + " order by corpid";
		  
		  // Tracing this query needs Debug set to 9, not 1.
		  if(Debug == 9){
			  System.out.println("getCorpInfo:"+sql);
		  }
		  
		  result = super.executeQuery(sql, stmt);
		  while( result.next() ){
			  hash = new HashMap();
			  // The CORPID key holds corpindex, and String.valueOf turns a null index into "null".
			  hash.put("CORPID", String.valueOf(result.getString(1)));
			  hash.put("CORPNAME", super.turnoutstr(result.getString(2).trim()));
			  vet.add(hash);
		  }
		  try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
		  stmt.close();
		  
	  } catch (SQLException e) {
		  e.printStackTrace();
		  throw new ZXYWException("Execution of sql err.");
	  } catch (ZXYWException e) {
		  e.printStackTrace();
		  throw e;
	  } finally{
		  try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
		  try{ if(stmt != null)stmt.close(); }catch(Exception e){ stmt = null; }
		  try{ if(conn != null)super.dbfree(conn, connstr); }
		  catch(Exception e){ throw new ZXYWException(e.getMessage()); }
	  }
	  return vet;
  }

}
