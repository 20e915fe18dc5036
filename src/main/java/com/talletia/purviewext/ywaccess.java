/*
 * Database helpers built on zxdb_access. The constructor fills shared SQL-dialect fragments
 * according to Ver_DB. Instance methods look up an SCP address or id, map error codes to text and
 * format the current time. The dialect fragments, the service key and the SCP schema prefix are
 * static, so every construction rewrites them for all instances. Lookups use the superclass
 * connection helpers and its shared Strmsg and Debug fields, and report failures as ZXYWException.
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.Config;
import com.talletia.zxywpub.ZXYWException;
import com.talletia.zxywpub.zxdb_access;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ywaccess extends zxdb_access
{
    protected final static int SYSUSERTYPE = 4;
    protected static String DBMacro04 = "";
    protected static String DBMacro05 = "";
    protected static String DBMacro06 = "";
    protected static String DBMacro12 = "";
    protected static String DBMacro13 = "";
    protected static String serviceKey = "all";
    protected static String dbSCP = "crgw_user.";
    protected static int maxrows = 5000;

    public String getDefScpid()
    {
        String defScpConn = "133";
        return defScpConn;
    }

    /**
     * Re-reads the service key from configuration on each call and stores it in the static field.
     * If reading fails, the stack trace is printed and the previous value is returned, which is
     * initially "all".
     */
    protected static String getServiceKey(){

        try{
            Config c =new Config("");
            serviceKey = c.getStringValue("/config/app/servicekey", "all");
            System.out.println("value of servicekey "+serviceKey);
        }
        catch(Exception ex){
           ex.printStackTrace();
        }
        return serviceKey;
    }


    /**
     * 根据数据库类型(Ver_DB)设置SQL方言相关的宏
     */
    public ywaccess()
    {

        // The fragments are concatenated around an expression. DBMacro04 + col + DBMacro05
        // replaces null with ' ', DBMacro04 + col + DBMacro06 replaces null with 0, and DBMacro12
        // + col + DBMacro13 renders a date as yyyy.mm.dd text. Any other Ver_DB leaves the static
        // values as they were, which is empty unless an earlier instance set them.
        if(Ver_DB==1)
        {
            DBMacro04 = "isnull(";
            DBMacro05 = ",' ')";
            DBMacro06 = ",0)";

            DBMacro12 = "convert(varchar(10), ";
            DBMacro13 = ",102)";
            // Only this branch changes the SCP schema prefix; otherwise it stays "crgw_user.".
            dbSCP = "crgw.dbo.";
        }
        else if(Ver_DB==2)
        {
            DBMacro04 = "nvl(";
            DBMacro05 = ",' ')";
            DBMacro06 = ",0)";

            DBMacro12 = "TO_CHAR(";
            DBMacro13 = ",'YYYY.MM.DD')";
        }
    }

    /**
     * 获得scpid对应的SCP的IP地址
     */
    public String getScpIP(String scpid) throws ZXYWException
    {
        Connection conn=null;
        PreparedStatement stmt=null;
        ResultSet rs=null;
        String bRet="";
        String sSql;
        sSql="select distinct ipaddr from "+DBsmp+"zxin_device where deviceid=?";
        try
        {
            conn=dbconn(smpconnstr);
            stmt=getPreStmt(conn, sSql);
            stmt.setString(1, scpid);
            rs=executeQuery(stmt);
            // Only the first matching row is used, trimmed; with no match the result stays an
            // empty string.
            if(rs.next())
            {
                bRet=rs.getString(1).trim();
            }
            rs.close();
        }
        catch(Exception es)
        {
            Strmsg="Qu get op Pwd:"+es.getMessage();
            // With debugging on, the failing SQL text is appended to the shared error message.
            if(Debug==1)
                Strmsg += (" ErrQu: "+sSql);
            throw new ZXYWException("zxdb_access.getZXPwd(): "+Strmsg);
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
            }
            catch(Exception e)
            {
                rs=null;
            }
            try
            {
                if(stmt!=null)
                    stmt.close();
            }
            catch(Exception e){}
            try
            {
                // A failure to release the connection is itself thrown as ZXYWException, which
                // replaces any exception already leaving the try block.
                if(conn!=null) dbfree(conn,smpconnstr);
            }
            catch(Exception e)
            {
                Strmsg="Conn DB Err: "+e.getMessage();
                throw new ZXYWException("zxdb_access.getDEVSmp(): "+Strmsg);
            }
        }
        return bRet;
    }

    /**
     * 根据卡号获取scpid
     */
    public String getScpid(String usernumber)throws ZXYWException
    {
        String tmp="";
        try{
            tmp = super.getScpid(getServiceKey(),usernumber);
        }
        catch(Exception e){
            System.err.println(e.getMessage());
            throw new ZXYWException(e.getMessage());
        }
        // A null or empty match becomes an exception that names the number, so callers only
        // receive a non-empty id.
        if (tmp!=null && !tmp.equals(""))
            return tmp;
        else
            throw new ZXYWException("No card prefix are matched to "+usernumber);
    }

    /* 根据错误码获得错误描述 */
    public String getStrmsg(int ierrors)
    {
        String sRet = "";
        // Code 1 has fixed text. Codes above 1000 ignore the code and convert the last stored
        // Strmsg, so getStrmsg(1001) and getStrmsg(5000) return the same text. All other codes are
        // looked up by the superclass.
        if (ierrors == 1)
            sRet = "Action failed.";
        else if(ierrors > 1000)
        {
            sRet = super.turnoutstr(Strmsg);
        }
        else
            sRet = super.getStrmsg(ierrors,0);
        return sRet;
    }

    public static String getSysTime() throws ZXYWException {

        try{
            // Builds a new formatter on each call and yields a 19-character local timestamp in
            // yyyy-MM-dd HH:mm:ss form.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currTime = formatter.format(new Date());
            return currTime;

        }
        catch(Exception e){
            throw new ZXYWException("System time cannot acquired.");
        }
    }

    public int getDebug()
    {
        return zxdb_access.Debug;
    }
}
