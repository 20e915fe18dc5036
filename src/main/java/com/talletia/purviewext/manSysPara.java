/*
 * Supplies reference lists for administrator screens: service providers from s50spinf, providers
 * from scp_basic in zxdbm_ismp, and the region list from ssys_province headed by a global entry.
 * Each method borrows a pooled connection, runs one query, turns every row into a HashMap and
 * releases the connection in finally. The first two lists use the pool from getDefScpid, and the
 * region list uses ywaccess.smpconnstr.
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.I18n;
import com.talletia.zxywpub.ZXYWException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理员信息管理
 */
public class manSysPara extends ywaccess {

  /**
  * 取支持的服务提供商
  * @return ArrayList
  */
  public ArrayList getSPInfo() throws ZXYWException {
      Connection conn = null;
      Statement stmt = null;
      ResultSet result = null;
      ArrayList vet = new ArrayList();
      String connstr = "";
      try {
          connstr = super.getDefScpid();//连接数据库
          conn = super.dbconn(connstr);//连接数据库
          stmt = super.getstmt(conn); //创建Statement类

          HashMap hash = new HashMap();
          // Rows with spindex 0 or below are left out, and the rest are ordered by spcode, not by
          // index.
          String sql = "select spindex, " + DBMacro04 + "spname" + DBMacro05 
          + " from " + dbSCP + "s50spinf" + " where spindex > 0 order by spcode";

          if(Debug == 1){
            System.out.println("getSPInfo:"+sql);
          }

          result = super.executeQuery(sql, stmt);
          while( result.next() ){
            hash = new HashMap();
            // The index is read as an int, so a SQL NULL yields 0, stored as "0".
            hash.put("spindex",String.valueOf(result.getInt(1)));
            hash.put("spname", super.turnoutstr(result.getString(2).trim()));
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
        // A release failure is rethrown from finally and replaces any earlier exception.
        try{ if(conn != null)super.dbfree(conn, connstr);}
        catch(Exception e){ throw new ZXYWException(e.getMessage()); }
      }
      return vet;
  }

  /**
  * 取支持的服务提供商
  * @return ArrayList
  */
  public ArrayList getXsmpSPInfo() throws ZXYWException {
      Connection conn = null;
      Statement stmt = null;
      ResultSet result = null;
      String connstr = "", sql = "";
      ArrayList vet = new ArrayList();
      try {
          connstr = super.getDefScpid();//连接数据库
          conn = super.dbconn(connstr);//连接数据库
          stmt = super.getstmt(conn); //创建Statement类

          HashMap hash = new HashMap();
          // Produces the same lowercase keys as getSPInfo plus spid, so callers can treat both
          // lists alike. Here spindex comes from cpindex and spname from cpcnshortname.
          sql = "select cpindex, " + DBMacro04 + "cpid" + DBMacro05 + 
          		", " + DBMacro04 + "cpcnshortname" + DBMacro05 
              + " from  zxdbm_ismp."+DBMacro01 + "scp_basic where status<10 " 
              + " order by cpid";

          if(Debug == 1){
            System.out.println("getSPInfo:"+sql);
          }

          result = super.executeQuery(sql, stmt);
          while( result.next() ){
            hash = new HashMap();
            hash.put("spindex",String.valueOf(result.getString(1)));
            hash.put("spid", super.turnoutstr(result.getString(2).trim()));
            hash.put("spname", super.turnoutstr(result.getString(3).trim()));
            vet.add(hash);
          }
          // On this path the statement is closed only in finally.
          try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
      } catch (SQLException e) {
          e.printStackTrace();
          throw new ZXYWException("Execution of sql err.");
      } catch (ZXYWException e) {
          e.printStackTrace();
          throw e;
      } finally {
          try{ if(result != null)result.close(); }catch(Exception e){ result = null; }
          try{ if(stmt != null)stmt.close(); }catch(Exception e){ stmt = null; }
          try{ if(conn != null)super.dbfree(conn, connstr); }
          catch(Exception e){ throw new ZXYWException(e.getMessage()); }
      }
      return vet;
  }

  /**
   * 获取地区列表
   *
   * @return ArrayList
   * @throws ZXYWException 异常
   */
  public ArrayList getRegistryCode() throws ZXYWException {
    ArrayList list = new ArrayList();
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    StringBuffer buf = new StringBuffer();

    // The global entry with regCode "0" is added before the query, so it is always first in a
    // returned list.
    HashMap globalMap = new HashMap();
    globalMap.put("regCode", "0");
    // Its display name is the I18n message under "purview.globaloperator".
    globalMap.put("regName", I18n.getInstance().getMessage("purview.globaloperator"));
    list.add(globalMap);
    
    try {
      buf.append("select provid, provname from zxdbm_ismp." + DBMacro01 
               + "ssys_province order by provid ");
      if (ywaccess.Debug == 9) {
        System.out.println(buf.toString());
      }
      // This method uses smpconnstr rather than getDefScpid, and the same name is passed to dbfree
      // below.
      conn = super.dbconn(ywaccess.smpconnstr);
      stmt = super.getstmt(conn);
      result = super.executeQuery(buf.toString(), stmt);
      while (result.next()) {
        HashMap map = new HashMap();
        // Appending "" turns a null provid or provname into the text "null".
        map.put("regCode", result.getString("provid") + "");
        map.put("regName", result.getString("provname") + "");
        list.add(map);
      }
      // Returning from inside try still runs finally, which releases the connection after the list
      // is built.
      return list;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new ZXYWException(ex.getMessage());
    } finally {
      try { if (result != null) {result.close();} } catch (Exception ex) {
        result = null;
      }
      // If dbconn failed, stmt is null and the resulting exception is swallowed. Failures while
      // releasing the connection are swallowed too.
      try { stmt.close(); } catch (Exception ex) {}
      try { if (conn != null) {super.dbfree(conn, ywaccess.smpconnstr);} }
      catch (Exception ex) {}
    }  
  }
}
