/*
 * Reads the channel rows with status below 10, ordered by cpid, from the channel_basic table in
 * the schema given by getIsmpNS, and returns one map per row. The connection comes from the pool
 * named by getIsmpPoolName. SQL errors surface as ZXYWException, while failures to close the
 * result set or the statement are only printed.
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.ZXYWException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于频道的管理操作。
 */
public class ChannelManager extends DbAccessBase {

  public ChannelManager() {
    super();
  }

  /**
   * 获取频道基本信息列表
   * @return java.util.List
   * @throws ZXYWException ZXYWException
   */
  public List getChannelBasicList() throws ZXYWException {
    List cbList = new ArrayList();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String poolName = super.getIsmpPoolName();
    try {
      conn = super.dbconn(poolName); //connect to DB
      stmt = super.getstmt(conn);
      //创建Statement类
      String sql = "select cpindex, "
            + super.replaceNull("cpcnshortname")
            + " from  " + getIsmpNS() + "channel_basic where status < 10 "
            + " order by cpid";
      if (Debug == 1) {
        System.out.println("SQL of getChannelBasicList: " + sql);
      }
      rs = super.executeQuery(sql, stmt); //执行sql语句，返回结果记录集
      while (rs.next()) { //向列表中插入信息
        Map map = new HashMap();
        // String.valueOf turns a null index into the text "null" rather than storing null.
        map.put("CPINDEX", String.valueOf(rs.getString(1)));
        // replaceNull makes the query return a space for a null name, and trim then reduces it to
        // "".
        map.put("CPCNSHORTNAME", super.turnoutstr(rs.getString(2).trim()));
        cbList.add(map);
      }
    }
    catch (SQLException exp) {
      throw new ZXYWException(exp.getMessage());
    }
    finally {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException exp) {
          exp.printStackTrace();
          rs = null;
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException exp) {
          exp.printStackTrace();
          stmt = null;
        }
      }
      if (conn != null) {
        try {
          // The connection goes back to the pool it came from. A failure here is rethrown from
          // finally and replaces any exception already in flight.
          super.dbfree(conn, poolName);
        }
        catch (Exception exp) {
          throw new ZXYWException(exp.getMessage());
        }
      }
    }
    return cbList;
  }
}
