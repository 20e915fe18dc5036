package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.ommpwebservice.client.DeleteAppUserRsp;
import com.talletia.purviewext.PwdRule;
import com.talletia.sapi.log.LogService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Purview extends zxdb_access{

    
    boolean log2FilePermitted = false;
    
    /**
     * 宏loganychar
     */
    protected String DBMacro04 = "";
    /**
     * 宏loganychar
     */
    protected String DBMacro05 = "";

    /**
     * 用户管理数据库
     */
    String DBsmp02 = "";
    
    String DBzxin02 = "";
    
    
    /** 
     *  唯 一 标 识
     * SDSC 的 名 称
     */
    private String SERVICEKEY = "all";
    
    // 写入安全日志文件时记录的用户IP
    private String clientIp = "";
    
    private OMMPWebservice ommpWebService = new OMMPWebservice();
    
    private int delOperLog(String operID,String serviceKey,String startTime,String endTime,String month) throws ZXYWException
    {
		int re = 0;
		String sqlstr = "";
		String sql = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		try
		{
		    conn = super.dbconn(smpconnstr);
		    stmt = super.getstmt(conn);
		    sqlstr = " from "+DBzxin02+"oper_" + serviceKey + "_log" + month
		    + "  where operid = " + operID;
		    if (startTime != null && startTime.trim().length() == 10)
		    {
		        sqlstr += " and opertime >= '" + startTime + "' and opertime <= '"
		                + endTime + "'";
		    }
		    sql = "select count(*) " + sqlstr;
		    result = super.executeQuery(sql, stmt);
		    if (result.next())
		    {
		        re = result.getInt(1);
		    }
		    if (re == 0)
		    {
		        return re;
		    }
		    sql = "delete " + sqlstr;
		    super.executeUpdate(sql, stmt);
		    if (stmt != null)
		    {
		        stmt.close();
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
		        {
		            result.close();
		        }
		    }
		    catch (Exception e)
		    {
		        result = null;
		    }
		    try
		    {
		        if (stmt != null)
		        {
		            stmt.close();
		        }
		    }
		    catch (Exception e)
		    {
		        stmt = null;
		    }
		    // 在finally中返回：执行中的异常不向外抛出，只有释放连接失败才抛出
		    try
		    {
		        if (conn != null)
		        {
		            super.dbfree(conn, smpconnstr);
		        }
		        return re;
		    }
		    catch (Exception e)
		    {
		    	throw new ZXYWException(e.getMessage());
		    }
		}
    }
    
    /**
      * 删 除 操 作 员
     * <ul>
     * <li>OPERID：操作员ID</li>
     * </ul>
     */
    public void delOper(HashMap parammap) throws ZXYWException
    {
        try
		{
		    String operID = (String) parammap.get("OPERID");
		    String operName = "";
		    
		    String sql = "";
		    Connection conn = null;
		    Statement stmt = null;
		    
		    HashMap logMap = new HashMap();
		    try
		    {
                conn = super.dbconn(smpconnstr);
                conn.setAutoCommit(false);
                stmt = super.getstmt(conn);
                HashMap map = getOperInformation(operID);
                operName = (String) map.get("OPERNAME");
                String creatorID = (String) map.get("CREATORID");
                
                // 同步删除OMMP上的应用用户
                int dataSync = ommpWebService.getOMMPDataSync();

                if (dataSync == 1)
                {
                    try
                    {
                        // 操作员名作为应用用户名
                        String appUserName = (String) map.get("OPERNAME");
                        DeleteAppUserRsp deleteAppUserRsp = ommpWebService
                                .deleteAppUser(appUserName);
                        if (deleteAppUserRsp.getResult() != 0)
                        {
                            throw new ZXYWException(I18n
                                    .getInstance().getMessage("purview.failedtodelete"));
                        }
                    }
                    catch (Exception e)
                    {
                        throw new ZXYWException(e.getMessage());
                    }
                }
		        
		        sql = "begin";
		    	        
		                sql += " update " + DBsmp02
		                        + "oper_information2 set creatorid = " + creatorID
		                        + " where creatorid = " + operID;
		                sql += DBMacro02 + " update " + DBsmp02
		                        + "oper_grpscript2 set creatorid = " + creatorID
		                        + " where creatorid = " + operID;
		                sql += DBMacro02 + " delete from " + DBsmp02
		                        + "oper_ip where operid = " + operID;
		                sql += DBMacro02 + " delete from " + DBsmp02
		                        + "oper_online where operid = " + operID;
		                sql += DBMacro02 + " delete from " + DBsmp02
		                        + "oper_rights2 where operid = " + operID;
		                sql += DBMacro02 + " delete from " + DBsmp02
		                        + "oper_service where operid = " + operID;
		    	        
        		        sql += DBMacro02 + " delete from " + DBsmp02
        		                        + "oper_code where operid = " + operID;
        		                        
        		    sql += DBMacro02 + " delete from " + DBsmp02
                            + "oper_information2 where operid = " + operID
                            + DBMacro02 + " end" + DBMacro02;
		    
            		 if (Debug == 1)
                     {
                         System.out.println("Purview.delOper:" + sql);
                     }
            
            		            if (super.executeUpdate(sql, stmt) < 0)
            		            {throw new ZXYWException(
            		                        I18n.getInstance().getMessage("purview.deleteopererror"));
            		            }
		    	        
		        PwdRule rule = new PwdRule();
				rule.delPwdHistory(operID);
		        logMap.put("RESULT", "1");
		        conn.commit();
		        conn.setAutoCommit(true);
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		        logMap.put("RESULT", "0");
		        try {
                    conn.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
		        throw new ZXYWException(
		                I18n.getInstance().getMessage("purview.failedtodelete"));
    		    }
    		    finally
                {
                    try
                    {
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch (Exception e)
                    {
                        stmt = null;
                    }
                    try
                    {
                        if (conn != null)
                        {
                            super.dbfree(conn, smpconnstr);
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.getMessage()
                                + "\r\nNetwork error.");
                    }
                    logMap.put("OPERID", (String) parammap.get("SESSIONOPERID"));
    		        logMap.put("OPERNAME", (String) parammap
    		                .get("SESSIONOPERNAME"));
    		        logMap.put("OPERTYPE", "4");
    		        logMap.put("PARA1", (String) parammap.get("OPERNAME"));
    		        logMap.put("DESCRIPTION", I18n.getInstance().getMessage("purview.deleteOperator"));
    		        
                    // 写入安全日志文件，记录提交操作的用户IP
                    if(log2FilePermitted){
                        StringBuffer sBuf = new StringBuffer();
                        sBuf.append((String) logMap.get("DESCRIPTION"));
                        sBuf.append(" {");
                        sBuf.append(operName);
                        sBuf.append("}");
                        LogService ls = LogImpl.getInstance(SERVICEKEY);
                        ls.insertDefaultSecuLogToFile(SERVICEKEY,(String) logMap.get("OPERNAME"),clientIp,(String) logMap.get("RESULT"), "4",sBuf.toString());
                    }
                    this.writeLog(logMap);
                }
        		    
		    
		}
		catch (ZXYWException e)
		{
		    throw e;
		}
    }
    
    /**
     * 删 除 操 作 员
     * <ul>
     * <li>OPERID：操作员ID</li>
     * </ul>
     */
    public void delOper(int operID) throws ZXYWException
    {
        try
		{
		    HashMap map = new HashMap();
		    map.put("OPERID", operID + "");
		    delOper(map);
		}
		catch (Exception e)
		{
		    throw new ZXYWException(e.getMessage());
		}
    }

    public void unlockOper(HashMap map) throws ZXYWException
    {
        try
        {
            HashMap logMap = new HashMap();
            String sql = "";
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String operID = (String) map.get("OPERID");
            String operName ="";
            
            if(log2FilePermitted){
                
             HashMap opMap = getOperInformation(operID);
             operName = (String) opMap.get("OPERNAME");
                
            }
                    
            try
            {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);
                int count = 0;
                sql = "select count(*) from " + DBsmp02
                        + "oper_information2 where operid=" + operID;
                result = super.executeQuery(sql, stmt);
                if (result.next())
                {
                    count = result.getInt(1);
                }
                if (count == 0)
                {
                     new ZXYWException(I18n
                            .getInstance()
                            .getMessage("purview.operatorfounderror"));
                }
                sql = "begin";
                sql = sql + " update " + DBsmp02
                        + "oper_information2 set operstatus=0,wrglogined=0"
                        + " where operid = " + operID;
                sql = sql + DBMacro02 + " delete from " + DBsmp02
                        + "oper_online where operid = " + operID + DBMacro02
                        + " end" + DBMacro02;
                if (zxdb_access.Debug == 1)
                {
                    System.out.println("Purview.unlockOper:" + sql);
                }
                if (super.executeUpdate(sql, stmt) < 0)
                {
                    throw new ZXYWException(
                            I18n.getInstance().getMessage("purview.operatorunlockerror"));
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
                    if (result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception e)
                {
                    result = null;
                }
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Exception e)
                {
                    stmt = null;
                }
                try
                {
                    if (conn != null)
                    {
                        super.dbfree(conn, smpconnstr);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                logMap.put("OPERID", (String) map.get("SESSIONOPERID"));
                logMap.put("OPERNAME", (String) map.get("SESSIONOPERNAME"));
                logMap.put("OPERTYPE", "7");
                logMap.put("PARA1", (String) map.get("OPERNAME"));
                logMap.put("DESCRIPTION", I18n.getInstance()
                        .getMessage("purview.unlockOperator"));
                
                // 写入安全日志文件，记录提交操作的用户IP
                if(log2FilePermitted){
                    StringBuffer sBuf = new StringBuffer();
                    sBuf.append((String) logMap.get("DESCRIPTION"));
                    sBuf.append(" {");
                    sBuf.append(operName);
                    sBuf.append(" }");
                    LogService ls = LogImpl.getInstance(SERVICEKEY);
                    ls.insertDefaultSecuLogToFile(SERVICEKEY,(String) logMap.get("OPERNAME"),clientIp,(String) logMap.get("RESULT"), "7",sBuf.toString());
                }
                
                this.writeLog(logMap);
            }
        }
        catch (ZXYWException e)
        {
            throw e;
        }
    }

    /**
     * 取得用户信息:操作员名、密码、描述、用户全名
     * <ul>
     * <li>SERFLAG:服务端类型</li>
     * <li>SERINDEX:服务器端唯一标识</li>
     * <li>SERVICEKEY:SDSC服务关键字</li>
     * <li>CREATORNAME:创建者名</li>
     * <li>CREATORID:创建者ID</li>
     * <li>OPERDESCRIPTION，操作员描述</li>
     * <li>OPERALLNAME，操作员全名</li>
     * <li>OPERSTATUS，操作员状态</li>
     * <li>NEXTUPDPWD，下次密码修改</li>
     * <li>PWDNEVERUPD，密码不修改</li>
     * <li>PWDMUSTCHANGE，密码复杂度要求</li>
     * <li>USEDATE，密码有效期</li>
     * <li>MAXNOUSEDAYS，连续未使用天数</li>
     * <li>PWDCHANGEDATE，上次密码修改日期</li>
     * <li>MAXWRGLOG，连续非法登录次数</li>
     * <li>REGISTRYCODE，注册码</li>
     * <li>PHONENUMBER，电话号码</li>
     * <li>PHONETYPE，手机类型</li>
     * <li>EMAIL，电子信箱</li>
     * <li>REGCODE，动态密码信息</li>
     * <li>WORKDAY，工作日</li>
     * <li>BEGINTIME，开始时间</li>
     * <li>ENDTIME，结束时间</li>
     * <li>IPLIST，IP地址列表</li>
     * </ul>
     * 
     * @param operID 操作员标识
     * @return HashMap
     * @throws ZXYWException
     */
    public HashMap getOperInformation(String operID) throws ZXYWException
    {
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();
        HashMap ipMap = new HashMap();
        try
        {
            boolean newDesign = getNotifyType() > 0;
		    Connection conn = null;
		    Statement stmt = null;
		    ResultSet result = null;
		    ResultSet result2 = null;
		    ResultSet result3 = null;
		    ResultSet result4 = null;
		    ResultSet result5 = null;
		    try
		    {
		        conn = super.dbconn(smpconnstr);
		        stmt = super.getstmt(conn);
		        String sql = "";
		        encrypt encrypt = new encrypt();
		        sql = "select " + DBMacro04 + "opername" + DBMacro05 + ", "
                + DBMacro04 + "operpwd" + DBMacro05
                + ", " + DBMacro04 + "operdescription" + DBMacro05
                + ", " + DBMacro04 + "operallname" + DBMacro05
                + ", operstatus, nextupdpwd, pwdneverupd, pwdmustchange, "
                + DBMacro04 + "usedate" + DBMacro05
                + ", " + "maxnousedays" + ", maxwrglog"
                + ", " + DBMacro04 + "workday" + DBMacro05
                + ", " + DBMacro04 + "begintime" + DBMacro05
                + ", " + DBMacro04 + "endtime" + DBMacro05
                + ", creatorid,pwdchangedate,registrycode ";
		        	// 附加电话号码、手机类型、邮箱项
		        	if(newDesign){
		        		sql += ","+DBMacro04 + "phonenumber" + DBMacro05+","+DBMacro04+"phonenumtype"+",0)"
		        		+","+DBMacro04+"email"+DBMacro05;	
		        	}
		        	sql+=" from " + DBsmp02
                + "oper_information2 where operid = " + operID;
		        if (zxdb_access.Debug == 1)
		        {
		            System.out.println(sql);
		        }
		        result = super.executeQuery(sql, stmt);
		        if (result.next())
		        {
		            map.put("OPERNAME", super.turnoutstr(result
		                    .getString(1).trim()));
		            String pwd = encrypt.VarLenEncrypt(super.turnoutstr(result
		                                .getString(2).trim()), -1);
		                        pwd = pwd.substring(0, pwd.length() - 2);
		                        
		                        map.put("OPERPWD", pwd + PwdRule.getRandomStr());
		            map.put("OPERDESCRIPTION", super
		                    .turnoutstr(result.getString(3).trim()));
		            map.put("OPERALLNAME", super.turnoutstr(result
		                    .getString(4).trim()));
		            map.put("OPERSTATUS", result.getInt(5) + "");
		            map.put("NEXTUPDPWD", result.getInt(6) + "");
		            map.put("PWDNEVERUPD", result.getInt(7) + "");
		            map.put("PWDMUSTCHANGE", result.getInt(8) + "");
		            map.put("USEDATE", super.turnoutstr(result.getString(9)
		                    .trim()));
		            map.put("MAXNOUSEDAYS", result.getInt(10) + "");
		            map.put("MAXWRGLOG", result.getInt(11) + "");
		            map.put("WORKDAY", super.turnoutstr(result.getString(12)
		                    .trim()));
		            map.put("BEGINTIME", super.turnoutstr(result.getString(13)
		                    .trim()));
		            map.put("ENDTIME", super
		                    .turnoutstr(result.getString(14).trim()));
		            map.put("CREATORID", result.getInt(15) + "");
		            map.put("PWDCHANGEDATE", result.getString(16));
                    map.put("REGISTRYCODE", result.getString(17));
		            if(newDesign){
		            	map.put("PHONENUMBER", super
		                        .turnoutstr(result.getString(18).trim()));
		                map.put("PHONETYPE", super
		                        .turnoutstr(result.getString(19).trim()));
		                map.put("EMAIL", super
		                        .turnoutstr(result.getString(20).trim()));
		            }else{
		            	map.put("PHONENUMBER","");
		                map.put("PHONETYPE","0");
		                map.put("EMAIL","");
		            }
		        }
		        else
		        {
		           throw new ZXYWException(I18n
		                           .getInstance()
		                           .getMessage("purview.operatorfounderror"));
		        }
		        try
                {
                    if (result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception e)
                {
                    result = null;
                }

                
                long serindex = 0;
                int serflag = 0;
                String serviceKey = "";
                
                sql="select serflag,serindex,servicekey from " + DBsmp02
                + "oper_service where operid = " + operID;
                result = super.executeQuery(sql, stmt);
                if(result.next()){
                    serflag = result.getInt(1);
                    serindex = result.getLong(2);
                    serviceKey = result.getString(3) ;
                }
                try
                {
                    if (result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception e)
                {
                    result = null;
                }
                
                map.put("SERFLAG", serflag + "");
                map.put("SERINDEX", serindex + "");
                map.put("SERVICEKEY",serviceKey);

                
                String regcode = "";
                sql = "select regcode  from " + DBsmp02
                    + "oper_code where operid = " + operID;
                result2 = super.executeQuery(sql, stmt);
                if (result2.next())
                {
                    regcode = result2.getString("regcode");
                }
                map.put("REGCODE", regcode);
                try
                {
                    if (result2 != null)
                    {
                        result2.close();
                    }
                }
                catch (Exception e)
                {
                    result2 = null;
                }
                sql = "select " + DBMacro04 + "ipaddr" + DBMacro05 + ", "
                + "allowflag from " + DBsmp02
                + "oper_ip where operid = " + operID;
		        if (zxdb_access.Debug == 1)
		        {
		            System.out.println(sql);
		        }   
		        result3 = super.executeQuery(sql, stmt);
		        while (result3.next())
		        {
		            ipMap = new HashMap();
		            ipMap.put("IPADDR", result3.getString(1).trim());
		            ipMap.put("ALLOWFLAG", result3.getInt(2) + "");
		            list.add(ipMap);
		        }
                try
                {
                    if (result3 != null)
                    {
                        result3.close();
                    }
                }
                catch (Exception e)
                {
                    result3 = null;
                }
                map.put("IPLIST", list);
                sql = "select " + DBMacro04 + "opername" + DBMacro05
                        + " from " + DBsmp02
                        + "oper_information2 where operid = "
                        + map.get("CREATORID");
		        if (zxdb_access.Debug == 1)
		        {
		            System.out.println(sql);
		        }               
		        result4 = super.executeQuery(sql, stmt);
		        if (result4.next())
		        {
		            String creatorName = super.turnoutstr(result4
		                    .getString(1).trim());
		            map.put("CREATORNAME", creatorName);
		        }

                try
                {
                    if (result4 != null)
                    {
                        result4.close();
                    }
                }
                catch (Exception e)
                {
                    result4 = null;
                }
		        return map;
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		        throw new ZXYWException(e.getMessage());
		    }
		    finally
		    {
		        try
                {
                    if (result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception e)
                {
                    result = null;
                }
                try
                {
                    if (result2 != null)
                    {
                        result2.close();
                    }
                }
                catch (Exception e)
                {
                    result2 = null;
                }
                try
                {
                    if (result3 != null)
                    {
                        result3.close();
                    }
                }
                catch (Exception e)
                {
                    result3 = null;
                }
                try
                {
                    if (result4 != null)
                    {
                        result4.close();
                    }
                }
                catch (Exception e)
                {
                    result4 = null;
                }
                try
                {
                    if (result5 != null)
                    {
                        result5.close();
                    }
                }
                catch (Exception e)
                {
                    result5 = null;
                }
		        try
		        {
		            if (stmt != null)
		            {
		                stmt.close();
		            }
		        }
		        catch (Exception e)
		        {
		            stmt = null;
		        }
		        try
                {
                    if (conn != null)
                    {
                        super.dbfree(conn, smpconnstr);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
		    }
		}
		catch (ZXYWException e)
		{
			e.printStackTrace();
		    throw e;
		}
    }
    
    public HashMap getOperInformation(int operID) throws ZXYWException
    {
		try
		{
		    return getOperInformation(operID + "");
		}
		catch (ZXYWException e)
		{
		    throw e;
		}
    }
 
    /**
     * 根据用户ID获取用户服务类型
     * @param operID
     * @return
     * @throws ZXYWException
     */
    public int getOperSerType(String operID) throws ZXYWException
    {
        if(operID==null||"".equals(operID)){
            throw new ZXYWException(
                    I18n.getInstance().getMessage("purview.operatorrequirederror"));
        }
        try
		{
		    Connection conn = null;
		    Statement stmt = null;
		    ResultSet result = null;
		    int sertype = -1;
		    try
		    {
		    	 conn = super.dbconn(smpconnstr);
		         stmt = super.getstmt(conn);
		         String sql = "";
		         sql = "select serflag from " + DBsmp02
		                + "oper_service where servicekey='"+SERVICEKEY+"' and operid = " + operID;
		        if (zxdb_access.Debug == 1)
		        {
		            System.out.println("Purview.getOperSerType:" + sql);
		        }
		        
		        result = super.executeQuery(sql, stmt);
		        if (result.next())
		        {
		            sertype = result.getInt(1);
		        }
                try
                {
                    if (result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception e)
                {
                    result = null;
                }
		        return sertype;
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
                    {
                        result.close();
                    }
                }
                catch (Exception e)
                {
                    result = null;
                }
		        try
		        {
		            if (stmt != null)
		            {
		                stmt.close();
		            }
		        }
		        catch (Exception e)
		        {
		            stmt = null;
		        }
		        try
		        {
		            if (conn != null)
		            {
		                super.dbfree(conn, smpconnstr);
		            }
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
    }
     /**
     * 更新操作员注册码信息
     * @param regcode 需要更新的字段及取值，放到hashmap里
     * @throws ZXYWException
     */
    public void updateOperRegCode(HashMap regcode) throws ZXYWException
    {
        if(regcode==null||regcode.size()==0){
            return;
        }
        try
        {
            Connection conn = null;
            Statement stmt = null;
            try
            {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);
                StringBuffer sqlbuf = new StringBuffer("update").append(DBsmp02);
                Iterator it = regcode.keySet().iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    Object val = regcode.get(obj);
                    sqlbuf.append(" set ").append((String)obj);
                    if(val instanceof Integer){
                        sqlbuf.append("=").append((String)val);
                    }
                    if(val instanceof String){
                        sqlbuf.append("='").append((String)val).append("'");
                    }
                    
                }
               if (zxdb_access.Debug == 1)
                {
                    System.out.println("Purview.updateOperRegCode:" + sqlbuf.toString());
                }
                
                stmt.executeUpdate(sqlbuf.toString());
            }
            catch (Exception e)
            {
                throw new ZXYWException(e.getMessage());
            }
            finally
            {
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Exception e)
                {
                    stmt = null;
                }
                try
                {
                    if (conn != null)
                    {
                        super.dbfree(conn, smpconnstr);
                    }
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
    }
}
