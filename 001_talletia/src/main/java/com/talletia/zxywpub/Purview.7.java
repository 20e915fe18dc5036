package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.sapi.log.LogService;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Purview extends zxdb_access
{
    String DBsmp02 = "";
    private String SERVICEKEY = "all";

    private String clientIp = "";
    boolean log2FilePermitted;

    /**
     * authorize operator's right, nsp the servicekey from hashmap speicified param.
     */
    public boolean authorizeOperGrp(HashMap map) throws ZXYWException
    {
        String sSql;
        int iRet;
        Connection conn = null;
        Statement stmt = null;
        String serviceKey;
        String operID;
        String grscript="";
        String desc="";
        int operGrpID;

        if(!canAuthorizeOperGrp(map))
        {
            return false;
        }

        HashMap logMap = new HashMap();
        try
        {
            conn = super.dbconn(smpconnstr);

            operID = (String) map.get("OPERID");
            HashMap hmOut=null;
    		if(this.log2FilePermitted)
    		{
    			hmOut=getOperInformation(operID);
    			String opname=(String)hmOut.get("OPERNAME");
    			desc=opname;	
    			opergrpinf(this.SERVICEKEY,(String)map.get("OPERGRPID"));
    			grscript=this.getGrpscript();
    		}

            serviceKey = (String) map.get("SERVICEKEY");
            operGrpID = Integer.parseInt((String) map.get("OPERGRPID"));

            sSql = "insert into " + this.DBsmp02 +
            "oper_rights2 (operid, servicekey,opergrpid) " +
            "values (?, ?, ?)";
            if (zxdb_access.Debug == 1)
            {
                System.out.println(sSql);
            }

            PreparedStatement pstmt = conn.prepareStatement(sSql);
            stmt = pstmt;
            pstmt.setInt(1, Integer.parseInt(operID.trim()));
            pstmt.setString(2, serviceKey);
            pstmt.setInt(3, operGrpID);
            iRet = pstmt.executeUpdate();
            if (iRet < 0)
            {
                String temp = I18n.getInstance().getMessage("purview.authenticateerror");
                 
                throw new ZXYWException(temp);
            }
            //SmpLog
            logMap.put("RESULT", "1");
            return true;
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
            //SmpLog
            logMap.put("OPERID", (String) map.get("SESSIONOPERID"));
            logMap.put("OPERNAME", (String) map.get("SESSIONOPERNAME"));
            logMap.put("OPERTYPE", "8");
            logMap.put("PARA1", (String) map.get("OPERNAME"));
            logMap.put("PARA2", (String) map.get("GRPSCRIPT"));
            logMap.put("PARA3", (String) map.get("PARAM1"));
            logMap.put("PARA4", (String) map.get("PARAM2"));
            logMap.put("PARA5", (String) map.get("PARAM3"));
            logMap.put("PARA6", (String) map.get("PARAM4"));
            logMap.put("DESCRIPTION",I18n.getInstance().getMessage("purview.AuthenticateOperator"));
            if(this.log2FilePermitted)
            {
            	StringBuffer sBuf=new StringBuffer();
            	sBuf.append((String) logMap.get("DESCRIPTION"));
            	sBuf.append(" {");
            	sBuf.append(grscript);
            	sBuf.append(" , ");
            	sBuf.append(desc);
            	sBuf.append(" }");
            	LogService ls=LogImpl.getInstance(this.SERVICEKEY);
                ls.insertDefaultSecuLogToFile(this.SERVICEKEY,(String) logMap.get("OPERNAME"),clientIp,(String) logMap.get("RESULT"),"8",sBuf.toString());
            }
            writeLog(logMap);
        }
    }

    /**
     * get operIDs by opergrpid
     */
    public ArrayList getOperIDByGrp(String serviceKey, int operGrpID) throws ZXYWException
    {
        ArrayList ret = new ArrayList();
        HashMap map = new HashMap();
        String sSql;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = super.dbconn(smpconnstr);

            sSql =
            "select distinct(operid), param1, param2, param3, param4 " +
            "from " + this.DBsmp02 + "oper_rights2 " +
            "where servicekey = ? and opergrpid = ?" +
            " order by operid";
            PreparedStatement pstmt = conn.prepareStatement(sSql);
            stmt = pstmt;
            pstmt.setString(1, serviceKey);
            pstmt.setInt(2, operGrpID);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                map = new HashMap();
                map.put("OPERID", rs.getInt(1) + "");
                map.put("PARAM1", rs.getInt(2) + "");
                map.put("PARAM2", rs.getInt(3) + "");
                map.put("PARAM3", rs.getInt(4) + "");
                map.put("PARAM4", rs.getInt(5) + "");
                map.put("SERVICEKEY", serviceKey);
                map.put("OPERGRPID", operGrpID + "");
                ret.add(map);
            }
            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e)
            {
                rs = null;
            }
            return ret;
        }
        catch (Exception e)
        {
            throw new ZXYWException(e.getMessage());
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e)
            {
                rs = null;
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

    /**
     * delete the role
     * del oper_grpdef, oper_grpscript2, oper_virtual_grpdef
     */
    public void delRole(HashMap delMap) throws ZXYWException
    {
        String sSql;
        int iRet;
        Connection conn = null;
        Statement stmt = null;
        ArrayList al = new ArrayList();
        String serviceKey;
        int operGrpID;
        HashMap logMap = new HashMap();

        try
        {
            serviceKey = (String) delMap.get("SERVICEKEY");
            operGrpID = Integer.parseInt((String) delMap.get("OPERGRPID"));

            //dismiss every operator of the role
            al = getOperIDByGrp(serviceKey, operGrpID);
            for (int i = 0; i < al.size(); i++)
            {
                dismissOperGrp((String) ((HashMap)(al.get(i))).get("OPERID"),
                serviceKey,
                operGrpID + "");
            }

            //delete oper_grpdef, oper_grpscript2, oper_virtual_grpdef
            try
            {
                conn = super.dbconn(smpconnstr);

                sSql = "begin";
                sSql += " delete from " + this.DBsmp02 +
                "oper_grpdef where servicekey = ? and opergrpid = ?" + super.DBMacro02;
                sSql += " delete from " + this.DBsmp02 +
                "oper_grpscript2 where servicekey = ?" +
                " and opergrpid = ?" + super.DBMacro02;
                sSql += " delete from " + this.DBsmp02 +
                "oper_virtual_grpdef " +
                "where servicekey = ? and opergrpid = ?" + super.DBMacro02;
                sSql += " end" + super.DBMacro02;

                PreparedStatement pstmt = conn.prepareStatement(sSql);
                stmt = pstmt;
                for (int i = 0; i < 3; i++)
                {
                    pstmt.setString(2 * i + 1, serviceKey);
                    pstmt.setInt(2 * i + 2, operGrpID);
                }
                iRet = pstmt.executeUpdate();
                if (iRet < 0)
                {
                    throw new ZXYWException("Delete role failed.");
                }
                logMap.put("RESULT", "1");
            }
            catch (Exception e)
            {
                logMap.put("RESULT", "0");
                System.out.println(e.getMessage() + "\r\n" + "Network error.");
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
                    System.out.println(e.getMessage() + "\r\n" +
                    "Network error.");
                }
                //SmpLog
                logMap.put("OPERID", (String) delMap.get("SESSIONOPERID"));
                logMap.put("OPERNAME", (String) delMap.get("SESSIONOPERNAME"));
                logMap.put("OPERTYPE", "12");
                logMap.put("PARA1", (String) delMap.get("GRPSCRIPT"));
                logMap.put("DESCRIPTION",I18n.getInstance().getMessage("purview.deleteRight"));
                writeLog(logMap);
            }
        }
        catch (ZXYWException e)
        {
            throw e;
        }
    }

    /*
        delete opergroup according to param given
    */
    public void delOperGrp(HashMap delMap) throws ZXYWException
    {
        String sSql;
        int iRet;
        Connection conn = null;
        Statement stmt = null;
        int operGrpID;
        String serviceKey;
        ArrayList al = new ArrayList();
        HashMap logMap = new HashMap();
        String grscript="";
        String operGrpId;

        try
        {
            serviceKey = (String) delMap.get("SERVICEKEY");
            operGrpId = (String) delMap.get("OPERGRPID");
            int sep=operGrpId.indexOf("|");
            
            //strip the text appended after '|'
            if(sep>0)
            {
            	operGrpId=operGrpId.substring(0,sep);
            }
            
            operGrpID = Integer.parseInt(operGrpId);
            if(this.log2FilePermitted)
            {
    			opergrpinf(this.SERVICEKEY,operGrpID+"");
    			grscript=this.getGrpscript();
            }

            al = getOperIDByGrp(serviceKey, operGrpID);
            if (al.size() > 0)
            {
            	 
                String temp = I18n.getInstance().getMessage("purview.alreadyhaveOperingrp");
                 
                throw new ZXYWException(temp);
            }
            else
            {
                for (int i = 0; i < al.size(); i++)
                {
                    dismissOperGrp((String) ((HashMap)(al.get(i))).get("OPERID"),
                    serviceKey,
                    operGrpID + "");
                }

                //delete oper_virtual_grpdef, oper_virtual_grpscript, oper_rights2
                try
                {
                    conn = super.dbconn(smpconnstr);

                    sSql = "begin";
                    sSql += " delete from " + this.DBsmp02 +
                    "oper_virtual_grpdef " +
                    "where servicekey = ? and v_opergrpid = ?" +
                    super.DBMacro02;
                    sSql += " delete from " + this.DBsmp02 +
                    "oper_virtual_grpscript " +
                    "where servicekey = ? and v_opergrpid = ?" +
                    super.DBMacro02;
                    sSql += " delete from " + this.DBsmp02 +
                    "oper_rights2 " +
                    "where servicekey = ? and opergrpid = ?" +
                    super.DBMacro02;
                    sSql += " end" + super.DBMacro02;

                    PreparedStatement pstmt = conn.prepareStatement(sSql);
                    stmt = pstmt;
                    for (int i = 0; i < 3; i++)
                    {
                        pstmt.setString(2 * i + 1, serviceKey);
                        pstmt.setInt(2 * i + 2, operGrpID);
                    }
                    iRet = pstmt.executeUpdate();
                    if (iRet < 0)
                    {
                    	 
                        String temp = I18n.getInstance().getMessage("purview.deleterightserror");
                         
                        throw new ZXYWException(temp);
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
                    //SmpLog
                    logMap.put("OPERID", (String) delMap.get("SESSIONOPERID"));
                    logMap.put("OPERNAME", (String) delMap.get("SESSIONOPERNAME"));
                    logMap.put("OPERTYPE", "12");
                    logMap.put("PARA1", (String) delMap.get("GRPSCRIPT"));
                    logMap.put("DESCRIPTION",I18n.getInstance().getMessage("purview.deleteopergroupname"));
                    if(this.log2FilePermitted)
                    {
                    	StringBuffer sBuf=new StringBuffer();
                    	sBuf.append((String) logMap.get("DESCRIPTION"));
                    	sBuf.append(" {");
                    	sBuf.append(grscript);
                    	sBuf.append(" }");
                    	LogService ls=LogImpl.getInstance(this.SERVICEKEY);
                        ls.insertDefaultSecuLogToFile(this.SERVICEKEY,(String) logMap.get("OPERNAME"),clientIp,(String) logMap.get("RESULT"),"12",sBuf.toString());
                    }
                    writeLog(logMap);
                }
                return;
            }
        }
        catch (ZXYWException e)
        {
            throw e;
        }
    }

    public void addRole(HashMap map) throws ZXYWException
    {
        ResultSet result = null;
        ResultSet result2 = null;
        Connection conn = null;
        Statement stmt = null;
        String serviceKey;
        String grpScript;
        String grpScriptdetail;
        String sSql;
        int OperGrpid;
        int creater;
        int iRet;
        HashMap logMap = new HashMap();
        int serflag = 0; //增加serflag支持,默认是0.

        try
        {
            serviceKey = (String) map.get("SERVICEKEY");
            grpScript = (String) map.get("GRPSCRIPT");
            grpScriptdetail = (String) map.get("GRPSCRIPTDETAIL");
            creater = Integer.parseInt((String) map.get("SESSIONOPERID"));
            //增加serflag支持,如果没有map中没有定义则为0.
            try
            {
              serflag = Integer.parseInt((String)map.get("SERFLAG"));
            }
            catch(NumberFormatException ignore)
            {
            }

            try
            {
                conn = super.dbconn(smpconnstr);

                sSql = "select count(*) " +
                "from " + this.DBsmp02 + "oper_grpscript2 " +
                "where servicekey= ? and grpscript=?";
                if (zxdb_access.Debug == 1)
                {
                    System.out.println("Purview.addRole:" + sSql);
                }
                PreparedStatement pstmt = conn.prepareStatement(sSql);
                stmt = pstmt;
                pstmt.setString(1, serviceKey);
                pstmt.setString(2, grpScript);
                result = pstmt.executeQuery();
                int count = 0;
                if (result.next())
                {
                    count = result.getInt(1);
                }
                try
                {
                    if (result != null)
                        result.close();
                }
                catch (Exception e)
                {
                    result = null;
                }

                if (count > 0)
                {
                    String temp = I18n.getInstance().getMessage("purview.rightsduplicatederror");
                     
                    throw new ZXYWException(temp);
                }
                else
                {
                    // max
                    sSql = "select min(opergrpid),max(opergrpid) " + "from " +
                    this.DBsmp02 + "oper_grpscript2 " + "where servicekey=?";
                    if (zxdb_access.Debug == 1)
                    {
                        System.out.println("Purview.addRole:" + sSql);
                    }

                    stmt.close();
                    pstmt = conn.prepareStatement(sSql);
                    stmt = pstmt;
                    pstmt.setString(1, serviceKey);
                    result2 = pstmt.executeQuery();
                    int minOperGrpid = 0;
                    int maxOperGrpid = 0;
                    if (result2.next())
                    {
                        minOperGrpid = result2.getInt(1);
                        maxOperGrpid = result2.getInt(2);
                    }
                    try
                    {
                        if (result2 != null)
                            result2.close();
                    }
                    catch (Exception e)
                    {
                        result2 = null;
                    }

                    OperGrpid = 5100;

                    if (maxOperGrpid >= OperGrpid)
                        OperGrpid = maxOperGrpid + 1;

                    sSql = " insert into " + this.DBsmp02 +
                    "oper_grpscript2 " +
                    "(opergrpid,grpscript,grpdetail,creatorid,servicekey,serflag)" +
                    " values (?,?,?,?,?,?)";
                    if (zxdb_access.Debug == 1)
                    {
                        System.out.println("Purview.addOperGrp:" + sSql);
                    }
                    stmt.close();
                    pstmt = conn.prepareStatement(sSql);
                    stmt = pstmt;
                    pstmt.setInt(1, OperGrpid);
                    pstmt.setString(2, grpScript);
                    pstmt.setString(3, grpScriptdetail);
                    pstmt.setInt(4, creater);
                    pstmt.setString(5, serviceKey);
                    pstmt.setInt(6, serflag);
                    iRet = pstmt.executeUpdate();
                    if (iRet < 0)
                    {
                    	 
                        String temp = I18n.getInstance().getMessage("purview.addrightserror");
                         
                        throw new ZXYWException(temp);
                    }
                    logMap.put("RESULT", "1");
                }
            }
            catch (Exception e)
            {
                //SmpLog
                logMap.put("RESULT", "0");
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
                    if (result2 != null)
                        result2.close();
                }
                catch (Exception e)
                {
                    result2 = null;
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
                //write operation log
                logMap.put("OPERID", (String) map.get("SESSIONOPERID"));
                logMap.put("OPERNAME", (String) map.get("SESSIONOPERNAME"));
                logMap.put("OPERTYPE", "10");
                logMap.put("PARA1", (String) map.get("GRPSCRIPT"));
                logMap.put("DESCRIPTION",I18n.getInstance().getMessage("purview.addRight"));
                if(this.log2FilePermitted)
                {
                	StringBuffer sBuf=new StringBuffer();
                	sBuf.append((String) logMap.get("DESCRIPTION"));
                	sBuf.append(" {");
                	sBuf.append(grpScript);
                	sBuf.append(" }");
                	LogService ls=LogImpl.getInstance(this.SERVICEKEY);
                    ls.insertDefaultSecuLogToFile(this.SERVICEKEY,(String) logMap.get("OPERNAME"),clientIp,(String) logMap.get("RESULT"),"10",sBuf.toString());
                }
                writeLog(logMap);
            }
            return;
        }
        catch (ZXYWException e)
        {
            throw e;
        }
    }

    /*
    	if it is exist Operation group
    */
    public boolean isExistOperGrp(HashMap map)
    {
        ResultSet result = null;
        Connection conn = null;
        Statement stmt = null;
        String sSql = "";

        String serviceKey = (String) map.get("SERVICEKEY");
        String grpScript = (String) map.get("GRPSCRIPT");
        String grpDetail = (String) map.get("GRPDETAIL");
        String param1 = (String) map.get("PARAM1");
        String param2 = (String) map.get("PARAM2");
        String param3 = (String) map.get("PARAM3");
        String param4 = (String) map.get("PARAM4");
        String operation = (String) map.get("OPERATION");
        String operGrpID = ( (String) map.get("OPERGRPID")) == null ? "" : (String)map.get("OPERGRPID");
        if(operGrpID!=null && !operGrpID.equals(""))
        {
        	//根据H中使用新的字段去验证脚本去掉附加信息
        	operGrpID = operGrpID.substring(0,operGrpID.indexOf("|"));
        }
        int creater = Integer.parseInt( (String) map.get("SESSIONOPERID"));
        //增加serflag支持,默认是0.
        int serflag = 0;  
        try
        {
           serflag = Integer.parseInt((String)map.get("SERFLAG"));
        }
        catch(NumberFormatException ignore)
        {  
        }  

        try
        {
            conn = super.dbconn(smpconnstr);

            ArrayList params = new ArrayList();
            if (operation.equals("add"))
            {
                sSql = "select count(*) " +
                "from " + this.DBsmp02 + "oper_virtual_grpscript " +
                "where servicekey= ?" +
                " and v_grpscript=?";
                params.add(serviceKey);
                params.add(grpScript);
                if (zxdb_access.Debug == 1)
                    System.out.println("Purview.addOperGrp:" + sSql);
            }
            else if (operation.equals("mod"))
            {
                sSql = "select count(*) " +
                "from " + this.DBsmp02 + "oper_virtual_grpscript " +
                "where servicekey=?" +
                " and v_opergrpid!=?" +
                " and v_grpscript=?";
                params.add(serviceKey);
                params.add(Integer.valueOf(operGrpID.trim()));
                params.add(grpScript);
                if (zxdb_access.Debug == 1)
                    System.out.println("Purview.modOperGrp:" + sSql);
            }
            PreparedStatement pstmt = conn.prepareStatement(sSql);
            stmt = pstmt;
            for (int i = 0; i < params.size(); i++)
            {
                Object param = params.get(i);
                if (param instanceof Integer)
                    pstmt.setInt(i + 1, ((Integer) param).intValue());
                else
                    pstmt.setString(i + 1, (String) param);
            }
            result = pstmt.executeQuery();
            int count = 0;
            if (result.next())
            {
                count = result.getInt(1);
                if (count > 0)
                    return true;
            }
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
            System.out.println(e.getMessage() + "\r\n" + "Network error.");
            return false;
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
                System.out.println(e.getMessage() + "\r\n" + "Network error.");
            }
        }
        return false;
    }
}
