package com.talletia.zxywpub;
import com.talletia.purviewext.StringUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Purview extends zxdb_access {

    static int logType = 0;
    protected String DBMacro04 = "";
    protected String DBMacro05 = "";
    private String SER_LOG_TABLE = "oper_log";
    String DBsmp02 = "";
    String DBzxin02 = "";
    private String SERVICEKEY = "all";

    public ArrayList getOperType(HashMap hash) throws ZXYWException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        int iMon = 3;
        int iRelMon = iMon;
        String sql = "";
        try{
            String sOperFlag =  hash.get("operflag")==null?"0": (String)hash.get("operflag");
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            HashMap  map = new HashMap();
            ArrayList list = new ArrayList();
            StringBuffer buff = new StringBuffer();
            buff.append("select opertype,opertypename,para1name,para2name,para3name,para4name,para5name,para6name ");
            if( logType == 0)
            {
                buff.append(" from " + DBzxin02 + "oper_" + SERVICEKEY + "_opertype where ( opertype>=" 
                                    + Integer.parseInt(sOperFlag)*1000);
            }
            else
            {
                 buff.append(" from " + DBzxin02 + "oper_paratype where (servicekey='"+SERVICEKEY+"' and opertype>=" 
                                    + Integer.parseInt(sOperFlag)*1000);
            }
            buff.append(" and opertype<" + (Integer.parseInt(sOperFlag)+1)*1000 +") or (servicekey='"+SERVICEKEY+"' and opertype>10000 and opertype<10012)" );
           
            sql = buff.toString();
            if (Debug > 0) System.out.println("Purview.getOperType:" + sql);
            result = super.executeQuery(sql, stmt);
            while (result.next()) {
                map =  new HashMap();
                map.put("opertype",result.getInt(1) + "");
                map.put("opertypename",super.turnoutstr(result.getString(2)==null?"":(result.getString(2).trim())));
                map.put("para1name",super.turnoutstr(result.getString(3)==null?"":(result.getString(3).trim())));
                map.put("para2name",super.turnoutstr(result.getString(4)==null?"":(result.getString(4).trim())));
                map.put("para3name",super.turnoutstr(result.getString(5)==null?"":(result.getString(5).trim())));
                map.put("para4name",super.turnoutstr(result.getString(6)==null?"":(result.getString(6).trim())));
                map.put("para5name",super.turnoutstr(result.getString(7)==null?"":(result.getString(7).trim())));
                map.put("para6name",super.turnoutstr(result.getString(8)==null?"":(result.getString(8).trim())));
                list.add(map);
            }
            try { if (result != null) result.close(); } catch (Exception ex) { result = null; }
            return list;
        } catch (Exception ex) {
            throw new ZXYWException(ex.getMessage());
        } finally {
            try { if (result != null) result.close(); } catch (Exception ex) { result = null; }
            try { if (stmt != null) stmt.close(); } catch (Exception ex) { stmt = null; }
            try { if (conn != null) super.dbfree(conn,smpconnstr); } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    public HashMap getOperTypePara( int opertype) throws ZXYWException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        int iMon = 3;
        int iRelMon = iMon;
        String sql = "";
        try{
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            HashMap  map = new HashMap();
            ArrayList list = new ArrayList();
            StringBuffer buff = new StringBuffer();
            buff.append("select opertype,opertypename,para1name,para2name,para3name,para4name,para5name,para6name ");
            if( logType == 0)
            {
                buff.append(" from " + DBzxin02 + "oper_" + SERVICEKEY + "_opertype where opertype=" + opertype);
            }
            else
            {
                 buff.append(" from " + DBzxin02 + "oper_paratype where servicekey='"+SERVICEKEY+"' and opertype=" 
                                    + opertype);
            }
           
            sql = buff.toString();
            if (Debug > 0) System.out.println("Purview.getOperType:" + sql);
            result = super.executeQuery(sql, stmt);
            if ( result.next()) {
                map.put("para1name",super.turnoutstr(result.getString(3)==null?"":(result.getString(3).trim())));
                map.put("para2name",super.turnoutstr(result.getString(4)==null?"":(result.getString(4).trim())));
                map.put("para3name",super.turnoutstr(result.getString(5)==null?"":(result.getString(5).trim())));
                map.put("para4name",super.turnoutstr(result.getString(6)==null?"":(result.getString(6).trim())));
                map.put("para5name",super.turnoutstr(result.getString(7)==null?"":(result.getString(7).trim())));
                map.put("para6name",super.turnoutstr(result.getString(8)==null?"":(result.getString(8).trim())));
            }
            try { if (result != null) result.close(); } catch (Exception ex) { result = null; }
            if (stmt != null) stmt.close();
            return map;
        } catch (Exception ex) {
            throw new ZXYWException(ex.getMessage());
        } finally {
            try { if (result != null) result.close(); } catch (Exception ex) { result = null; }
            try { if (stmt != null) stmt.close(); } catch (Exception ex) { stmt = null; }
            try { if (conn != null) super.dbfree(conn,smpconnstr); } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    public ArrayList getOperLog( String operID ,String serviceKey, String startTime, String endTime)
        throws ZXYWException {
            try {
                HashMap map      = new HashMap();
                map.put("operator",  operID);
                map.put("starttime", startTime);
                map.put("endtime",   endTime);
                map.put("SERVICEKEY",serviceKey);
                return getOperLog(map);
            }
            catch (ZXYWException e) {
                throw e;
            }
    }

    public ArrayList getOperLog(HashMap hash) throws ZXYWException {
           
           Connection conn = null;
           PreparedStatement stmt = null;
           ResultSet result = null;
           int iMon = 3;
           int iRelMon = iMon;
           String sql = "";
        try{
            String operID = (String)hash.get("operator");
            String sStartTime = (String)hash.get("starttime");
            String sEndTime = (String)hash.get("endtime");
            String sOperType = (String)hash.get("opertype");
            if(!StringUtil.isEmpty((String)hash.get("SERVICEKEY")))
            {
                setServiceKey((String)hash.get("SERVICEKEY"));
            }
            if (logType == 0 && !isTableNamePart(SERVICEKEY)) {
                throw new ZXYWException("Invalid service key: " + SERVICEKEY);
            }
            conn = super.dbconn(smpconnstr);
            HashMap  map = new HashMap();
            ArrayList list = new ArrayList();
            ArrayList params = new ArrayList();
            java.util.Date today1    = new java.util.Date();
            java.sql.Date   today   = new java.sql.Date( today1.getYear(),today1.getMonth(),today1.getDate() );
            int nowyear    = today.getYear();
            int nowmon     = today.getMonth()+1;
            java.sql.Date startdate = null;
            java.sql.Date enddate   = null;
            int startyear  = 0;
            int startmon   = 0;
            int startd     = 0;
            int endyear    = 0;
            int endmon     = 0;
            int endd       = 0;
    
            if (!sStartTime.equals("")) {
                String str1 = sStartTime.replace('.','-');
                startdate = java.sql.Date.valueOf(str1);
                String str2 = sEndTime.replace('.','-');
                enddate = java.sql.Date.valueOf(str2);
    
                if (enddate.before(startdate)) {
                    throw new ZXYWException(I18n.getInstance().getMessage("purview.starttimetoolate"));
                }
                if (startdate.after( today )) {
                    throw new ZXYWException(I18n.getInstance().getMessage("purview.startimeerror"));
                }
                if (enddate.after( today )) {
                    enddate = today;
                }
                startyear  = startdate.getYear();
                startmon   = startdate.getMonth()+1;
                startd     = startdate.getDate();
                endyear    = enddate.getYear();
                endmon     = enddate.getMonth()+1;
                endd       = enddate.getDate();
                if (iRelMon != 0) {
                    if ((startyear*12+startmon + iMon - (nowyear*12+nowmon)) - 1 < 0) {
                        startmon = (nowmon-2);
                        if (startmon <= 0) {
                            startyear = nowyear-1;
                            startmon = startmon + 12;
                        }
                    }
                }
            }
            else {
                endyear = nowyear;
                endmon = nowmon;
                startmon = nowmon - iMon + 1;
                startyear = nowyear;
                if (iRelMon != 0) {
                    if (startmon <= 0) {
                        startmon = startmon + 12;
                        startyear = nowyear - 1;
                    }
                }
            }
            String sTmp = ("");
            if ( (sOperType!=null) && !sOperType.equals("")) {
                sTmp = " and a.opertype=?";
            }
            boolean flag = true;
            StringBuffer buff = new StringBuffer();
            int j = 0;
            // one select per monthly log table, joined with union all
            while ( flag ) {
                buff.append("select a.operid, a.opername, a.opertime,b.opertypename,a.result");
                buff.append("," + DBMacro04 + "a.para1" + DBMacro05);
                buff.append("," + DBMacro04 + "a.para2" + DBMacro05);
                buff.append("," + DBMacro04 + "a.para3" + DBMacro05);
                buff.append("," + DBMacro04 + "a.para4" + DBMacro05);
                buff.append("," + DBMacro04 + "a.para5" + DBMacro05);
                buff.append("," + DBMacro04 + "a.para6" + DBMacro05);
                buff.append("," + DBMacro04 + "a.description" + DBMacro05);
                if(logType == 0)
                {
                    buff.append(" from " + DBzxin02 + SER_LOG_TABLE
                                    + dspstrfmt(String.valueOf(startmon), 2) + " a, ");
                    buff.append(DBzxin02 + "oper_"+SERVICEKEY+"_opertype b  where");
                    if("-1".equals(operID) )
                    {
                        buff.append(" 1=1 ");
                    }else
                    {
                        buff.append(" a.operid=?"); params.add(operID);
                    }
                }
                else
                {
                     buff.append(" from " + DBzxin02 + SER_LOG_TABLE
                                    + dspstrfmt(String.valueOf(startmon), 2) + " a, ");
                    buff.append(DBzxin02 + "oper_paratype b  where a.servicekey = b.servicekey and a.servicekey=?");
                    params.add(SERVICEKEY);
                     if(!"-1".equals(operID) )
                    {
                        buff.append(" and  a.operid=?"); params.add(operID);
                    }
                   
                }
                buff.append(sTmp);
                if (sTmp.length() > 0) {
                    params.add(sOperType);
                }
                buff.append(" and a.opertype=b.opertype ");
                if (startd>0 &&  j==0) {
                     buff. append(" and a.opertime >=?");
                     params.add(sStartTime);
                }
                if (startd>0 &&  (startmon==endmon && startyear==endyear)) {
                     buff.append(" and a.opertime <=?" );
                     params.add(sEndTime + " 23:59:59");
                }
    
                j++;
                if ( (j == iMon) || (startmon == endmon && startyear == endyear)) {
                    buff.append(  " order by opertime desc " );
                    flag = false;
                    break;
                }
                startmon++;
                if (startmon > 12) {
                    startmon = startmon - 12;
                    startyear++;
                }
                buff.append(" union all ");
            }
            sql = buff.toString();
            if (Debug > 0) System.out.println("Purview.getOperLog:" + sql);
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, (String) params.get(i));
            }
            result = stmt.executeQuery();
            while (result.next()) {
                map =  new HashMap();
                map.put("operid",result.getInt(1) + "");
                map.put("opername",super.turnoutstr(result.getString(2).trim()));
                map.put("opertime",super.turnoutstr(result.getString(3).trim()));
                map.put("opertypename",super.turnoutstr(result.getString(4).trim()));
                int iRes = result.getInt(5);
                String sRes = "";
                if(iRes == 1)
                    sRes = I18n.getInstance().getMessage("purview.success");
                else if(iRes == 0)
                    sRes = I18n.getInstance().getMessage("purview.failure");
                else
                     sRes = I18n.getInstance().getMessage("purview.unknown");
               
                map.put("result",sRes );
                map.put("para1",super.turnoutstr(result.getString(6).trim()));
                map.put("para2",super.turnoutstr(result.getString(7).trim()));
                map.put("para3",super.turnoutstr(result.getString(8).trim()));
                map.put("para4",super.turnoutstr(result.getString(9).trim()));
                map.put("para5",super.turnoutstr(result.getString(10).trim()));
                map.put("para6",super.turnoutstr(result.getString(11).trim()));
                map.put("desc",super.turnoutstr(result.getString(12).trim()));
                list.add(map);
            }
            try { if (result != null) result.close(); } catch (Exception ex) { result = null; }
            return list;
        } catch (Exception e) {
            throw new ZXYWException(e.getMessage());
        } finally {
            try { if (result != null) result.close(); } catch (Exception ex) { result = null; }
            try { if (stmt != null) stmt.close(); } catch (Exception ex) { stmt = null; }
            try { if (conn != null) super.dbfree(conn,smpconnstr); } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
    
    public int getMinLogYear(String serviceKey) throws ZXYWException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        String sql = "";
        int ret = 0;      
        try
        {   
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            sql = "select min(substr(opertime,0,4)) from " + DBzxin02 + "oper_"+serviceKey+"_log";     
            if (!isTableNamePart(serviceKey)) {
                throw new ZXYWException("Invalid service key: " + serviceKey);
            }
            result = super.executeQuery(sql, stmt);
            if (result.next() && result.getString(1) != null)
            {
                ret = Integer.parseInt(result.getString(1));
            }
            else
            { //如果日志表中没有记录，那么显示最小年份为当前年份
                ret = Integer.parseInt(getDBDate().substring(0, 4));
            }
            try
            {
                if (result != null) result.close();
            } catch (Exception ex)
            {
                result = null;
            }
            return ret;
        } catch (Exception ex)
        {
            throw new ZXYWException(ex.getMessage());
        } finally
        {
            try
            {
                if (result != null) result.close();
            } catch (Exception ex)
            {
                result = null;
            }
            try
            {
                if (stmt != null) stmt.close();
            } catch (Exception ex)
            {
                stmt = null;
            }
            try
            {
                if (conn != null) super.dbfree(conn, smpconnstr);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public String getDBDate() throws ZXYWException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        String sql = "";
        String str = "";
        try {
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            if (Ver_DB == 1)
                sql = "select convert(varchar,getdate(),102) + ' ' + convert(varchar,getdate(),108)";
            else
                if (Ver_DB == 2)
                    sql = "select to_char(sysdate,'YYYY.MM.DD HH24:MI:SS') from dual";
            result = super.executeQuery(sql, stmt);
            if (result.next()) {
                str = result.getString(1);
            }
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                result = null;
            }
           
            if (str.length() <= 0) {
                throw new ZXYWException("Network error.");
            }
            return str;
        } catch (Exception e) {
            throw new ZXYWException(e.getMessage());
        }finally{
            try {
                if (result != null) result.close();
            } catch (Exception ex) {
                result = null;
            }
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ex) {
                stmt = null;
            }
            try {
                if (conn != null) super.dbfree(conn, smpconnstr);
            } catch (Exception ex) {
                throw new ZXYWException(ex.getMessage() + "\r\nNetwork error.");
            }
        }
    }

    public Vector oper_funcgrpqry(String sSerkey) {
        return oper_funcgrpqry(sSerkey,"");
    }
    public Vector oper_funcgrpqry(String sSerkey,String serflag) {
        // 取一个业务的所有功能组，返回列: 功能组号、功能组描述，2个字段。
        // 注意:返回的字符串一共:2*n项
        Vector bRet = new Vector();
        Connection conn = null;
        PreparedStatement mystmt = null;
        ResultSet result = null;
        try {
            conn = super.dbconn(smpconnstr);
            String sSql =
                "select funcgrpid,fdescription from " + DBsmp02 +
                "oper_funcgrp2 where servicekey=?";
            if(!"".equals(serflag))
                sSql+=" and serflag = ?";
            mystmt = conn.prepareStatement(sSql);
            mystmt.setString(1, sSerkey);
            if(!"".equals(serflag))
                mystmt.setString(2, serflag);
            result = mystmt.executeQuery();
            while (result.next()) {
                bRet.addElement(result.getString(1).trim());
                bRet.addElement(super.turnoutstr(result.getString(2).trim()));
            }
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                result = null;
            }
           
        } catch (Exception ex) {
            errorCode = 703;
            System.err.println("right.oper_funcgrpqry(): " + ex.getMessage());
            bRet.clear();
        } finally {
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                result = null;
            }
            try {
                if (mystmt != null)  mystmt.close();
            } catch (Exception ex) {
                mystmt = null;
            }
            try {
                if (conn != null)
                    super.dbfree(conn,smpconnstr);
            } catch (Exception ex) {
                errorCode = 703;
            }
        }
        return bRet;
    }
   
    public int oper_funcgrpqryrows() {
        int listrows = 2;
        return listrows;
    }
   
    public int oper_functionqryrows() {
        int listrows = 3;
        return listrows;
    }

    private static boolean isTableNamePart(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') return false;
        }
        return true;
    }

    public Vector oper_functionqry(String sSerkey, String sFuncgrpid) {
        Vector bRet = new Vector();
        Connection conn = null;
        PreparedStatement mystmt = null;
        ResultSet result = null;
        try {
            conn = super.dbconn(smpconnstr);
            String sSql = "select funcid,funcdescription from " + DBsmp02
                            + "oper_function where servicekey=?"
                            + " and funcgrpid=?";
            mystmt = conn.prepareStatement(sSql);
            mystmt.setString(1, sSerkey);
            mystmt.setString(2, sFuncgrpid);
            result = mystmt.executeQuery();
            while (result.next()) {
                bRet.addElement(sFuncgrpid);
                bRet.addElement(result.getString(1).trim());
                bRet.addElement(super.turnoutstr(result.getString(2).trim()));
            }
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                result = null;
            }
            if (mystmt != null) mystmt.close();
        } catch (Exception ex) {
            errorCode = 703;
            System.err.println("right.oper_functionqry(" + "--" + "): "
                            + ex.getMessage());
            bRet.clear();
        } finally {
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                result = null;
            }
            try {
                if (mystmt != null)  mystmt.close();
            } catch (Exception ex) {
                mystmt = null;
            }
            try {
                if (conn != null)
                    super.dbfree(conn,smpconnstr);
            } catch (Exception ex) {
                errorCode = 703;
            }
        }
        return bRet;
    }
    
}
