package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.omm.ConfigImpl;
import com.talletia.purviewext.PwdRule;
import com.talletia.sapi.log.LogService;
import com.talletia.sapi.omm.ConfigService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpSession;

public class Purview extends zxdb_access
{
    static int logType = 0; // 0 by default
    int Creatorid = 0;
    String Grpscript = "";
    boolean log2FilePermitted;

    protected String DBMacro04 = "";
    protected String DBMacro06 = "";

    private String SER_LOG_TABLE = "oper_log";

    String DBsmp02 = "";
    String DBzxin02 = "";

    private String SERVICEKEY = "all"; // default service

    private String clientIp = "";
    public void dismissOperGrp(int operID, String serviceKey, int operGrpID,
                               String sessionOperId, String operName)
            throws
            ZXYWException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        int counter = 0;
        HashMap logMap = new HashMap();
        String roleName = "";
        String revokedName = "";
        
        try
        {
            if (log2FilePermitted)
            {
                opergrpinf(serviceKey, operGrpID + "");
                roleName = getGrpscript();
                HashMap opMap = getOperInformation(operID);
                revokedName = (String) opMap.get("OPERNAME");
            }
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);

            String sql = "select count(*) from " +DBsmp02+
                "oper_rights2 where servicekey='" +
                serviceKey + "' and operid =" + operID + " and opergrpid=" +
                operGrpID;
            result = super.executeQuery(sql, stmt);
            if (result.next())
            {
                counter = result.getInt(1);
            }

            if (counter == 1)
            {
                dismissOperGrp(operID + "", serviceKey, operGrpID + "");
            }
            else if (counter > 0)
            {
                sql = "delete  from " +DBsmp02+
                    "oper_rights2 where servicekey='" +
                    serviceKey + "' and operid =" + operID + " and opergrpid=" +
                    operGrpID;
                super.executeUpdate(sql, stmt);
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
                System.out.println(e.getMessage() + "\r\nNetwork error.");
            }
            logMap.put("OPERID", sessionOperId);
            logMap.put("OPERNAME", operName);
            logMap.put("OPERTYPE", "9");
            logMap.put("PARA1", operID + "");
            logMap.put("PARA2", operGrpID + "");
            logMap.put("DESCRIPTION",
                       I18n.getInstance().getMessage("purview.rightsReclaim"));

            if (log2FilePermitted)
            {
                StringBuffer sBuf = new StringBuffer();
                sBuf.append((String) logMap.get("DESCRIPTION"));
                sBuf.append("{");
                sBuf.append(revokedName);
                sBuf.append(",");
                sBuf.append(roleName);
                sBuf.append("}");
                LogService ls = LogImpl.getInstance(SERVICEKEY);
                ls.insertDefaultSecuLogToFile(SERVICEKEY,
                                              (String) logMap.get(
                                                      "OPERNAME"),
                                              clientIp,
                                              (String) logMap.get(
                                                      "RESULT"),
                                              "9", sBuf.toString());
            }

            //记录日志
            writeLog(logMap);
        }
    }

    public int getCreatorid()
    {
        return this.Creatorid;
    }

    private void setCreatorid(int iTmp)
    {
        this.Creatorid = iTmp;
    }


    public String getGrpscript()
    {
        return this.Grpscript;
    }

    private void setGrpscript(String sTmp)
    {
        this.Grpscript = sTmp;
    }

    public boolean CheckOperatorFunction(String operID, int FuncGrpId,
                                         int FuncId, String param1,
                                         String param2, String param3,
                                         String param4)
    {
        String serviceKey = "all"; //需要服务key
        try
        {
            String opfunname = FuncGrpId + "-" + FuncId; //作为参数
            Properties props = oper_grpdefqry(operID, serviceKey);
            String ttt = props.getProperty(serviceKey + "-" + opfunname);
            boolean bAuth = this.oper_grpfuncareachk(ttt, param1, param2,
                    param3, param4);
            return bAuth;
        }
        catch (ZXYWException e)
        {
            System.out.println(e.getMessage() + "Rights checking error.");
        }
        return false;
    }

    /**
     * @brief 得到操作员在该服务下的权限集合
     * @param Operid 操作员ID
     * @param sSerkey 服务.
     * @return Properties 键为 服务-功能组-功能, 值为该功能的域
     */
    public Properties oper_grpdefqry(String Operid,
                                     String sSerkey) throws ZXYWException
    {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        Properties pRet = new Properties();
        String sFuncgrpid = "0";
        String sFuncid = "0";
        String sTmp = "0";
        String sTmp1 = "";
        Vector vTmp = new Vector();

    	/*连接数据库，执行sql的查询*/
        try
        {
            myconn = super.dbconn(smpconnstr);
            mystmt = super.getstmt(myconn);
            String sSql =
                    "select funcgrpid,funcid from " +DBsmp02+
                    "oper_function where servicekey='" +
                    sSerkey + "'";

            result = super.executeQuery(sSql, mystmt);
            while (result.next())
            {
                pRet.setProperty(sSerkey + "-" + result.getString(1).trim() +
                                 "-" + result.getString(2).trim(), "0");
            }
            // free the resultset
            try
            { if (result != null) { result.close(); }} catch (Exception e)
            { result = null; }

            // get the functions granted to the operator through its virtual groups
            sSql = "select a.funcgrpid,a.funcid from "
                    +DBsmp02+"oper_grpdef a,"
                    +DBsmp02+"oper_rights2 b,"
                    +DBsmp02+"oper_virtual_grpdef c "
                    + " where b.opergrpid = c.v_opergrpid and "
                    + " c.opergrpid = a.opergrpid and a.servicekey =b.servicekey "
                    + " and b.servicekey = c.servicekey and a.servicekey = '"
                    + sSerkey + "'"
                    + " and b.operid=" + Operid;
            if(Debug == 9)
            {
            	System.out.println(sSql);
            }
            result2 = super.executeQuery(sSql, mystmt);
            while (result2.next())
            {
                vTmp.addElement(result2.getString(1).trim());
                vTmp.addElement(result2.getString(2).trim());
            }

            // free the resultset
            try
            { if (result2 != null) { result2.close(); }} catch (Exception e)
            { result2 = null; }

            for (int i = 0; i < vTmp.size(); i += 2)
            {
                sFuncgrpid = vTmp.get(i).toString();
                sFuncid = vTmp.get(i + 1).toString();

                sSql = "select " + DBMacro04 + "b.param1" + DBMacro06 + " ," + DBMacro04 +
                        "b.param2" + DBMacro06 + " ," + DBMacro04 + "b.param3" + DBMacro06 + " ," + DBMacro04 +
                        "b.param4" + DBMacro06 + " from " +
                        DBsmp02+"oper_rights2 a ,"+
                        DBsmp02+"oper_virtual_grpscript b,"+
                        DBsmp02+"oper_virtual_grpdef c,"+
                        DBsmp02+"oper_grpdef d "
                		+ " where a.servicekey=b.servicekey and b.servicekey =c.servicekey"
                		+ " and c.servicekey=d.servicekey"
                		+ " and a.operid=" + Operid
                		+ " and a.opergrpid= b.v_opergrpid and b.v_opergrpid = c.v_opergrpid"
                		+ " and c.opergrpid = d.opergrpid"
                		+ " and d.funcgrpid =" + sFuncgrpid
                		+ " and d.funcid=" + sFuncid
                		+ " and a.servicekey='" + sSerkey + "'";
                if(Debug == 9)
                {
                	System.out.println(sSql);
                }
                result3 = super.executeQuery(sSql, mystmt);
                while (result3.next())
                {
                    sTmp = pRet.getProperty(sSerkey + "-" + sFuncgrpid + "-" +
                                            sFuncid);
                    sTmp1 = result3.getString(1).trim() + "_" +
                            result3.getString(2).trim() + "_" +
                            result3.getString(3).trim() + "_" +
                            result3.getString(4).trim();
                    if (sTmp != null)
                    {
                        sTmp = this.oper_grpfuncareaset(sTmp, sTmp1);
                        pRet.setProperty(sSerkey + "-" + sFuncgrpid + "-" +
                                         sFuncid, sTmp);
                    }
                }
            }
            // free the resultset
            try
            { if (result3 != null) { result3.close(); }} catch (Exception e)
            { result3 = null; }

            // free the stmt
            mystmt.close();
        }
        catch (Exception ex)
        {
            errorCode = 703;
            pRet.clear();
            Strmsg = "System error,report it to system manager.";
            if (Debug == 1)
            {
                Strmsg = "oper_grpdefqry(): " + ex.getMessage();
            }
            throw new ZXYWException(Strmsg);
        }
        finally
        {
            try{if(result!=null){result.close();}}catch(Exception e){result=null;}
            try{if(result2!=null){result2.close();}}catch(Exception e){result2=null;}
            try{if(result3!=null){result3.close();}}catch(Exception e){result3=null;}
            try{if (mystmt != null){mystmt.close();}}catch(Exception e){mystmt=null;}
            try
            {
                if (myconn != null)
                {
                    super.dbfree(myconn, smpconnstr);
                }
            }
            catch (Exception e)
            {
                errorCode = 701;
                e.printStackTrace();
            }
        }
        return pRet;
    }

    /**************************************************
     * @brief 添加域: 原值为"0"时结果为"1|"加新域, 否则新域不在其中时以"|"追加
     * @param soperfunc 原始域如:1|a_b_c_d|e_f_g_h
     * @param snewfunc 新域如:a_b_c_d
     * @return String 添加后的域
     ***************************************************/
    private String oper_grpfuncareaset(String soperfunc, String snewfunc)
    {
        if (soperfunc.equals("0"))
        {
            soperfunc = "1|" + snewfunc;
        }
        else
        {
            if (soperfunc.indexOf(snewfunc) == -1)
            {
                soperfunc = soperfunc + "|" + snewfunc;
            }
        }
        return soperfunc;
    }

    /**
     * @brief 功能域范围核查
     * @param soperfunc 某用户具有的权限
     * @param param1 操作员要进行该功能的第一级别对应值
     * @param param2 操作员要进行该功能的第二级别对应值
     * @return boolean true具有访问该功能的权限
     */
    public boolean oper_grpfuncareachk(String soperfunc, String param1,
                                       String param2,
                                       String param3, String param4)
    {
        boolean bRet = false;
        boolean bTmp = false;
        if (soperfunc.equals("0"))
        {
            return bRet;
        }
        if (soperfunc.indexOf("|" + param1 + "_" + param2 + "_" + param3 +
                              "_" + param4) >= 0)
        {
            return true;
        }
        Vector vareas = null;
        Vector vtmp = new Vector();
        String[] soperareas = null;
        int i = 0;
        int k = 0;
        int n = 0;

        vareas = publicfunc.DevideStr(soperfunc, "|"); //数组分解
        n = vareas.size();
        if (n < 2)
        {
            return bRet;
        }

        for (i = 1; i < n; i++)
        {
            vtmp = publicfunc.DevideStr(vareas.get(i).toString(), "_");
            if (vtmp.size() == 4)
            {
                soperareas = new String[4];
                for (int j = 0; j < 4; j++)
                {
                    soperareas[j] = (String) vtmp.get(j);
                }
                bTmp = this.funcareachk(soperareas, param1, param2, param3,
                                        param4);
                if (bTmp)
                {
                    return true;
                }
            }
        }
        bRet = false;
        return bRet;
    }

    /**
     * @brief 当前功能域核查, 对0或-2特别判断
     * @param soperareas 原始功能域的四级值
     * @return boolean true具有该域权限
     */
    private boolean funcareachk(String[] soperareas, String param1, String param2,
                                String param3, String param4)
    {
        if (param1.equals("-2"))
        {
            return true;
        }
        if (soperareas[0].equals("0"))
        {
            return true;
        }
        if (!soperareas[0].equals(param1))
        {
            return false;
        }
        if (param2.equals("-2"))
        {
            return true;
        }
        if (soperareas[1].equals("0"))
        {
        	return true;
        }
        if (!soperareas[1].equals(param2))
        {
        	return false;
        }
        if (param3.equals("-2"))
        {
        	return true;
        }
        if (soperareas[2].equals("0"))
        {
        	return true;
        }
        if (!soperareas[2].equals(param3))
        {
        	return false;
        }
        if (param4.equals("-2"))
        {
        	return true;
        }
        if (soperareas[3].equals("0"))
        {
        	return true;
        }
        if (!soperareas[3].equals(param4))
        {
        	return false;
        }
        return true;
    }

    public void writeLog(HttpSession session,
                         String opertype,
                         String result,
                         String description)
            throws ZXYWException
    {

        if (session == null)
        {
            return;
        }
        UserInfoInMem user = (UserInfoInMem) session.getAttribute(
                "UserInfoInMem");
        HashMap map = new HashMap();
        map.put("OPERID", user.getOperID());
        map.put("OPERNAME", user.getOperName());
        map.put("HOSTNAME", user.getHostName());
        map.put("SERVICEKEY", user.getServiceKey());
        map.put("OPERTYPE", opertype);
        map.put("RESULT", result);
        if (description!=null &&!description.equals(""))
        { map.put("DESCRIPTION", description);
        }
        else
        {
            String desp = getOperDescription(user.getServiceKey(), opertype);
            map.put("DESCRIPTION",
                    "Operator:" + user.getOperName() + ",type:" + opertype +
                    ",description:" + desp);
        }
        writeLog(map);
    }

    public void writeLog(String operdes,
                         String result,
                         String description,
                         HttpSession session)
            throws ZXYWException
    {
        if (session == null)
        {
            return;
        }
        UserInfoInMem user = (UserInfoInMem) session.getAttribute(
                "UserInfoInMem");
        int opertype = this.getOperType(user.getServiceKey(), operdes);

        //  保存日志
        this.writeLog(session, opertype + "", result, description);

    }

    public String getOperDescription(String serviceKey, String opertype)
            throws ZXYWException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        String operDesp = null;
        try
        {
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            String sql = "select opertypename from " +DBzxin02+
                "oper_" + serviceKey + "_opertype where opertype=" + opertype;

            result = super.executeQuery(sql, stmt);
            while (result.next())
            {
                operDesp = result.getString(1).trim();
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage() + "\r\nOper type not found.");
            operDesp = null;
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
                System.out.println(e.getMessage() + "\r\nNetwork error.");
            }
        }
        return operDesp;
    }

    public int getOperType(String serviceKey, String description)
            throws ZXYWException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        int opertype = -1;
        try
        {
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            String sql = "select opertype from " +DBzxin02+
                "oper_" + serviceKey + "_opertype where opertypename='" +
                description + "'";

            result = super.executeQuery(sql, stmt);
            while (result.next())
            {
                opertype = result.getInt(1);
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage() + "\r\nOper type not found.");
            opertype = -1;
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
                System.out.println(e.getMessage() + "\r\nNetwork error.");
            }
        }
        return opertype;
     }
    
     public Hashtable getPurview(String operID, String Serkey)throws ZXYWException
     {
    	 try
         {
    		 //new出哈希表及HashMap
             Hashtable hash = new Hashtable();
             String functionKey = "";
             //调用鉴权的方法，得到该用户的所有权限
             ArrayList list = getFuncByOperID(operID, Serkey);
             HashMap map = new HashMap();
             //遍历这个用户的权限
             for (int i = 0; i < list.size(); i++)
             {
            	//取一条权限记录 
            	map = (HashMap) list.get(i);
            	//解析map中的值，并读入Hashtable中
                hash.put((String) map.get("FUNCGRPID") + "-x", "1");
                hash.put((String) map.get("FUNCGRPID") + "-" +
                		(String) map.get("FUNCID"), "1");
             }
             return hash;
         }
         catch(Exception e)
         {
             throw new ZXYWException(e.getMessage());
         }
     }
     
     public void setServiceKey(String sk)
     {
         if (logType == 0)
         {
                 StringBuffer sbf = new StringBuffer();
                 sbf.append("oper_");
                 sbf.append(sk);
                 sbf.append("_log");
                 SER_LOG_TABLE = sbf.toString();
         }
     }

     public static String getTime(int flag)
     {
         SimpleDateFormat formatter = new SimpleDateFormat(
                         "yyyy.MM.dd HH:mm:ss");
         String operTime = formatter.format(new Date());
         String sMoth = operTime.substring(5, 7);
         if (flag == 0)
         {
                 return operTime;
         }
         else
         {
                 return sMoth;
         }
     }
     public static int getLogType()
     {
         try
         {
             Config c = new Config("");
             String v = c.getStringValue("/config/app/logtype", "0");
             System.out.println("value of logtype " + v);
             logType = Integer.parseInt(v);
         }
         catch (Exception ex)
         {
             ex.printStackTrace();
             logType = 0;
         }
         return logType;
     }

        /**
         * 获取密码通知方式
         * @return 配置项 purview.notify 的值, 读取失败时为 1
         */
        public int getNotifyType()
        {
                // 默认值
                int ret = 1;

                try
                {
                      ConfigService configService = ConfigImpl.getInstance();
                      String notify=
                      (String) configService.getConfigAsHashtable("/zteconfig/global").get("purview.notify");
                      ret = Integer.parseInt(notify);
                }
                catch(Exception ex)
                {
          
                }

                return ret;
        }
        /**
         * 密码修改
         * @param param 写入密码历史时使用的参数
         * @param isDefault 读取历史密码时使用的标志
         * @throws Exception 如果修改密码与历史密码相同，修改失败，抛出异常
         */
        public void changePwd(String operid, String newpwd, String param, 
                boolean isDefault) throws Exception
    {
        try
        {
            PwdRule rule = new PwdRule();
            HashMap map = getOperInformation(operid);
            String operName = (String) map.get("OPERNAME");
            String histPwd = rule.getHistoryPwd(operid, isDefault);
            if (histPwd.indexOf("\"" + newpwd + "\"") >= 0)
            {
                throw new Exception("password already used.");
            }

            encrypt dc = new encrypt();
            String encryptepwd = dc.VarLenEncrypt(this.clearPwd(newpwd) + "11",
                    30);

            Connection conn = null;
            Statement stmt = null;
            try
            {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

                StringBuffer buf = new StringBuffer();
                buf.append("update ");
                buf.append(DBsmp02);
                buf.append("oper_information2 set operpwd='");
                buf.append(encryptepwd);
                // 设置下次修改时间为0
                buf.append("',nextupdpwd=0");
                buf.append(",pwdchangedate='");
                buf.append(nowString());
                buf.append("' where operid=");
                buf.append(operid);

                if (Debug == 1)
                {
                    System.out.println(buf.toString());
                }
                if (super.executeUpdate(buf.toString(), stmt) < 0)
                {
                    throw new ZXYWException(I18n.getInstance().getMessage(
                            "purview.changepwderror"));
                }

                // 插入密码变更历史
                rule.putPwdInHistory(operName, encryptepwd, param);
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
                }
            }
        }
        catch (ZXYWException e)
        {
            throw e;
        }
    }
    
    /**
     * 修改密码
     * @param operId 用户标识
     * @param newpwd 修改后密码
     * @throws Exception 修改密码失败，抛出异常
     */
    public void changePwd(String operId, String newpwd) throws Exception
    {
            changePwd(operId, newpwd, "operatorpwd", true);
    }
}
