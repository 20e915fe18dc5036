package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.sapi.log.LogService;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Purview extends zxdb_access
{
    boolean log2FilePermitted;

    protected String DBMacro04 = "";
    protected String DBMacro05 = "";

    String  DBsmp02 = "";

    private String SERVICEKEY = "all";

    private String clientIp="";

    private static int toId(Object value)
    {
        return Integer.parseInt(String.valueOf(value).trim());
    }


    //Sign out
    public void signOut(HashMap map) throws ZXYWException
    {
        String operID = (String)map.get("OPERID");

        String operName = "";
        if (this.log2FilePermitted)
        {
            HashMap opMap = getOperInformation(operID);
            operName = (String)opMap.get("OPERNAME");
        }

        String serviceKey = (String)map.get("SERVICEKEY");

        try
        {
            Connection conn = null;
            Statement stmt = null;

            HashMap logMap = new HashMap();

            try
            {

                conn = super.dbconn(smpconnstr);
                String sql;


                sql = "delete from " + DBsmp02 + "oper_online"
                + " where operid = ?"
                + " and servicekey = ?";

                if(zxdb_access.Debug == 1)
                    System.out.println(sql);

                PreparedStatement pstmt = conn.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setInt(1, toId(operID));
                pstmt.setString(2, serviceKey);

                if (pstmt.executeUpdate() < 0)
                {
                    throw new ZXYWException(I18n.getInstance().getMessage("purview.signoutoperatorerror"));
                }

                logMap.put("RESULT", "1");



            }
            catch (Exception e)
            {
                logMap.put("RESULT", "0");
                throw new ZXYWException(e.getMessage());
            }
            finally
            {
                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception e)
                {
                    stmt = null;
                }

                try
                {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                logMap.put("OPERID", (String)map.get("SESSIONOPERID"));
                logMap.put("OPERNAME", (String)map.get("SESSIONOPERNAME"));
                logMap.put("OPERTYPE", "6"); //Sign out operator
                logMap.put("PARA1", (String)map.get("OPERNAME"));

                logMap.put("DESCRIPTION", I18n.getInstance().getMessage("purview.signoutOperator"));

                if (map.get("SESSIONOPERID") != null)
                {
                    //Log writing
                    if (this.log2FilePermitted)
                    {
                        StringBuffer sBuf = new StringBuffer();
                        sBuf.append((String)logMap.get("DESCRIPTION"));
                        sBuf.append(" {");
                        sBuf.append(operName);
                        sBuf.append(" }");

                        LogService ls = LogImpl.getInstance(SERVICEKEY);
                        ls.insertDefaultSecuLogToFile(SERVICEKEY, (String)logMap.get("OPERNAME"),this.clientIp,(String)logMap.get("RESULT"),"6",sBuf.toString());
                    }

                    writeLog(logMap);
                }
            }
        }
        catch (ZXYWException e)
        {
            throw e;
        }

    }

    /**
     * Groups the functions of one operator by function group name.
     * Each key of the returned map is a function group name; its value is a
     * HashMap whose keys are the names of the operator's functions in that group
     * (all values are "").
     *
     * @param operid String
     * @param servicekey String
     * @throws Exception
     * @return HashMap
     */
    public HashMap listFuncGrpandFuncName(String operid,String servicekey) throws Exception
    {
        ArrayList l = this.getFuncByOperID(operid,servicekey);


        HashMap ret = new HashMap();

        Iterator i = l.iterator();

        while (i.hasNext())
        {
            HashMap e = (HashMap)i.next();
            ret.put(e.get("FUNCGRPNAME"),"");
        }

        Iterator it = ret.keySet().iterator();

        while (it.hasNext())
        {
            String funcgrp = (String)it.next();

            HashMap f = new HashMap();

            i = l.iterator();

            while (i.hasNext())
            {
                HashMap e = (HashMap)i.next();

                if (((String)e.get("FUNCGRPNAME")).equals(funcgrp))
                {
                    f.put(e.get("FUNCNAME"),"");
                }

            }

            ret.put(funcgrp,f);

        }

        return ret;

    }

    public ArrayList getFuncByOperID(String operID, String serviceKey)
    throws ZXYWException
    {
        ArrayList  list = new ArrayList();
        HashMap map = new HashMap();

        try
        {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;

            try
            {

                conn = super.dbconn(smpconnstr);
                String sql;

                sql = "select a.opergrpid, " + DBMacro04 + "a.servicekey" + DBMacro05
                + ", f.param1, f.param2, f.param3, f.param4, b.funcgrpid, b.funcid, "
                + DBMacro04 + "c.funcname" + DBMacro05 + ", " + DBMacro04 + "c.funcdescription" + DBMacro05 + ", c.allowflag, "
                + DBMacro04 + "d.funcgrpname" + DBMacro05
                + " from " + DBsmp02 + "oper_rights2 a, "
                + DBsmp02 + "oper_grpdef b, "
                + DBsmp02 + "oper_function c,"
                + DBsmp02 + "oper_funcgrp2 d,"
                + DBsmp02 + "oper_virtual_grpdef e,"
                + DBsmp02 + " oper_virtual_grpscript f where a.operid = ?"
                + " and f.v_opergrpid = e.v_opergrpid and f.servicekey = e.servicekey and a.opergrpid = e.v_opergrpid and e.opergrpid = b.opergrpid ";

                if (serviceKey != null)
                    if (serviceKey.trim().length() > 0)
                        sql += " and a.servicekey = ?";


                sql = sql + " and a.servicekey = b.servicekey and b.servicekey=e.servicekey "
                + " and b.servicekey = c.servicekey and b.funcgrpid = c.funcgrpid"
                + " and b.servicekey = d.servicekey and b.funcgrpid = d.funcgrpid"
                + " and b.funcid = c.funcid"
                + " order by a.servicekey, b.funcgrpid, b.funcid";


                if(zxdb_access.Debug == 1)
                    System.out.println(sql);

                PreparedStatement pstmt = conn.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setInt(1, toId(operID));
                if (serviceKey != null && serviceKey.trim().length() > 0)
                    pstmt.setString(2, serviceKey);
                result = pstmt.executeQuery();

                while (result.next())
                {
                    map = new HashMap();
                    map.put("OPERGRPID", result.getInt(1)+"");
                    map.put("SERVICEKEY", super.turnoutstr(result.getString(2).trim()));
                    map.put("PARAM1",result.getInt(3)+"");
                    map.put("PARAM2",result.getInt(4)+"");
                    map.put("PARAM3",result.getInt(5)+"");
                    map.put("PARAM4",result.getInt(6)+"");
                    map.put("FUNCGRPID",result.getInt(7)+"");
                    map.put("FUNCID", result.getInt(8)+"");
                    map.put("FUNCNAME", super.turnoutstr(result.getString(9).trim()));
                    map.put("FUNCDESCRIPTION", super.turnoutstr(result.getString(10).trim()));
                    map.put("ALLOWFLAG", result.getInt(11)+"");
                    map.put("FUNCGRPNAME",super.turnoutstr(result.getString(12).trim())+"");
                    list.add(map);
                }

                //close resultset
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }

                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                throw new ZXYWException(e.getMessage());
            }
            finally
            {
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }

                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception e)
                {
                    stmt = null;
                }

                try
                {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (ZXYWException e)
        {
            throw e;
        }

        return list;
    }

    public ArrayList getFuncByOperID(int operID, String serviceKey)
    throws ZXYWException
    {
        try
        {return this.getFuncByOperID(operID + "", serviceKey);}
        catch (ZXYWException e)
        {throw e;}
    }

    public ArrayList getFuncByOperGrpID(
        String operGrpID, String serviceKey)
    throws ZXYWException
    {
        ArrayList  list = new ArrayList();
        HashMap map = new HashMap();

        try
        {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;

            try
            {

                conn = super.dbconn(smpconnstr);
                String sql;


                sql = "select " + DBMacro04 + "a.servicekey" + DBMacro05
                + ", a.funcgrpid, a.funcid, "
                + DBMacro04 + "b.funcname" + DBMacro05 + ", "
                + DBMacro04 + "b.funcdescription" + DBMacro05 + ", b.allowflag"
                + " from " + DBsmp02 + "oper_grpdef a, " + DBsmp02 + "oper_function b"
                + " where a.opergrpid = ?";
                if (serviceKey.trim().length() > 0)
                    sql += " and a.servicekey = ?";

                sql = sql + " and a.servicekey = b.servicekey"
                + " and a.funcgrpid = b.funcgrpid and a.funcid = b.funcid"
                + " order by a.servicekey, a.funcgrpid, a.funcid";


                PreparedStatement pstmt = conn.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setInt(1, toId(operGrpID));
                if (serviceKey.trim().length() > 0)
                    pstmt.setString(2, serviceKey);
                result = pstmt.executeQuery();
                while (result.next())
                {
                    map = new HashMap();
                    map.put("SERVICEKEY", super.turnoutstr(result.getString(1).trim()));
                    map.put("FUNCGRPID",result.getInt(2)+"");
                    map.put("FUNCID", result.getInt(3)+"");
                    map.put("FUNCNAME", super.turnoutstr(result.getString(4).trim()));
                    map.put("FUNCDESCRIPTION", super.turnoutstr(result.getString(5).trim()));
                    map.put("ALLOWFLAG", result.getInt(6) + "");
                    list.add(map);
                }

                //close resultset
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }
            }
            catch (Exception e)
            {
                throw new ZXYWException(e.getMessage());
            }
            finally
            {
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }

                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception e)
                {
                    stmt = null;
                }

                try
                {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (ZXYWException e)
        {
            throw e;
        }

        return list;
    }

    public ArrayList getFuncByOperGrpID(int operGrpID, String serviceKey)
    throws ZXYWException
    {
        try
        {return this.getFuncByOperGrpID(operGrpID + "", serviceKey);}
        catch (ZXYWException e)
        {throw e;}
    }

    public ArrayList getFuncByFuncGrpID(
        String funcGrpID, String serviceKey)
    throws ZXYWException
    {
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();

        try
        {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;

            try
            {

                conn = super.dbconn(smpconnstr);
                String sql;


                sql = "select " + DBMacro04 + "servicekey" + DBMacro05
                + ", funcid, " + DBMacro04 + "funcname" + DBMacro05 + ", "
                + DBMacro04 + "funcdescription" + DBMacro05 + ", allowflag"
                + " from " + DBsmp02 +"oper_function"
                + " where funcgrpid = ?";
                if (serviceKey.trim().length() > 0)
                    sql += " and servicekey = ?";

                sql += " order by servicekey, funcid";

                PreparedStatement pstmt = conn.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setInt(1, toId(funcGrpID));
                if (serviceKey.trim().length() > 0)
                    pstmt.setString(2, serviceKey);
                result = pstmt.executeQuery();
                while (result.next())
                {
                    map = new HashMap();
                    map.put("SERVICEKEY", super.turnoutstr(result.getString(1).trim()));
                    map.put("FUNCID", result.getInt(2)+"");
                    map.put("FUNCNAME",super.turnoutstr(result.getString(3).trim()));
                    map.put("FUNCDESCRIPTION", super.turnoutstr(result.getString(4).trim()));
                    map.put("ALLOWFLAG",result.getInt(5)+"");
                    list.add(map);
                }

                //close resultset
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }
            }
            catch (Exception e)
            {
                throw new ZXYWException(e.getMessage());
            }
            finally
            {
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }

                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception e)
                {
                    stmt = null;
                }

                try
                {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (ZXYWException e)
        {
            throw e;
        }

        return list;
    }


    /**
     * Gets all function groups of one service key.
     * @param serviceKey String
     * @throws ZXYWException
     * @return ArrayList of HashMap, each with
     *     "FUNCID" (the function group id),
     *     "FUNCGRPNAME",
     *     "FDESCRIPTION"
     */
    public ArrayList getFuncGrp(String serviceKey)
    throws ZXYWException
    {
        return getFuncGrp(serviceKey,"");
    }

    public ArrayList getFuncGrp(String serviceKey, String serflag)
    throws ZXYWException
    {
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();

        try
        {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;

            try
            {

                conn = super.dbconn(smpconnstr);
                String sql;


                sql =
                "select funcgrpid, " + DBMacro04 + "funcgrpname" + DBMacro05 + ", "
                + DBMacro04 + "fdescription" + DBMacro05
                + " from " + DBsmp02 + "oper_funcgrp2"
                + " where servicekey = ?";

                if (!"".equals(serflag))
                    sql += " and serflag = ?";

                sql = sql
                + " order by funcgrpid";


                PreparedStatement pstmt = conn.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setString(1, serviceKey);
                if (!"".equals(serflag))
                    pstmt.setInt(2, toId(serflag));
                result = pstmt.executeQuery();
                while (result.next())
                {
                    map = new HashMap();
                    map.put("FUNCID",result.getInt(1)+"");
                    map.put("FUNCGRPNAME", super.turnoutstr(result.getString(2).trim()));
                    map.put("FDESCRIPTION", super.turnoutstr(result.getString(3).trim()));
                    list.add(map);
                }

                //close resultset
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }
            }
            catch (Exception e)
            {
                throw new ZXYWException(e.getMessage());
            }
            finally
            {
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }

                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception e)
                {
                    stmt = null;
                }

                try
                {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (ZXYWException e)
        {
            throw e;
        }

        return list;
    }

    public ArrayList getFuncByFuncGrpID( int funcGrpID, String serviceKey)
    throws ZXYWException
    {
        try {return this.getFuncByFuncGrpID(funcGrpID + "", serviceKey);}
        catch (ZXYWException e) {throw e;}
    }

    public boolean addRolesToOperGrp(HashMap map)
    throws ZXYWException
    {
        Connection conn = null;
        Statement stmt = null;

        try
        {
            conn = super.dbconn(smpconnstr);
            String sql;


            //OPERGRPID goes to v_opergrpid, ROLEID to opergrpid
            sql = "insert into " + DBsmp02 + "oper_virtual_grpdef (v_opergrpid, opergrpid,servicekey) "
            + "values (?, ?, ?)" ;

            if(zxdb_access.Debug == 9)
                System.out.println(sql);

            PreparedStatement pstmt = conn.prepareStatement(sql);
            stmt = pstmt;
            pstmt.setInt(1, toId(map.get("OPERGRPID")));
            pstmt.setInt(2, toId(map.get("ROLEID")));
            pstmt.setString(3, String.valueOf(map.get("SERVICEKEY")));

            if (pstmt.executeUpdate() < 0)
                throw new ZXYWException("addRolesToOperGrp failed.");


            return true;

        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            throw new ZXYWException(e.getMessage());
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                stmt = null;
            }

            try
            {
                if (conn != null)
                    super.dbfree(conn, smpconnstr);
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage() + "\r\nNetwork error.");
            }
        }
    }

    public boolean removeRoleFromOperGrp(HashMap map)
    throws ZXYWException
    {
        Connection conn = null;
        Statement stmt = null;

        try
        {
            conn = super.dbconn(smpconnstr);
            String sql = "delete from " + DBsmp02 + "oper_virtual_grpdef where v_opergrpid=?" 
            + " and "+"  opergrpid= ?" + " and servicekey=?";

            if(zxdb_access.Debug == 9)
                System.out.println(sql);

            PreparedStatement pstmt = conn.prepareStatement(sql);
            stmt = pstmt;
            pstmt.setInt(1, toId(map.get("OPERGRPID")));
            pstmt.setInt(2, toId(map.get("ROLEID")));
            pstmt.setString(3, String.valueOf(map.get("SERVICEKEY")));

            if (pstmt.executeUpdate() < 0)
                throw new ZXYWException("removeRoleFromOperGrp failed.");

            return true;

        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            throw new ZXYWException(e.getMessage());
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                stmt = null;
            }

            try
            {
                if (conn != null)
                    super.dbfree(conn, smpconnstr);
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage() + "\r\nNetwork error.");
            }
        }
    }





    /**
     * Checks that the creator of the operator holds every function the operator
     * would have after the operator group is added.
     * @param map HashMap(OPERID,OPERGRPID,SERVICEKEY)
     * @return boolean
     */
    private boolean canAuthorizeOperGrp(HashMap map){
        try{
            HashMap hm = this.getOperInformation((String)map.get("OPERID"));
            String creatorID = (String)hm.get("CREATORID");
            ArrayList hs = this.getFuncByOperID(creatorID, (String)map.get("SERVICEKEY"));
            ArrayList arr = new ArrayList();
            for (int i = 0; i < hs.size(); i++) {
                HashMap ha = (HashMap)hs.get(i);
                arr.add(ha.get("FUNCGRPID") + "-" + ha.get("FUNCID"));
            }
            ArrayList existsFunc = this.getFuncByOperID((String)map.get("OPERID"), (String)map.get("SERVICEKEY"));
            HashMap appendFunc = this.getFunGrpAndFuncByOperGrpId(map);
            ArrayList arr2 = new ArrayList();
            for (int i = 0; i < existsFunc.size(); i++) {
                HashMap ha = (HashMap)existsFunc.get(i);
                arr2.add(ha.get("FUNCGRPID")+"-" + ha.get("FUNCID"));
            }

            Iterator it3 = appendFunc.keySet().iterator();
            while(it3.hasNext()){
                StringBuffer buf = new StringBuffer();
                String key = (String)it3.next();
                buf.append(key).append("-").append((String)appendFunc.get(key));
                arr2.add(buf.toString());
            }
            System.out.println(arr);
            System.out.println("-----------");
            System.out.println(arr2);

            for (int i = 0; i < arr2.size(); i++) {
                if(!arr.contains(arr2.get(i)))
                    return false;

            }
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Maps function group id to function id for the roles of an operator group.
     * @param map HashMap(SERVICEKEY,OPERGRPID)
     * @throws Exception
     * @return HashMap
     */
    public HashMap getFunGrpAndFuncByOperGrpId( HashMap map ) throws Exception {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {
      conn = super.dbconn( smpconnstr );
      String serviceKey = (String) map.get( "SERVICEKEY" );
      int operGrpID = Integer.parseInt( (String) map.get( "OPERGRPID" ) );
      String sql =
      "select b.funcgrpid,b.funcid from "
      + DBsmp02
      + "oper_grpdef b,"
      + DBsmp02
      + "oper_virtual_grpdef a where a.servicekey = b.servicekey and a.servicekey=?"
      + " and a.opergrpid = b.opergrpid and " + "a.v_opergrpid=?";

      if ( zxdb_access.Debug == 9 ) {
        System.out.println( sql );
      }
      PreparedStatement pstmt = conn.prepareStatement( sql );
      stmt = pstmt;
      pstmt.setString( 1, serviceKey );
      pstmt.setInt( 2, operGrpID );
      rs = pstmt.executeQuery();
      HashMap hash = new HashMap();
      while ( rs.next() ) {
        hash.put( rs.getInt( 1 ) + "", rs.getInt( 2 ) + "" );
      }
      try {
        if ( rs != null ) {
          rs.close();
        }
      } catch ( Exception e ) {
        rs = null;
      }

      return hash;
    } catch ( Exception e ) {
      e.printStackTrace();
      throw new ZXYWException( e.getMessage() );
    } finally {
      try {
        if ( rs != null ) {
          rs.close();
        }
      } catch ( Exception e ) {
        rs = null;
      }

      try {
        if ( stmt != null ) {
          stmt.close();
        }
      } catch ( Exception e ) {
        stmt = null;
      }

      try {
        if ( conn != null ) {
          super.dbfree( conn, smpconnstr );
        }
      } catch ( Exception e ) {
        System.out.println( e.getMessage() + "\r\nNetwork error." );
      }
    }
    }

}
