package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.sapi.log.LogService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Purview extends zxdb_access
{
	boolean log2FilePermitted;
	String DBsmp02 = "";                            //数据表名称的缺省值
	private String SERVICEKEY = "all";
	private String clientIp = "";
    public boolean grp_rightsmod(HashMap oldvar)
    {
		boolean bIsOK = false;
		String OpSerkey = (String) oldvar.get("SERVICEKEY");
		String Operid = (String) oldvar.get("SESSIONOPERID");
		HttpServletRequest req = (HttpServletRequest) oldvar.get("REQUEST");
		HashMap fm = new HashMap();
		String sSerkey 	 = "";
	    String sOpergrpid = "";
        String sRgstr   = "";          //功能点字符串
        String Client    = ""; //客户端IP地址
        String roleName  = "";
        Vector vTmp = new Vector();
		//解析提交的管理系统、功能组、功能点等ID

        try
        {
	        sSerkey = req.getParameter("servicekey").trim();
	        sOpergrpid = req.getParameter("roleID").trim();
	        if (log2FilePermitted){
	        	opergrpinf(sSerkey,sOpergrpid);
	        	roleName=this.getGrpscript();
	        }
	        sRgstr = req.getParameter("rgstr").trim();
	
	        StringTokenizer stTmp = new StringTokenizer(sRgstr,"|");
	        while (stTmp.hasMoreTokens()) {
	        	vTmp.addElement(stTmp.nextToken());
	        }
	
	        Client = req.getRemoteAddr();
	        if (sSerkey.equals("")){
	            throw new Exception(I18n.getInstance().getMessage("purview.managesysrequired"));//请选择管理系统
	        }
	        if (sOpergrpid.equals("")){
	            throw new Exception(I18n.getInstance().getMessage("purview.rightrequired"));//请选择权限
	        }
        }
        catch (Exception Ee){
            this.errorCode=813;
            System.err.println("Input data error8:" + Ee.getMessage());
            return false;
        }

        Connection conn = null;
        Statement mystmt = null;
        ResultSet result = null;
        try
        {
	        //以下数据库操作先删除相应功能组，然后才插入相应功能组记录
	        String sTmp1="";
	        String sFGrp1="";
	        String sFunc1="";
	        StringBuffer buf=new StringBuffer();
	        buf.append(" delete from ").append(this.DBsmp02).append("oper_grpdef where opergrpid=");
	        buf.append(sOpergrpid);
	        buf.append(" and servicekey='").append(sSerkey).append("'");
	        deleteFuncgrpAndFunc(buf.toString());
	        System.out.println(buf.toString());
	        for (int i=0; i<vTmp.size(); i++)
	        {
	        	StringBuffer buf1=new StringBuffer();
	            sTmp1 = vTmp.get(i).toString();
	            int iTmp1 = sTmp1.indexOf("_");
	            sFGrp1 = sTmp1.substring(0,iTmp1);
	            sFunc1 = sTmp1.substring(iTmp1 + 1);
	            buf1.append(" insert into ").append(this.DBsmp02).append("oper_grpdef values(");
	            buf1.append(sOpergrpid).append(",").append(sFGrp1).append(",").append(sFunc1); 
	            buf1.append(",'").append(sSerkey).append("') ");             
	            if (Debug==1)
	                System.out.println(buf1.toString());
	            deleteFuncgrpAndFunc(buf1.toString());
	        }
	        return true;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            return false;
        }
    }
    
    private void deleteFuncgrpAndFunc(String sql) throws Exception
    {
    	Connection conn = null;
        Statement mystmt = null;
    	try
        {
            if (this.Debug==9)
                System.out.println(sql);

            conn = super.dbconn(this.smpconnstr);
            mystmt = super.getstmt(conn);
            super.executeUpdate(sql,mystmt);            
            if (mystmt != null)
                mystmt.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
    	{
	        try
	        {
	            if (mystmt != null)
	            	mystmt.close();
	        }
	        catch (Exception e)
	        {
	        	mystmt = null;
	        }
	
	        try
	        {
	            if (conn != null)
	            	super.dbfree(conn, this.smpconnstr);
	        }
	        catch (Exception e)
	        {
	        	this.errorCode = 703;
	        }	        
    	}    	
    }
    

    public Vector oper_grpdef(String Opergrpid, String sSerkey)
    {
        Vector vRet = new Vector();
        Connection conn = null;
        Statement mystmt = null;
        ResultSet result = null;
        try
        {
            conn = super.dbconn(this.smpconnstr);
            mystmt = super.getstmt(conn);
            String sSql  = "select funcgrpid,funcid from " + this.DBsmp02
                           + "oper_grpdef where servicekey='" + sSerkey + "' and opergrpid="
                           + Opergrpid + " order by funcgrpid";
            result = super.executeQuery(sSql,mystmt);
            while (result.next()) {
            	vRet.addElement(result.getString(1).trim());
            	vRet.addElement(result.getString(2).trim());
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

            if (mystmt != null)
                mystmt.close();
        }
        catch (Exception ex)
        {
            this.errorCode = 703;
            System.err.println("right.oper_grpdef(): " + ex.getMessage());
            vRet.clear();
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
	            if (mystmt != null)
	            	mystmt.close();
	        }
	        catch (Exception e)
	        {
	        	mystmt = null;
	        }
	
	        try
	        {
	            if (conn != null)
	            	super.dbfree(conn, this.smpconnstr);
	        }
	        catch (Exception e)
	        {
	        	this.errorCode = 703;
	        }
    	} 
        return vRet;
    }

    public int oper_grpdefrows()
    {
        int listrows = 2;
        return listrows;
    }
    
    public boolean roleInf(String sSerkey, String sOpergrpid)
    {
        boolean bIsOK = false;
        Connection conn = null;
        Statement mystmt = null;
        ResultSet result = null;
        try
        {
            conn = super.dbconn(this.smpconnstr);
            mystmt = super.getstmt(conn);
            String sSql  = "select grpscript,creatorid from " + this.DBsmp02 + "oper_grpscript2 where servicekey='"
                           + sSerkey + "' and opergrpid=" + sOpergrpid;
            if (Debug==1)
            {
                System.out.println(sSql);
            }

            result = super.executeQuery(sSql,mystmt);
            if (result.next())
            {
                this.setGrpscript(super.turnoutstr(result.getString(1)));
                this.setCreatorid(result.getInt(2));
                bIsOK = true;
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

            if (mystmt != null)
                mystmt.close();
        }
        catch (Exception ex)
        {
            this.errorCode = 702;
            System.err.println("right.opergrpinf(): " + ex.getMessage());
        }
        finally
    	{
	        try {
	            if (result != null)
	            	result.close();
	        }
	        catch (Exception e)
	        {
	        	result = null;
	        }
	
	        try
	        {
	            if (mystmt != null)
	            	mystmt.close();
	        }
	        catch (Exception e)
	        {
	        	mystmt = null;
	        }
	
	        try
	        {
	            if (conn != null)
	            	super.dbfree(conn, this.smpconnstr);
	        }
	        catch (Exception e)
	        {
	        	this.errorCode = 703;
	        }
        }
        return bIsOK;
    }
    
    public boolean opergrpinf(String sSerkey, String sOpergrpid)
    {
        boolean bIsOK = false;
        Connection conn = null;
        Statement mystmt = null;
        ResultSet result = null;
        try
        {
            conn = super.dbconn(this.smpconnstr);
            mystmt = super.getstmt(conn);
            String sSql  = "select grpscript,creatorid from " + this.DBsmp02 + "oper_grpscript2 where servicekey='"
                           + sSerkey + "' and opergrpid=" + sOpergrpid;
            if (Debug==1)
            {
                System.out.println(sSql);
            }

            result = super.executeQuery(sSql,mystmt);
            if (result.next())
            {
                this.setGrpscript(super.turnoutstr(result.getString(1)));
                this.setCreatorid(result.getInt(2));
                bIsOK = true;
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

            if (mystmt != null)
                mystmt.close();
        }
        catch (Exception ex)
        {
            this.errorCode = 702;
            System.err.println("right.opergrpinf(): " + ex.getMessage());
        }
        finally
    	{
	        try {
	            if (result != null)
	            	result.close();
	        }
	        catch (Exception e)
	        {
	        	result = null;
	        }
	
	        try
	        {
	            if (mystmt != null)
	            	mystmt.close();
	        }
	        catch (Exception e)
	        {
	        	mystmt = null;
	        }
	
	        try
	        {
	            if (conn != null)
	            	super.dbfree(conn, this.smpconnstr);
	        }
	        catch (Exception e)
	        {
	        	this.errorCode = 703;
	        }
        }
        return bIsOK;
    }

    /**
     *更改操作用户的口令
     * operpwd --新口令
     * operid --操作用户ID
     * opername --操作用户名称
     */

    public void updateOperPass(HashMap map) throws ZXYWException
    {
        Connection conn = null;
        Statement stmt = null;
        String sql = "";
        String operName ="";
        String operResult="1";
        try
        {
            conn = super.dbconn(this.smpconnstr);
            stmt = super.getstmt(conn);
            encrypt DB = new encrypt();

            //更新操作信息记录
            String operID = (String) map.get("OPERID");
            operName = (String) map.get("OPERNAME");
            sql = "update " + this.DBsmp02 + "oper_information2 set ";
            sql = sql + " operpwd = '" + DB.VarLenEncrypt(clearPwd((String)map.get("OPERPWD")) + "11",30) + "', pwdchangedate = '" + this.nowString() + "'";
            sql = sql + " where operid = " + operID;
            if (Debug == 1)
            {
                System.out.println("Purview.updateOper:" + sql);
            }
            if (super.executeUpdate(sql, stmt) < 0)
            {
                throw new ZXYWException(I18n.getInstance().getMessage("purview.changesppwderror"));//更改sp用户口令失败
            }
            stmt.close();

        }
        catch (Exception e)
        {
        	operResult="0";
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
                    super.dbfree(conn, this.smpconnstr);
                }
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            if (log2FilePermitted){
	            LogService ls = LogImpl.getInstance(this.SERVICEKEY);
	            StringBuffer secBuf = new StringBuffer();
	    		secBuf.append(I18n.getInstance().getMessage("purview.changesppwd"));//更改sp用户口令
	            ls.insertDefaultSecuLogToFile(this.SERVICEKEY, operName, clientIp , operResult, "15", secBuf.toString());
            }
        }
    }
    
    public void editOperPassword(HashMap request) throws ZXYWException
    {
        try
        {
        	String oldpass = (String)request.get("oldpass");
        	String opername = (String)request.get("opername");
        	if (oldpass==null)
        	{
        		throw new ZXYWException(I18n.getInstance().getMessage("purview.oldpwdrequired"));//请输入原口令
        	}
        	
        	String newpass = (String)request.get("newpass");
        	if (newpass==null)
        	{
        		throw new ZXYWException(I18n.getInstance().getMessage("purview.newpwdrequired"));//请输入新口令
        	}

        	if (Debug>0) System.out.println("newpass:***");
        	String operID = (String)request.get("operid");
        	if (operID==null)
        	{
        		throw new ZXYWException(I18n.getInstance().getMessage("purview.changepwdpermissiondenied"));//无权修改口令
        	}
        	
        	HashMap map = new HashMap();
        	map = this.getOperInformation(operID);

            if (Debug>0) System.out.println("oldpass***");
            String truepass = (String)map.get("OPERPWD");
            if (Debug>0) System.out.println("truepass***");
            if (truepass.compareTo(oldpass)!=0)
            {
            	throw new ZXYWException(I18n.getInstance().getMessage("purview.originalpwderror"));//原口令错误
            }
            
            HashMap map2 = new HashMap();
            map2.put("OPERPWD",newpass);
            if (Debug>0) System.out.println("operpwd:***,operID:"+operID+",opername:"+opername);
            map2.put("OPERID",operID);
            map2.put("OPERNAME",opername);
            this.updateOperPass(map2);
        }
        catch (ZXYWException e)
        {
            throw new ZXYWException(e.getMessage());
        }

    }

    public ArrayList getallocatedRoles(String sSerkey, String sOperid) throws ZXYWException
    {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ArrayList vRet = new ArrayList();
        String sSql ="";
        try
        {
            myconn = super.dbconn(this.smpconnstr);
            mystmt = super.getstmt(myconn);
            sSql  = "select distinct a.opergrpid,a.grpscript," +
            		"a.creatorid, a.grpdetail,d.description from "
                           + this.DBsmp02 + "oper_grpscript2 a, "+ this.DBsmp02 + "oper_rights2 b, "
                           + this.DBsmp02 + "oper_virtual_grpdef c,"+ this.DBsmp02 + "zxin_servicekey d "
                           + "where a.opergrpid=c.opergrpid and c.v_opergrpid = b.opergrpid and b.operid="
                           + sOperid + " and a.servicekey='" + sSerkey + "'"
                           + " and c.servicekey=a.servicekey and a.servicekey =d.servicekey";
            if (Debug>0) System.out.println(sSql);
            result = super.executeQuery(sSql,mystmt);
            while (result.next()) {
                HashMap map = new HashMap();
                map.put("OPERGRPID",result.getString(1).trim());
                map.put("GRPSCRIPT",super.turnoutstr(result.getString(2).trim()));               
                map.put("CREATORID",result.getString(3).trim());
                map.put("GRPDETAIL",result.getString(4).trim());
                map.put("DESCRIPTION",result.getString(5).trim());
            	vRet.add(map);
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

            mystmt.close();
        }
        catch (Exception ex)
        {
            this.errorCode = 703;
            vRet.clear();
            Strmsg = ex.getMessage();
            if (Debug == 1)
            {
                this.Strmsg += " Err SQL:" + sSql;
            }

			throw new ZXYWException("right.getallocatedRoles(): " + this.Strmsg);//权限信息检索错误:
        }
        finally {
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
	            if (mystmt != null)
	            	mystmt.close();
	        }
	        catch (Exception e)
	        {
	        	mystmt = null;
	        }
	
	        try
	        {
	            if (myconn != null)
	            	super.dbfree(myconn, smpconnstr);
	        }
	        catch (Exception e)
	        {
	            this.errorCode = 701;
	            Strmsg = "Conn DB Err: " + e.getMessage();

				throw new ZXYWException("getallocatedRoles(): " + this.Strmsg);//连接数据库错误:
	        }
        }
        return vRet;
    }
    
}
