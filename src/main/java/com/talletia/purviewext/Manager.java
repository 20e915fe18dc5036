/*
 * Turns an operator's function list from Purview into a Hashtable of permission flags. The service
 * key is either supplied by the caller or taken from ywaccess.getServiceKey().
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.Purview;
import com.talletia.zxywpub.ZXYWException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 用于权限的管理操作。
 */
public class Manager extends ywaccess {

  /** 根据操作员索引获取权限，功能同 getPurview(String operid, String sk)
   *  @param operid 操作员索引
   *  @return 该操作员的所有权限列表
   *  @throws ZXYWException
   */
  public Hashtable getPurview(String operid) throws ZXYWException {
    try{
      Hashtable hash = new Hashtable();
      Purview purview = new Purview();
      ArrayList funcList = purview.getFuncByOperID(operid, ywaccess.getServiceKey());
      for (int i = 0; i < funcList.size(); i++) {
        HashMap map = (HashMap) funcList.get(i);
        //标记该功能组可见
        hash.put((String)map.get("FUNCGRPID")+"-x", "1");
        // Each function adds two keys with the value "1". For example, group "01" with function
        // "05" gives "01-x", which marks the group visible, and "01-05". Repeated entries just
        // overwrite.
        hash.put((String)map.get("FUNCGRPID")+"-"+(String)map.get("FUNCID"), "1");
      }
      return hash;
    }catch(ZXYWException e){
      throw e;
    }
  }
  
  /** 根据操作员索引获取权限
   *  @param operid 操作员索引
   *  @param sk 系统Key
   *  @return 该操作员的所有权限列表
   */
  public Hashtable getPurview(String operid, String sk) throws ZXYWException {
    try{
        Hashtable hash = new Hashtable();
        // Here the key both builds Purview and filters the lookup, while the one-argument form
        // builds Purview with no key.
        Purview purview = new Purview(sk);

        ArrayList funcList = purview.getFuncByOperID(operid, sk);
        for (int i = 0; i < funcList.size(); i++) {
          HashMap map = (HashMap) funcList.get(i);
          //标记该功能组可见
          hash.put((String)map.get("FUNCGRPID")+"-x", "1");
          hash.put((String)map.get("FUNCGRPID")+"-"+(String)map.get("FUNCID"), "1");
        }
        return hash;
    }catch(ZXYWException e){
      throw e;
    }
  }

  /**
   * A manual check that prints the groups Purview returns for fixed arguments.
   */
  public static void main(String[] args) {
    Purview purview = new Purview("all");
    try {
      System.out.println(purview.getGroupByService("21", "all"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
