/*
 * SQL helpers that depend on the Ver_DB setting inherited from zxdb_access, where 1 selects Sybase
 * syntax and 2 selects Oracle.
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.zxdb_access;

public abstract class DbAccessBase extends zxdb_access {

  public DbAccessBase() {
    super();
  }

  /** 返回处理空字段所需的SQL子字符串
   * @param fieldName String
   * @return String
   */
  public String replaceNull(String fieldName) {
    String result = null;
    if (fieldName != null) {
      // Example: with Ver_DB 2, "cpname" gives "nvl(cpname, ' ')". A null name or any other Ver_DB
      // gives null.
      if (Ver_DB == 1) {
        //Sybase: isnull(fieldName, ' ')
        result = "isnull(" + fieldName + ", ' ')";
      }
      else if (Ver_DB == 2) {
        //Oracle: nvl(fieldName, ' ')
        result = "nvl(" + fieldName + ", ' ')";
      }
    }
    return result;
  }

  /** 返回本项目名字空间
   * @return String
   */
  public String getIsmpNS() {
    // The result is prefixed to table names, e.g. "zxdbm_ismp.dbo.channel_basic" under Sybase.
    String ns = null;
    if (Ver_DB == 1) {
      ns = "zxdbm_ismp.dbo.";  //Sybase
    }
    else if (Ver_DB == 2) {
      ns = "zxdbm_ismp.";  //Oracle
    }
    return ns;
  }

 /** 返回对应的连接池的名
   * @return String
   */
  public String getIsmpPoolName() {
    String poolName = "133";
    return poolName;
  }
}
