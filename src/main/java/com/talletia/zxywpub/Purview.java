package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.notify.NotifyImpl;
import com.talletia.omm.ConfigImpl;
import com.talletia.ommpwebservice.client.AddAppUserRsp;
import com.talletia.ommpwebservice.client.DeleteAppUserRsp;
import com.talletia.ommpwebservice.client.UpdateAppUserRsp;
import com.talletia.purviewext.PwdRule;
import com.talletia.purviewext.StringUtil;
import com.talletia.sapi.log.LogService;
import com.talletia.sapi.notify.NotifyService;
import com.talletia.sapi.omm.ConfigService;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Purview
	extends zxdb_access
{
    static int	logType	= 0;
	int Creatorid = 0;
	int Operid = 0;
	String Opername = "";
	String Operpwd = "";
	String Operdescription = "";
	String Operallname = "";
	int Operstatus = 0;
	int Nextupdpwd = 1;
	int Pwdneverupd = 0;
	int Pwdmustchange = 0;
	String Pwdchangedate = "";
	String Usedate = "";
	int Maxnousedays = 0;
	int Maxwrglog = 0;
	int Wrglogined = 0;
	String Workday = "";
	String Begintime = "";
	String Endtime = "";
	int Loginstatus = 0;
	String Hostname = "";
	String Changetime = "";
	int Allowflag = 0;
	String Grpscript = "";
	boolean log2FilePermitted;
	
	protected String DBMacro04 = "";
	protected String DBMacro05 = "";
	protected String DBMacro06 = "";
	protected String DBMacro07 = "";
	protected String DBMacro08 = "";
	protected String DBMacro09 = "";
    protected String DBMacro11 = "";
    protected String DBMacro12 = "";
    private  String SER_LOG_TABLE ="oper_log";
    int dbusertype = 0; //数据库用户类别(0--zxin, 1--zxin_ump)
    String DBsmp02 = "";
    String DBzxin02 = "";
    private String SERVICEKEY = "all";
    private String clientIp="";
    private String ALL = "all";
    
     private OMMPWebservice ommpWebService = new OMMPWebservice();

    public Purview(String sk)
	{
		this();
		this.setServiceKey(sk);
	}

	public Purview()                         
	{
        if ( Ver_DB == 1)
        {
            DBMacro04 = "isnull(";
            DBMacro05 = ",' ')";
            DBMacro07 = "+";
            DBMacro08 = "convert(varchar,";
            DBMacro09 = ")";
            DBMacro11 = "+";
            DBMacro12 = "convert(varchar, ";
        }
        else if ( Ver_DB == 2)
        {
            DBMacro04 = "nvl(";
            DBMacro05 = ",' ')";
            DBMacro07 = "||";
            DBMacro08 = "to_char(";
            DBMacro09 = ")";
            DBMacro11 = "||";
            DBMacro12 = "TO_CHAR(";
        }

        //adjust db user
        if (getDBUserType() == 0)
        {
            DBsmp02 = "zxinsys." + DBMacro01;
            DBzxin02 = "zxin." + DBMacro01;
        }
        else
        {
            DBsmp02 = "zxinsys_ump." + DBMacro01;
            DBzxin02 = "zxin_ump." + DBMacro01;
        }
        //获取参数信息
        SERVICEKEY = getServiceKey();
        DBMacro06 = ",-1)";
        
        getLogType();
        this.setServiceKey(SERVICEKEY);
        
        //log2file switch
        log2FilePermitted = LogUtil.log2FilePermitted();
        
	}
	
	
	private  String  dspstrfmt (String  str,int dsplength)
    {
        String  sRet="";
        int ii = 0;
        int il = str.length();
        sRet = str;
        if ( il < dsplength )
        {
            int spaclength = dsplength - il;
            for( ii =0; ii < spaclength ; ii++)
                 sRet = "0" + sRet;
        }
        return sRet;
    }

	private int getDBUserType()
	{
	    try {
            Config c = new Config("");
            String v = c.getStringValue("/config/app/dbusertype", "0");
            System.out.println("value of dbusertype "+ v);
            dbusertype = Integer.parseInt(v);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        dbusertype = 0;
	    }
	    return dbusertype;
	}
	 /**
     * 从配置文件中获得参数serviceKey 的值
     */
    private String getServiceKey() {
        try {
            Config c = new Config("");
            SERVICEKEY = c.getStringValue("/config/app/servicekey", "all");
            System.out.println("value of servicekey "+ SERVICEKEY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return SERVICEKEY;
    }
	public int getOperID()
		throws ZXYWException
	{
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet result = null;
		int ret = 0;
		String connstr = "";
		try
		{
			String sql = "";

			if( Ver_DB ==1)
                sql = "exec " + DBsmp02 + "sp_getmaxvalue ?,?,?";
            else if (Ver_DB ==2)
				sql = "{call " + DBsmp02 + "sp_getmaxvalue(?,?,?)}";

			connstr = smpconnstr;
			conn = super.dbconn(connstr);

			stmt = super.getCallStmt(conn, sql);
			stmt.setString(1,"oper_information");
			stmt.setInt(2, 1);
			stmt.registerOutParameter(3, Types.INTEGER);			
            if( Ver_DB ==1)
            {
                result = stmt.executeQuery();
                if ( result.next()) 
                    ret = result.getInt(1);
            }
            else if ( Ver_DB ==2) 
            {
                result = stmt.executeQuery();
                ret = stmt.getInt(3);
            }

			if(ret == 0)
			{
				throw new ZXYWException(I18n.getInstance().getMessage("purview.getoperiderr"));
			}
		} 
		catch (ZXYWException e)
		{
			throw e;
		} 
		catch (SQLException e) 
		{
			System.out.println(e.getMessage());
			throw new ZXYWException(I18n.getInstance().getMessage("purview.exetaskerr"));
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				stmt = null;
			}
			try {
				if (result != null) {
					result.close();
					result = null;
				}
			} catch (Exception e) {
				result = null;
			}
			try {
				if (conn != null) {
					super.dbfree(conn, connstr);
					conn = null;
				}
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			}
		}
		return ret;
	}
	
    //查询所有角色权限跟操作员对应关系
    private ArrayList getChildOperatorsByRole(String roleID) 
        throws ZXYWException
    {
        ArrayList list = new ArrayList();
        try
        {
            Connection conn = null;
            PreparedStatement stmt = null;
            String sql = "";
            ResultSet result = null;
            try
            {
                conn = super.dbconn(smpconnstr);
                sql = "select a.operid from " + DBsmp02 + "oper_rights2  a," + DBsmp02+ "oper_virtual_grpdef b where a.opergrpid = b.v_opergrpid and b.opergrpid=?";
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, roleID);
                
                if (Debug == 1)
                    System.out.println(sql);
                
                result = stmt.executeQuery();
                while (result.next()) 
                    list.add(result.getString("operid"));
                
                try
                {
                    if (result != null) 
                    {
                        result.close();
                        result = null;
                    }
                } catch (Exception e) {
                    result = null;
                }
                if (stmt != null) 
                {
                    stmt.close();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                throw new ZXYWException(e.getMessage());
            }finally {
                    try {
                        if (result != null) {
                            result.close();
                            result = null;
                        }
                    } catch (Exception e) {
                        result = null;
                    }
                    try {
                        if (stmt != null) {
                            stmt.close();
                            stmt = null;
                        }
                    } catch (Exception e) {
                        stmt = null;
                    }
                    try {
                        if (conn != null) 
                        {
                            super.dbfree(conn, smpconnstr);
                            conn = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        } catch (ZXYWException e) {
            throw e;
        }
        return list;
    }
	
	//根据操作员组,直接操作员对应关系
	private ArrayList getChildOperatorsByGroup(String groupID) 
        throws ZXYWException
    {
        ArrayList list = new ArrayList();
        try
        {
            Connection conn = null;
            PreparedStatement stmt = null;
            String sql = "";
            ResultSet result = null;
            try
            {
                conn = super.dbconn(smpconnstr);
                sql = "select distinct operid from " + DBsmp02 + "oper_rights2 where opergrpid=?";
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, groupID);
                
                if (Debug == 1)
                    System.out.println(sql);
                
                result = stmt.executeQuery();
                while (result.next()) 
                    list.add(result.getString("operid"));
                
                try
                {
                    if (result != null) 
                    {
                        result.close();
                        result = null;
                    }
                } catch (Exception e) {
                    result = null;
                }
                if (stmt != null) 
                {
                    stmt.close();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                throw new ZXYWException(e.getMessage());
            }finally {
                    try {
                        if (result != null) {
                            result.close();
                            result = null;
                        }
                    } catch (Exception e) {
                        result = null;
                    }
                    try {
                        if (stmt != null) {
                            stmt.close();
                            stmt = null;
                        }
                    } catch (Exception e) {
                        stmt = null;
                    }
                    try {
                        if (conn != null) 
                        {
                            super.dbfree(conn, smpconnstr);
                            conn = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        } catch (ZXYWException e) {
            throw e;
        }
        return list;
        
    }
    //根据操作员ID列表找到所有子操作员
    private ArrayList getChildOperators(HashMap pmap) 
        throws ZXYWException
    {
        
        String operID = (String)pmap.get("OPERID");
        ArrayList list = new ArrayList();
        HashMap map = null;

		try
		{
            Connection conn = null;
            Statement stmt = null;
            PreparedStatement pstmt = null;
            String sql = "";
            ResultSet result = null;
            ResultSet result2 = null;
            ResultSet result3 = null;
            ResultSet result4 = null;
			try
			{
				conn = super.dbconn(smpconnstr);
				stmt = super.getstmt(conn);
                String creatorName = "";
                String creatorID = "";
                sql = "";
                sql = "select creatorid from " + DBsmp02 + "oper_information2 where operid = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, operID);
				result = pstmt.executeQuery();
        		if ( result.next() )
        			creatorID = result.getInt(1) + "";
        		
        		try
    			{
                	if (result != null)
                	{
                		result.close();
                		result = null;
                	}
                } catch(Exception e) {
                	result = null;
                }
        		
        		if (creatorID.length() > 0)
        		{
                    sql = "select " + DBMacro04 + "opername" + DBMacro05 + " from " + DBsmp02 + "oper_information2 where operid = " + creatorID;
                  	result2 = super.executeQuery(sql, stmt);
                	if ( result2.next())
        				creatorName = super.turnoutstr(result2.getString(1).trim());
                	
                	try
                	{
                    	if (result2 != null)
                    	{
                    		result2.close();
                    		result2 = null;
                    	}
                    } catch(Exception e) {
                    	result2 = null;
                    }
        		}
                sql = "select a.operid, " + DBMacro04 + "a.opername" + DBMacro05 + ", " +  DBMacro04 + "a.operallname" + DBMacro05+ ", " + DBMacro04 + "a.operdescription" + DBMacro05 +", a.operstatus, " + DBMacro04 + "a.changetime" + DBMacro05+", "
                                    + DBMacro04 + "a.hostname" + DBMacro05 + ", " + "b.serflag" + " from " + DBsmp02 + "" + "oper_information2"+ "  a ," + DBsmp02 + "oper_service b"+" where a.operid = b.operid and a.operid = ?";
                System.out.println(sql); 
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, operID);
				result3 = pstmt.executeQuery();
        		if ( result3.next())
        		{
        			map = new HashMap();
					map.put("OPERID", (result3.getInt(1) + ""));
                    map.put("OPERNAME", super.turnoutstr(result3.getString(2).trim()));
                    map.put("OPERALLNAME", super.turnoutstr(result3.getString(3).trim()));
                    map.put("OPERDESCRIPTION", super.turnoutstr(result3.getString(4).trim()));
                    map.put("OPERSTATUS", (result3.getInt(5) + ""));
                    map.put("CHANGETIME", super.turnoutstr(result3.getString(6).trim()));
                    map.put("HOSTNAME", super.turnoutstr(result3.getString(7).trim()));
                    map.put("CREATORNAME", creatorName);
                    map.put("SERFLAG",super.turnoutstr(result3.getString(8)));
                    list.add(map);
        		}
        		
        		try
            	{
                    if (result3 != null)
                	{
                		result3.close();
                		result3 = null;
                	}
                } catch(Exception e) {
                    result3 = null;
                }
        		for (int i = 0; i < list.size(); i++ )
        		{
                    map = (HashMap)list.get(i);
    				creatorID = (String) map.get("OPERID");
                    creatorName = (String) map.get("OPERNAME");
                    sql = "select a.operid, " + DBMacro04 + "a.opername" + DBMacro05 + ", " +  DBMacro04 + "a.operallname" + DBMacro05+ ", " + DBMacro04 + "a.operdescription" + DBMacro05 +", a.operstatus, " + DBMacro04 + "a.changetime" + DBMacro05+", "
                    + DBMacro04 + "a.hostname" + DBMacro05 + ", b.serflag" + " from " + DBsmp02 + "oper_information2"+ " a, " + DBsmp02 + "oper_service b" +" where a.operid = b.operid and a.creatorid = " + creatorID;
					                  
                    ArrayList params = new ArrayList();
                    if(pmap.get("OPER_TYPE_ATTRIBUTE")!=null && pmap.get("YWYY_CODE_ATTRIBUTE")!=null){
                        sql = sql + " and a.operid in (select operid from " + DBsmp02 + "" + "oper_service";
                        sql = sql + " where serindex=?";
                        params.add((String) pmap.get("YWYY_CODE_ATTRIBUTE"));
                        sql = sql + " and serflag=?";
                        params.add((String) pmap.get("OPER_TYPE_ATTRIBUTE"));
                        sql = sql + " and servicekey=?)";
                        params.add(this.SERVICEKEY);
                    }
                    else if(pmap.get("OPER_TYPE_ATTRIBUTE")!=null){
                        sql = sql + " and a.operid in (select operid from " + DBsmp02 + "" + "oper_service";
                        sql = sql + " where serflag=?";
                        params.add((String) pmap.get("OPER_TYPE_ATTRIBUTE"));
                        sql = sql + " and servicekey=?)";
                        params.add(this.SERVICEKEY);
                    }
					if (Debug == 1)
						System.out.println(sql);  
                    pstmt.close();
                    pstmt = conn.prepareStatement(sql);
                    for (int k = 0; k < params.size(); k++)
                        pstmt.setString(k + 1, (String) params.get(k));
                    result4 = pstmt.executeQuery();
            		while ( result4.next())
            		{
            			map = new HashMap();
    					map.put("OPERID", (result4.getInt(1) + ""));
                        map.put("OPERNAME", super.turnoutstr(result4.getString(2).trim()));
                        map.put("OPERALLNAME", super.turnoutstr(result4.getString(3).trim()));
                        map.put("OPERDESCRIPTION", super.turnoutstr(result4.getString(4).trim()));
                        map.put("OPERSTATUS", (result4.getInt(5) + ""));
                        map.put("CHANGETIME", super.turnoutstr(result4.getString(6).trim()));
                        map.put("HOSTNAME", super.turnoutstr(result4.getString(7).trim()));
                        map.put("CREATORNAME", creatorName);
                        map.put("SERFLAG",super.turnoutstr(result4.getString(8)));
                        list.add(map);
            		}
            		
                    try
                	{
                	if (result4 != null)
                	{
                		result4.close();
                		result4 = null;
                	}
                    } catch(Exception e) {
                    result4 = null;
                    }
        		}
				
                if (stmt != null)
				{
					stmt.close();
				} 
			}catch(Exception e){
                System.out.println(e.getMessage());
                throw new ZXYWException(e.getMessage());
            }finally{
                try
                {
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
                } catch(Exception e) {
                    pstmt = null;
                }
                try
            	{
                    if (result != null)
                	{
                		result.close();
                		result = null;
                	}
                } catch(Exception e) {
                    result = null;
                }
                try
            	{
                    if (result2 != null)
                	{
                		result2.close();
                		result2 = null;
                	}
                } catch(Exception e) {
                    result2 = null;
                }
                try
            	{
                    if (result3 != null)
                	{
                		result3.close();
                		result3 = null;
                	}
                } catch(Exception e) {
                    result3 = null;
                }
                try
            	{
                    if (result4 != null)
                	{
                		result4.close();
                		result4 = null;
                	}
                } catch(Exception e) {
                    result4 = null;
                }
                try
                {
                    if (stmt != null)
                	{
                	    stmt.close();
                	    stmt = null;
                	}
                } catch(Exception e) {
                    stmt = null;
                }
               try
        	   {
                  if ( conn != null )
                  {
                     super.dbfree(conn,smpconnstr);
                     conn = null;
                  }
               } catch(Exception e) {
                  e.printStackTrace();
               }
            }
        } catch(ZXYWException e) {
            throw e;
    	}    
        return list;
	}
    
    /**
    * 取得所有的操作员
    */ 
	public ArrayList getAllOperators() 
        throws ZXYWException
    {
        ArrayList list = new ArrayList();
        StringBuffer sql = new StringBuffer();
        sql.append("select operid, opername from ");
        sql.append(DBsmp02 + "" + "oper_information2");
        if (Debug == 1)
            System.out.println(sql.toString());
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        
        try 
        {
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            result = super.executeQuery(sql.toString(), stmt);
            while (result.next()) {
                HashMap map = new HashMap();
                map.put("OPERID", (result.getInt(1) + ""));
                map.put("OPERNAME", super.turnoutstr(result.getString(2).trim()));
                list.add(map);
            }
        } catch (Exception ex) {
            throw new ZXYWException(ex.getMessage());
        }
        finally
        {
            try
            {
                if (result != null)
                {
                    result.close();
                    result = null;
                }
            } catch(Exception e) {
                result = null;
            }
            try
        	{
                if (stmt != null)
            	{
            		stmt.close();
            		stmt = null;
            	}
            } catch(Exception e) {
                stmt = null;
            }
            try
        	{
                if ( conn != null )
                {
                   super.dbfree(conn,smpconnstr);
                   conn = null;
                }
            } catch(Exception e) {}
        }
        return list;
    }
	/**
	 * 对操作员列表按名称排序，同时把列表的第一个操作员以星号 * 标注并放到最后
	 * @param list 操作员列表
	 * @throws ZXYWException
	 */
	private ArrayList sortChildOperators(ArrayList list) 
		throws ZXYWException
	{
		try 
		{
            HashMap oper = null;
            HashMap map = null;
            String operName = "";
            String compareName = "";
            ArrayList result = new ArrayList();
            int i = 0;
            int j = 0;
            boolean flag = true;
            //把第一项(带有星号)放到最后一项
            if (list.size() > 0) 
            {
                oper = new HashMap();
                oper = (HashMap) list.get(0);
                oper.put("OPERNAME", "*" + (String) oper.get("OPERNAME"));
            }
            
            for (i = 1; i < list.size(); i++) 
            {
                map = new HashMap();
                map = (HashMap) list.get(i);
                operName = (String) map.get("OPERNAME");
                for (j = 0; j < result.size(); j++) 
                {
                    flag = true;
                    compareName = (String) ((HashMap) (result.get(j))).get("OPERNAME");
                    if (operName.compareTo(compareName) < 0) 
                    {
                        flag = false;
                        result.add(j, map);
                        break;
                    }
                }
                if (flag)
                    result.add(map);
                
            }
            if (oper != null) 
                result.add(oper);
            
            return result;
        } catch (IndexOutOfBoundsException e) 
		{
			throw new ZXYWException(e.getMessage());
		}

	}
	
	/**
	 * 根据操作员id 取得其子操作员，并按名称排序，同时把该操作员以星号 * 标注
	 * @param operID 操作员id
	 * @throws ZXYWException
	 */
	public ArrayList sortChildOperators(int operID) 
		throws ZXYWException
	{
		try 
		{
			HashMap map = new HashMap();
			map.put("OPERID",""+operID);
            return sortChildOperators(getChildOperators(map));
		} catch (ZXYWException e) 
		{
			throw e;
		}
	}
    
    public ArrayList sortChildOperatorsByRole(String roleID)
        throws ZXYWException
    {
        HashMap map = new HashMap();
        ArrayList ret = new ArrayList();
        map.put("OPERID","1");
        ArrayList opList = getChildOperators(map);
        ArrayList list = getChildOperatorsByRole(roleID);
        for(int i=0; i<opList.size(); i++) 
        {
            HashMap opmap = (HashMap)opList.get(i);
            String operID =(String) opmap.get("OPERID");
            if (list.contains(operID))
            {    
                ret.add(opmap);
            }
        }
        return sortChildOperators(ret);
    }
    public ArrayList sortChildOperatorsByGroup(String groupID)
        throws ZXYWException
    {
        HashMap map = new HashMap();
        ArrayList ret = new ArrayList();
        map.put("OPERID","1");
        ArrayList opList = getChildOperators(map);
        int index = groupID.indexOf("|");
        if (index >= 0)
        {
            System.out.println(groupID.substring(0,index));
            groupID = groupID.substring(0,index);
        }
        ArrayList list = getChildOperatorsByGroup(groupID);
        System.out.println("######"+list);
        for(int i=0; i<opList.size(); i++) 
        {
            HashMap opmap = (HashMap)opList.get(i);
            String operID =(String) opmap.get("OPERID");
            if (list.contains(operID))
            {    
                ret.add(opmap);
            }
        }
        return sortChildOperators(ret);
    }
	/**
	 * 根据传入的操作员id以及操作员类型, 取得子操作员,并按名称排序,同时把第一项以星号 * 标注
	 * @param operID 操作员id
	 * @param name  操作员名称
	 * @param serflag  操作员类型
	 * @throws ZXYWException
	 */
	public ArrayList sortChildOperators2(String operID, String name, String serflag) 
		throws ZXYWException
	{
		try 
		{
			return sortChildOperators(this.getChildOperators2(operID, name, serflag));
		} catch (ZXYWException e) 
		{
			throw e;
		}
	}
    
    public ArrayList sortChildOperators(String operID, String operType, String spCode) 
        throws ZXYWException
    {
        try 
        {
            HashMap map = new HashMap();
            map.put("OPERID",""+operID);
            map.put("OPER_TYPE_ATTRIBUTE", operType);
            map.put("YWYY_CODE_ATTRIBUTE",spCode);
            return sortChildOperators(getChildOperators(map));
        } catch (ZXYWException e) 
        {
            throw e;
        }
    }

    public ArrayList sortChildOperators(String operID) throws ZXYWException {
        try {
            HashMap pmap = new HashMap();
            pmap.put("OPERID", operID);
            return sortChildOperators(getChildOperators(pmap));
        } catch (ZXYWException e) {
            throw e;
        }
    }

    public ArrayList getOnlineByID(String operID) throws ZXYWException {
        ArrayList list = new ArrayList();
        HashMap map = null;
        try {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String sql;
            try {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

                sql = "select " + this.DBMacro04 + "a.servicekey" + this.DBMacro05 + ", " +
                      this.DBMacro04 + "b.description" + this.DBMacro05 + " from " +
                      DBsmp02 + "oper_online a, " + DBsmp02 + "zxin_servicekey b" +
                      " where a.operid = " + operID +
                      " and a.servicekey = b.servicekey" +
                      " order by a.servicekey";
                result = super.executeQuery(sql, stmt);

                while (result.next()) {
                    map = new HashMap();
                    map.put("SERVICEKEY", super.turnoutstr(result.getString(1).trim()));
                    map.put("DESCRIPTION", super.turnoutstr(result.getString(2).trim()));
                    list.add(map);
                }

                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
            } catch (Exception e) {
                throw new ZXYWException(e.getMessage());
            } finally {
                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                    stmt = null;
                }
                try {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                } catch (Exception e) {
                    throw new ZXYWException(e.getMessage());
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        } catch (ZXYWException e) {
            throw e;
        } finally {
            // errors are not passed on: whatever was read so far is returned
            return list;
        }
    }

    public ArrayList getOnlineByID(int operID) throws ZXYWException {
        try {
            return getOnlineByID(operID + "");
        } catch (ZXYWException e) {
            throw e;
        }
    }

    public boolean isBlacklist(String operID) throws ZXYWException {
        int status = 0;
        try {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String sql;
            try {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

                sql = "select operstatus from " + DBsmp02 + "oper_information2 where operid = " + operID;
                result = super.executeQuery(sql, stmt);

                while (result.next()) {
                    status = result.getInt(1);
                    break;
                }
                if (result != null)
                    result.close();
                if (stmt != null)
                    stmt.close();

                // operator status 10 marks a blacklisted operator
                if (status == 10)
                    return true;
                return false;
            } catch (Exception e) {
                throw new ZXYWException(e.getMessage());
            } finally {
                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                    stmt = null;
                }
                try {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                } catch (Exception e) {
                    throw new ZXYWException(e.getMessage());
                }
            }
        } catch (ZXYWException e) {
            throw e;
        }
    }

    public boolean isBlacklist(int operID) throws ZXYWException {
        try {
            return isBlacklist(operID + "");
        } catch (ZXYWException e) {
            throw e;
        }
    }

    private String copyIPSql(String operID, ArrayList list) throws
            ZXYWException {
        try {
            String tstr = "delete from " + DBsmp02 + "oper_ip where operid = " + operID + DBMacro02;

            HashMap ipMap = new HashMap();
            for (int i = 0; i < list.size(); i++) {
                ipMap = (HashMap) list.get(i);
                tstr +=
                        " insert into " + DBsmp02 + "oper_ip (operid, ipaddr, allowflag) values (" +
                        operID +
                        ", " + "'" + (String) ipMap.get("IPADDR") + "'" + ", " +
                        (String) (ipMap.get("ALLOWFLAG")) + ")" + DBMacro02;
            }
            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    private String copySerOperSql(String operID, String serflag, String serindex)
            throws ZXYWException {
        try {
            String tstr;
            tstr =
                    "delete from "+DBsmp02+"oper_service where operid = " + operID + DBMacro02;

            tstr +=
                    " insert into "+DBsmp02+"oper_service (servicekey,operid, serflag,serindex) values ('" 
                    + SERVICEKEY + "'," 
                    + operID + ", " + serflag + "," + serindex + ")" +
                   DBMacro02;
            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    private String copyRegCodeSql(String operID, String regcode) throws
            ZXYWException {
        try {
            String tstr;
            tstr =
                    "delete from " +DBsmp02+ "oper_code where operid = " + operID + DBMacro02;

            tstr +=
                    " insert into " + DBsmp02 + "oper_code (servicekey,operid, regcode) values ('"
                    + SERVICEKEY + "'," 
                    + operID + ", '" + regcode + "')" + DBMacro02;

            
            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }
    /**
     * 
     * @param regCode
     * @return false if the registration code already exists
     */
    public boolean checkRegCode(String regCode){
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet result = null;
    	String sql;
    	int count = 0;

		try {
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);

			sql = "select count(*) from "+this.DBsmp02+"oper_code where regcode='";
			sql += (regCode == null) ? regCode : regCode.replace("'", "''");
			sql += "'";
			
			if (Debug == 1)
				System.out.println(sql);
			
			result = super.executeQuery(sql, stmt);
			
			while (result.next()) {
				count = result.getInt(1);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			return true;
		} finally {
			try{
				if (result != null)
					result.close();
			}
			catch(Exception ex){
				result = null;
			}
			
			try{
				if (stmt != null)
					stmt.close();
			}
			catch(Exception ex){
				stmt = null;
			}
			
			try{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch(Exception ex){
			}
		}
		
		if(count > 0)
			return false;
		
    	return true;
    }
    
    public ArrayList getAllRegCode(){
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet result = null;
    	String sql;
    	ArrayList aList = new ArrayList();
    	
    	try{
    		conn = super.dbconn(smpconnstr);
    		stmt = super.getstmt(conn);
    		
			sql = "select regcode from "+this.DBsmp02+"oper_code";
			if (Debug == 1)
				System.out.println(sql);
			result = super.executeQuery(sql, stmt);
			while (result.next()) {
				HashMap maps = new HashMap();
				maps.put("REGCODE", result.getInt(1)+"");
				aList.add(maps);
			}
			
			try {
				if (result != null)
					result.close();
			} catch (Exception e) {
				result = null;
			}
    		
    	} catch (Exception e) {
    	} finally{
    		try {
				if (result != null)
					result.close();
			} catch (Exception e) {
				result = null;
			}
			
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}
			
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
    	}
    	return aList;
    }    
    
    
    private String copyResourceSql(String operID, String value[], int type) throws
            ZXYWException {
        try {
            String tstr;
            tstr =
                    "delete from "+DBsmp02+"oper_resource where operid = " + operID +
                    " and servicekey = '"+ SERVICEKEY + "' and restype=" + type + " " + DBMacro02;
            if (null != value) {
                for (int i = 0; i < value.length; i++) {
                    tstr +=" insert into "+DBsmp02+"oper_resource (servicekey,operid, restype, resvalue) values ('" 
                    + SERVICEKEY + "'," 
                    + operID + ", " + type + ", " + value[i] + ")" + DBMacro02;
                }
            }

            return tstr;
        } catch (IndexOutOfBoundsException e) {
            throw new ZXYWException(e.getMessage());
        }
    }

    private String copyIPSql(int operID, ArrayList list) throws ZXYWException {
        try {
            return copyIPSql(operID + "", list);
        } catch (ZXYWException e) {
            throw e;
        }
    }


    public String getPasswordByID(String operID) throws ZXYWException {


        try {
            Connection conn = null;
            Statement stmt = null;
            ResultSet result = null;
            String sql, operPwd = "";
            try {
                conn = super.dbconn(smpconnstr);
                stmt = super.getstmt(conn);

              
                sql =
                        "select " + this.DBMacro04 + "operpwd" + this.DBMacro05 + " from " + DBsmp02 +
                        "oper_information2 where operid = " + operID;
                result = super.executeQuery(sql, stmt);

                while (result.next()) {
                    operPwd = result.getString(1).trim();
                    break;
                }
                encrypt enc = new encrypt();
                operPwd =  enc.VarLenEncrypt(operPwd, -1);
                //去掉后两个11
        	     operPwd=operPwd.substring(0, operPwd.length()-2);
                
                return operPwd;
            } catch (Exception e) {
                throw new ZXYWException(e.getMessage());
            } finally {
                try {
                    if (result != null)
                        result.close();
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                    stmt = null;
                }
                try {
                    if (conn != null)
                        super.dbfree(conn, smpconnstr);
                } catch (Exception e) {
                    throw new ZXYWException(e.getMessage());
                }
            }

        } catch (ZXYWException e) {
            throw e;
        }
    }

    public String getPasswordByID(int operID) throws ZXYWException {
        try {
            return getPasswordByID(operID + "");
        } catch (ZXYWException e) {
            throw e;
        }
    }

    private String clearPwd(String str) {
        return str;
    }

    public int addOper(HashMap map) throws ZXYWException {
        int operID = 0;
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        String sql;
        HashMap logMap=new HashMap();
        boolean hasNotification=this.getNotifyType()>0;
        try {
            operID = getOperID();
            String email="";
            String phone="";
            String phonetype="";
                      
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            conn.setAutoCommit(false);

            sql = "select max(operid) from " + DBsmp02 + "oper_information2";                 
            String operName = (String) map.get("OPERNAME");
            encrypt enc = new encrypt();
            
            sql = "select count(*) from " + DBsmp02 + "oper_information2 where opername = ?";
            int count = 0;
            if (Debug == 1)
                System.out.println(sql);
            result = super.executeQuery(super.getPreStmt(conn, sql, operName));
            while (result.next()) {
            	count = result.getInt(1);
            	if(count > 0)
        			throw new ZXYWException(I18n.getInstance().getMessage("purview.duplicateopername"));
            	break;
            }
            sql = "insert into " + DBsmp02 + "oper_information2 (operid, opername, " +
                  "operpwd, operdescription, operallname, operstatus, nextupdpwd, " +
                  "pwdneverupd, pwdmustchange, pwdchangedate, usedate, maxnousedays, " +
                  "maxwrglog, workday, begintime, endtime, registrycode,creatorid ";
            if(hasNotification){
                sql += ",phonenumber";
                sql += ",phonenumtype";
                sql += ",email";
            } 
            sql += ")" + " values (" + operID + ", ";
            
            ArrayList params = new ArrayList();
            sql += "?, ?, ?, ?, ?, ?, ?, ?, ";
            params.add(map.get("OPERNAME"));
            params.add(enc.VarLenEncrypt(clearPwd((String) map.get("OPERPWD"))+"11", 30));
            params.add(map.get("OPERDESCRIPTION"));
            params.add(map.get("OPERALLNAME"));
            params.add(map.get("OPERSTATUS"));
            params.add(map.get("NEXTUPDPWD"));
            params.add(map.get("PWDNEVERUPD"));
            params.add(map.get("PWDMUSTCHANGE"));
            sql += "'" + nowString() + "', ";
            sql += "?, ?, ?, ?, ?, ?, ?, ?";
            params.add(map.get("USEDATE"));
            params.add(map.get("MAXNOUSEDAYS"));
            params.add(map.get("MAXWRGLOG"));
            params.add(map.get("WORKDAY"));
            params.add(map.get("BEGINTIME"));
            params.add(map.get("ENDTIME"));
            params.add(map.get("REGISTRYCODE"));
            params.add(map.get("CREATORID"));
            if(hasNotification){
                phone = (map.get("PHONENUMBER")==null)?"":(String)map.get("PHONENUMBER");
                phonetype = (map.get("PHONETYPE")==null)?"0":(String)map.get("PHONETYPE");
                email = (map.get("EMAIL")==null)?"":(String)map.get("EMAIL");
                sql += ",?,?,?";
                params.add(phone);
                params.add(phonetype);
                params.add(email);
            }
            sql += ")";

            sql = "begin " + sql + DBMacro02;
            sql += copyIPSql(operID, (ArrayList) map.get("IPLIST"));
           
            sql += copySerOperSql(operID + "", (String) map.get("SERFLAG"),
                                  (String) map.get("SERINDEX"));
            sql += copyRegCodeSql(operID + "",
                                  (String) map.get("REGCODE"));
            sql += copyResourceSql(operID + "",
                                   (String[]) map.get("CITYIDS"), 1);
            sql += copyResourceSql(operID + "",
                                   (String[]) map.get("SERVICETYPE"), 2);
            sql += copyResourceSql(operID + "",
                                   (String[]) map.get("QUERYCITYIDS"), 3);

            sql += " end" + DBMacro02;

            if (Debug == 1)
                System.out.println("Purview.addOper:" + sql);
            if (super.getPreStmt(conn, sql, params.toArray()).executeUpdate() < 0)
                throw new ZXYWException(I18n.getInstance().getMessage("purview.addoperatorerror"));

            PwdRule pwdRule=new PwdRule();
            pwdRule.putPwdInHistory((String) map.get("OPERNAME"),
                                    enc.VarLenEncrypt(clearPwd((String) map.get("OPERPWD"))+"11", 30),
                                    map.get("RULELEVELPARAM"));
            
            sendPassword2Operator(map);
            logMap.put("RESULT","1");
            int dataSync = this.ommpWebService.getOMMPDataSync();
       		if (dataSync == 1) {
    		    	try{
    		    		//新增门户用户
    		    		String appUserName = (String)map.get("OPERNAME");
    		    		String disPlayName = (String)map.get("OPERALLNAME");
    		    		String passWord = " ";
    		    		String memo = (String)map.get("OPERDESCRIPTION");
    		    		AddAppUserRsp addAppUserRsp = ommpWebService.addAppUser(appUserName, disPlayName, passWord, memo);
    		    		if(addAppUserRsp.getResult() != 0){
    		    			throw new ZXYWException(I18n.getInstance().getMessage("purview.failedtoadd"));
    		    		}
    		    	}catch(Exception e){
    		    		 e.printStackTrace();
    		    		 throw new ZXYWException(e.getMessage());
    		    	}
    			}
            conn.commit();
            conn.setAutoCommit(true);
  
        } catch (Exception e) {
        	logMap.put("RESULT","0");
            e.printStackTrace();
            try {
                if (conn != null)
                    conn.rollback();
            } catch (SQLException ex) {
            	ex.printStackTrace();
            }
            throw new ZXYWException(I18n.getInstance().getMessage("purview.failedtoadd"));
        }finally {
            try {
                if (result != null)
                    result.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                stmt = null;
            }
            try {
                if (conn != null)
                    super.dbfree(conn, smpconnstr);
            } catch (Exception e) {                
                System.out.println(e.getMessage());                
            }
            //写入数据库日志表
           
            logMap.put("OPERID",(String)map.get("SESSIONOPERID"));
            logMap.put("OPERNAME",(String)map.get("SESSIONOPERNAME"));
            logMap.put("OPERTYPE","3");  //新增操作员
            logMap.put("PARA1",(String)map.get("OPERNAME"));  //被新增的操作员名字
            logMap.put("DESCRIPTION", I18n.getInstance().getMessage("purview.addOperator"));
            if(this.log2FilePermitted){
            	LogService ls = LogImpl.getInstance(this.SERVICEKEY);
            	StringBuffer secBuf=new StringBuffer();
            	secBuf.append((String)logMap.get("DESCRIPTION"));
            	secBuf.append(" {");
            	secBuf.append((String)map.get("OPERNAME"));
            	secBuf.append("}");
            	ls.insertDefaultSecuLogToFile(this.SERVICEKEY,
        		    		              (String)logMap.get("OPERNAME"),
        		    		              clientIp,
        		    		              (String)logMap.get("RESULT"),
        		    		              "3",
        		    		              secBuf.toString());
            }
            this.writeLog(logMap);
        }

        return operID;
    }

    public int delOperLog(String operID, String serviceKey,String startTime,String endTime) throws
            ZXYWException {
    	
        int re = 0;
        try {
        	if (startTime != null && startTime.trim().length() == 10) {
				if (endTime == null || endTime.trim().length() != 10)
					throw new ZXYWException(I18n.getInstance().getMessage("purview.starttimeillegal"));
				if (startTime.compareTo(endTime) > 0)
					throw new ZXYWException(I18n.getInstance().getMessage("purview.starttimetoolate"));
			}
            for (int i = 1; i <= 12; i++) {
                re += delOperLog(operID, serviceKey, startTime,endTime,dspstrfmt(i + "", 2));
            }
            return re;
        } catch (Exception e) {
            throw new ZXYWException(e.getMessage());
        }
    }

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
		                + endTime + " 23:59:59'";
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
                     throw new ZXYWException(I18n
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
     * @param regcode 需要更新的字段及取值，放到hashmap里，OPERID为所更新的操作员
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
                StringBuffer sqlbuf = new StringBuffer("update ").append(DBsmp02).append("oper_code set ");
                ArrayList vals = new ArrayList();
                Iterator it = regcode.keySet().iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    Object val = regcode.get(obj);
                    sqlbuf.append(vals.isEmpty() ? "" : ", ").append((String)obj).append("=?");
                    vals.add(val);
                    
                }
                sqlbuf.append(" where operid=?");
                vals.add(regcode.get("OPERID"));
               if (zxdb_access.Debug == 1)
                {
                    System.out.println("Purview.updateOperRegCode:" + sqlbuf.toString());
                }
                
                super.getPreStmt(conn, sqlbuf.toString(), vals.toArray()).executeUpdate();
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

	public HashMap getOperRegCode(String operID) throws ZXYWException {
		if (operID == null || operID.equals(""))
			throw new ZXYWException(I18n.getInstance().getMessage(
					"purview.operatorrequirederror"));
		try {
			Connection conn = null;
			Statement stmt = null;
			ResultSet result = null;
			HashMap regCode = new HashMap();
			try {
				conn = super.dbconn(smpconnstr);
				stmt = super.getstmt(conn);
				String sql = "";
				sql = "select servicekey,operid,regcode,status,activetime from "
						+ DBsmp02 + "oper_code where operid = " + operID;
				if (Debug == 1) {
					System.out.println("Purview.getOperRegCode:" + sql);
				}
				result = super.executeQuery(sql, stmt);
				if (result.next()) {
					regCode.put("SERVICEKEY", result.getString("servicekey"));
					regCode.put("OPERID", result.getInt("operid") + "");
					regCode.put("REGCODE", result.getString("regcode"));
					regCode.put("STATUS", result.getInt("status") + "");
					regCode.put("ACTIVETIME", result.getString("activetime"));
				}
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			} finally {
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					stmt = null;
				}
				try {
					if (conn != null)
						super.dbfree(conn, smpconnstr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return regCode;
		} catch (ZXYWException e) {
			throw e;
		}
	}

	/**
	 * 
	 * @param operID
	 *            String
	 * @param serflag
	 *            String
	 * @throws ZXYWException
	 * @return long
	 */
	public long getOperSerIndex(String operID, String serflag)
			throws ZXYWException {
		if (operID == null || operID.equals("") || serflag == null
				|| serflag.equals(""))
			throw new ZXYWException(I18n.getInstance().getMessage(
					"purview.operatoridortyperequired"));

		// 验证操作员类型
		if (getOwnerCodeByOperId(Integer.parseInt(operID)).size() == 0) {
			throw new ZXYWException(I18n.getInstance().getMessage(
					"purview.operservicenotdefined"));
		}

		try {
			Connection conn = null;
			Statement stmt = null;
			ResultSet result = null;
			long serindex = -1;
			try {
				conn = super.dbconn(smpconnstr);
				stmt = super.getstmt(conn);
				String sql = "";
				sql = "select serindex from " + DBsmp02
						+ "oper_service where servicekey ='" + SERVICEKEY
						+ "' and operid = " + operID + " and serflag=" + serflag;
				if (Debug == 1) {
					System.out.println("Purview.getOperSPIndex:" + sql);
				}
				result = super.executeQuery(sql, stmt);
				if (result.next()) {
					serindex = result.getLong(1);
				}
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			} finally {
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					stmt = null;
				}
				try {
					if (conn != null)
						super.dbfree(conn, smpconnstr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return serindex;
		} catch (ZXYWException e) {
			throw e;
		}
	}

	public void updateOper(HashMap arrayRslt) throws ZXYWException {
		try {
			int notifytype = getNotifyType();
			boolean notify = false;
			boolean modif = false;
			if (notifytype > 0)
				notify = true;
			Connection conn = null;
			Statement stmt = null;
			ResultSet result = null;
			String sql = "";
			HashMap logMap = new HashMap();
			try {
				conn = super.dbconn(smpconnstr);
				/** 手动控制事务 */
				conn.setAutoCommit(false);
				stmt = super.getstmt(conn);
				String operID = (String) arrayRslt.get("OPERID"); // 操作员ID
				String oper_name = (String) arrayRslt.get("OPERNAME");// 操作员名称
				String dbOperpwd = "";
				// 判断当前所属业务的操作员与req中的口令是否一致
				sql = "select " + DBMacro04 + "operpwd" + DBMacro05 + " from "
						+ DBsmp02 + "oper_information2 where operid = "
						+ operID;
				result = super.executeQuery(sql, stmt);
				if (result.next()) {
					dbOperpwd = result.getString(1).trim();
					dbOperpwd = super.turnoutstr(dbOperpwd);
					dbOperpwd = encrypt.VarLenEncrypt(dbOperpwd, -1);
					dbOperpwd = dbOperpwd.substring(0, dbOperpwd.length() - 2);
				} else {
					throw new ZXYWException(I18n.getInstance().getMessage(
							"purview.operatorfounderror"));
				}
				sql = "select operid from " + DBsmp02
						+ "oper_information2 where opername = ?";
				result = super.executeQuery(super.getPreStmt(conn, sql, oper_name));
				// 修改同名检查，能修改操作员
				int dbOper_id = 0;
				while (result.next()) {
					dbOper_id = result.getInt(1);
					if (!operID.equals(dbOper_id + "")) {
						throw new ZXYWException(I18n.getInstance().getMessage(
								"purview.duplicateopername"));
					}
				}

				ArrayList params = new ArrayList();
				sql = "update " + DBsmp02 + "oper_information2 " + "set "
						+ "opername = ?";
				params.add(arrayRslt.get("OPERNAME"));
				if (!dbOperpwd.equals((String) arrayRslt.get("OPERPWD"))) {// 口令修改
					modif = true;
					sql = sql
							+ ", operpwd = ?, pwdchangedate = '" + nowString() + "'";
					params.add(encrypt.VarLenEncrypt((clearPwd((String) arrayRslt
									.get("OPERPWD")) + "11"), 30));
				}
				sql = sql
						+ ", operdescription = ?, operallname = ?";
				params.add(arrayRslt.get("OPERDESCRIPTION"));
				params.add(arrayRslt.get("OPERALLNAME"));

				sql = sql + ", operstatus = ?, nextupdpwd = ?, pwdneverupd = ?, pwdmustchange = ?"
						+ ", usedate = ?, maxnousedays = ?, maxwrglog = ?, workday = ?";
				params.add(arrayRslt.get("OPERSTATUS"));
				params.add(arrayRslt.get("NEXTUPDPWD"));
				params.add(arrayRslt.get("PWDNEVERUPD"));
				params.add(arrayRslt.get("PWDMUSTCHANGE"));
				params.add(arrayRslt.get("USEDATE"));
				params.add(arrayRslt.get("MAXNOUSEDAYS"));
				params.add(arrayRslt.get("MAXWRGLOG"));
				params.add(arrayRslt.get("WORKDAY"));
				sql = sql + ", begintime = ?";
				params.add(arrayRslt.get("BEGINTIME"));
				sql = sql + ", endtime = ?";
				params.add(arrayRslt.get("ENDTIME"));
				sql = sql + ", registrycode = ?";
				params.add(arrayRslt.get("REGISTRYCODE"));
				if (notify) {
					String phoneNumber = arrayRslt.get("PHONENUMBER") == null ? ""
							: (String) arrayRslt.get("PHONENUMBER");
					String phonetype = arrayRslt.get("PHONETYPE") == null ? "0"
							: (String) arrayRslt.get("PHONETYPE");
					String email = arrayRslt.get("EMAIL") == null ? ""
							: (String) arrayRslt.get("EMAIL");
					sql += ",phonenumber=?";
					sql += ",phonenumtype=?";
					sql += ",email=?";
					params.add(phoneNumber);
					params.add(phonetype);
					params.add(email);
				}
				sql = sql + " where operid = ?";
				params.add(operID);

				/** Begin to Copy IPList: */
				sql = "begin "
						+ sql
						+ DBMacro02
						+ copyIPSql(operID, (ArrayList) arrayRslt.get("IPLIST"))
						+
						/** 业务定制 */
						copySerOperSql(operID,
								(String) arrayRslt.get("SERFLAG"),
								(String) arrayRslt.get("SERINDEX")) +
						/** Begin Copy ResourceCity */
						copyResourceSql(operID + "",
								(String[]) arrayRslt.get("CITYIDS"), 1) +
						/** Begin Copy ServiceType */
						copyResourceSql(operID + "",
								(String[]) arrayRslt.get("SERVICETYPE"), 2) +
						/** Begin Copy Query City */
						copyResourceSql(operID + "",
								(String[]) arrayRslt.get("QUERYCITYIDS"), 3)
						+ " end" + DBMacro02;
				if (Debug == 1) {
					System.out.println("Purview.updateOper:" + sql);
				}
				if (super.getPreStmt(conn, sql, params.toArray()).executeUpdate() < 0) {
					throw new ZXYWException(I18n.getInstance().getMessage(
							"purview.updateoperatorerror"));
				}
				PwdRule pr = new PwdRule();
				/* 将操作员密码保存到数据库历史密码表中 */
				if (modif) {
					pr.putPwdInHistory(
							(String) arrayRslt.get("OPERNAME"),
							encrypt.VarLenEncrypt((String) arrayRslt
									.get("OPERPWD") + "11", 30),
							arrayRslt.get("RULELEVELPARAM"));
				}
				logMap.put("RESULT", "1");
				
				int ommpDataSync = ommpWebService.getOMMPDataSync();
				if (ommpDataSync == 1) {
					try {
						String appUserName = (String) arrayRslt.get("OPERNAME"); // 继承界面显示
						String disPlayName = (String) arrayRslt.get("OPERALLNAME"); // 继承界面显示
						String memo = (String) arrayRslt.get("OPERDESCRIPTION"); // 继承界面显示
						UpdateAppUserRsp updateAppUserRsp = ommpWebService
								.updateAppUser(appUserName, disPlayName, memo);
						if (updateAppUserRsp.getResult() != 0) {
							throw new ZXYWException(I18n.getInstance()
									.getMessage("purview.failedtoupdate"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new ZXYWException(e.getMessage());
					}
				}
				conn.commit();
				conn.setAutoCommit(true);
			} catch (Exception e) {
				logMap.put("RESULT", "0");
				System.out.println(e.getMessage() + "\r\nNetwork error.");
				try {
					if (conn != null) {
						conn.rollback();
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new ZXYWException(I18n.getInstance().getMessage(
						"purview.failedtoupdate"));
			} finally {
				try {
					if (result != null)
						result.close();
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					stmt = null;
				}
				try {
					if (conn != null) {
						super.dbfree(conn, smpconnstr);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "\r\nNetwork error.");
				}

				logMap.put("OPERID", (String) arrayRslt.get("SESSIONOPERID"));
				logMap.put("OPERNAME", (String) arrayRslt.get("SESSIONOPERNAME"));
				logMap.put("OPERTYPE", "5");
				logMap.put("PARA1", (String) arrayRslt.get("OPERNAME"));
				logMap.put("DESCRIPTION", I18n.getInstance().getMessage("purview.updateOperInfo"));
				if (log2FilePermitted) {
					StringBuffer sBuf = new StringBuffer();
					sBuf.append(logMap.get("DESCRIPTION"));
					sBuf.append(" {");
					sBuf.append(arrayRslt.get("OPERNAME"));
					sBuf.append(" }");
					LogService ls = LogImpl.getInstance(SERVICEKEY);
					ls.insertDefaultSecuLogToFile(SERVICEKEY, (String)logMap.get("OPERNAME"), clientIp, (String)logMap.get("RESULT"), "5", sBuf.toString());
				}
				writeLog(logMap);
			}
		} catch (ZXYWException e) {
			throw e;
		}
	}

	public ArrayList getGroupByService(String servicekey) throws ZXYWException {
		return getUnusedGroupByService(servicekey, "");
	}

	/**
	 * @param serflag
	 *            String
	 * @param servicekey
	 *            String
	 * @throws ZXYWException
	 * @return ArrayList
	 */
	public ArrayList getUnusedGroupByService(String servicekey, String serflag)
			throws ZXYWException {
		ArrayList ar = new ArrayList();
		HashMap hs = new HashMap();
		try {
			Connection conn = null;
			Statement stmt = null;
			ResultSet result = null;
			try {
				conn = super.dbconn(smpconnstr);
				stmt = super.getstmt(conn);
				String sql = "select v_opergrpid, " + DBMacro04
						+ "v_grpscript" + DBMacro05 + ", " + DBMacro04
						+ "servicekey" + DBMacro05 + "," + DBMacro04
						+ "v_grpdetail" + DBMacro05 + " from " + DBsmp02
						+ "oper_virtual_grpscript where 1=1 ";
				if (servicekey.trim().length() > 0) {
					sql += "  and servicekey = '" + servicekey + "'";
				}
				if (!"".equals(serflag)) {
					sql += " and serflag = " + serflag;
				}
				sql = sql + " order by v_grpscript";
				if (Debug == 1) {
					System.out.println(sql);
				}
				result = super.executeQuery(sql, stmt);
				while (result.next()) {
					hs = new HashMap();
					hs.put("OPERGRPID", result.getInt(1) + "");
					hs.put("GRPSCRIPT",
							super.turnoutstr(result.getString(2).trim()));
					hs.put("SERVICEKEY",
							super.turnoutstr(result.getString(3).trim()));
					hs.put("GRPDETAIL",
							super.turnoutstr(result.getString(4).trim()));
					ar.add(hs);
				}
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			} finally {
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					stmt = null;
				}
				try {
					if (conn != null)
						super.dbfree(conn, smpconnstr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ar;
		} catch (ZXYWException e) {
			throw e;
		}
	}

	/**
	 * @param operId
	 *            String
	 * @param servicekey
	 *            String
	 * @throws ZXYWException
	 * @return ArrayList
	 */
	public ArrayList getGroupByService(String operId, String servicekey)
			throws ZXYWException {
		ArrayList ar = getParamValue(operId, servicekey);
		return getParamName(ar, servicekey);
	}

	private ArrayList getParamValue(String operId, String servicekey)
			throws ZXYWException {
		ArrayList ar = new ArrayList();
		HashMap hs = new HashMap();
		try {
			Connection conn = null;
			Statement stmt = null;
			ResultSet result = null;
			try {
				conn = super.dbconn(smpconnstr);
				stmt = super.getstmt(conn);
				String sql = "select a.opergrpid, " + DBMacro04 + "b.v_grpscript"
						+ DBMacro05 + ", " + DBMacro04 + "a.servicekey"
						+ DBMacro05 + ", b.param1, b.param2, b.param3, b.param4"
						+ " from " + DBsmp02 + "oper_rights2 a, " + DBsmp02
						+ "oper_virtual_grpscript b" + " where a.operid = "
						+ operId + " and a.opergrpid = b.v_opergrpid "
						+ " and a.servicekey = b.servicekey ";

				if (servicekey != null && servicekey.trim().length() > 0) {
					sql += "and a.servicekey = '" + servicekey + "'";
				}
				sql = sql + " order by b.v_grpscript";
				if (Debug == 1) {
					System.out.println(sql);
				}
				result = super.executeQuery(sql, stmt);
				while (result.next()) {
					hs = new HashMap();
					hs.put("OPERGRPID", result.getInt(1) + "");
					hs.put("GRPSCRIPT",
							super.turnoutstr(result.getString(2).trim()));
					hs.put("SERVICEKEY",
							super.turnoutstr(result.getString(3).trim()));
					hs.put("PARAM1", result.getInt(4) + "");
					hs.put("PARAM2", result.getInt(5) + "");
					hs.put("PARAM3", result.getInt(6) + "");
					hs.put("PARAM4", result.getInt(7) + "");
					ar.add(hs);
				}
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			} finally {
				try {
					if (result != null)
						result.close();
				} catch (Exception e) {
					result = null;
				}
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					stmt = null;
				}
				try {
					if (conn != null)
						super.dbfree(conn, smpconnstr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ar;
		} catch (ZXYWException e) {
			throw e;
		}
	}

	/**
	 * function:带参数的范例权限取值
	 * param1:传入的值
	 */
	
	private ArrayList getParamName(ArrayList parameter,String servicekey) throws ZXYWException
	{
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null,dbrst2=null,dbrst3=null,dbrst4=null;
		String getrecord="";

		HashMap p1hm=new HashMap();
		HashMap p2hm=new HashMap();
		HashMap p3hm=new HashMap();
		HashMap p4hm=new HashMap();
		
		try{
			DBLocalConn=super.dbconn(smpconnstr);
			getrecord="select ptablename,pfieldname,pvaluefield,swhere,pcfieldname from "+DBsmp02+"oper_serviceparam where servicekey=? and paramorder=?";
			PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
			dbstmt=pstmt;
			for(int i=1;i<5;i++)
			{
				pstmt.setString(1, servicekey);
				pstmt.setInt(2, i);
				if (Debug==1) System.out.println(getrecord);
				if(i==1)
				{
					dbrst=pstmt.executeQuery();
					if(dbrst.next())
					{
						p1hm.put("tablename", dbrst.getString(1));
						p1hm.put("fieldname", dbrst.getString(2));
						p1hm.put("valuefield", dbrst.getString(3));
						p1hm.put("swhere", dbrst.getString(4));
						p1hm.put("pcfieldname", dbrst.getString(5).trim());
					}
				}
				else if(i==2)
				{
					dbrst2=pstmt.executeQuery();
					if(dbrst2.next())
					{
						p2hm.put("tablename", dbrst2.getString(1));
						p2hm.put("fieldname", dbrst2.getString(2));
						p2hm.put("valuefield", dbrst2.getString(3));
						p2hm.put("swhere", dbrst2.getString(4));
						p2hm.put("pcfieldname", dbrst2.getString(5).trim());
					}
				}
				else if(i==3)
				{
					dbrst3=pstmt.executeQuery();
					if(dbrst3.next())
					{
						p3hm.put("tablename", dbrst3.getString(1));
						p3hm.put("fieldname", dbrst3.getString(2));
						p3hm.put("valuefield", dbrst3.getString(3));
						p3hm.put("swhere", dbrst3.getString(4));
						p3hm.put("pcfieldname", dbrst3.getString(5).trim());
					}
				}
				else if(i==4)
				{
					dbrst4=pstmt.executeQuery();
					if(dbrst4.next())
					{
						p4hm.put("tablename", dbrst4.getString(1));
						p4hm.put("fieldname", dbrst4.getString(2));
						p4hm.put("valuefield", dbrst4.getString(3));
						p4hm.put("swhere", dbrst4.getString(4));
						p4hm.put("pcfieldname", dbrst4.getString(5).trim());
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{ 
				if(dbrst!=null) dbrst.close(); 
			}
			catch(Exception e2)
			{
				dbrst=null; 
			}
			try
			{ 
				if(dbrst2!=null) dbrst2.close(); 
			}
			catch(Exception e2)
			{
				dbrst2=null;  
			}
			try
			{ 
				if(dbrst3!=null) dbrst3.close(); 
			}
			catch(Exception e2)
			{
				dbrst3=null;  
			}
			try
			{ 
				if(dbrst4!=null) dbrst4.close(); 
			}
			catch(Exception e2)
			{
				dbrst4=null;  
			}		
			try
			{ 
				if(dbstmt!=null) dbstmt.close(); 
			}
			catch(Exception e2)
			{
				dbstmt=null;  
			}
			try 
			{ 
				if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
			} 	
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
			} 
		}

		for(int i=0;i<parameter.size();i++)
		{
			HashMap temp=(HashMap)parameter.get(i);
			
			String fp;
			String p1=(String)temp.get("PARAM1");
			String p2=(String)temp.get("PARAM2");
			String p3=(String)temp.get("PARAM3");
			String p4=(String)temp.get("PARAM4");
			
			fp=this.getParamN_Name(p1hm,p1,p1,p2,p3);
			temp.put("PARAM1NAME", fp);

			fp=this.getParamN_Name(p2hm,p2,p1,p2,p3);
			temp.put("PARAM2NAME", fp);

			fp=this.getParamN_Name(p3hm,p3,p1,p2,p3);
			temp.put("PARAM3NAME", fp);
			
			fp=this.getParamN_Name(p4hm,p4,p1,p2,p3);
			temp.put("PARAM4NAME", fp);
		}
		return parameter;
	}

	/**
	 * function:按业务KEY标识返回角色，相当于getRoleByService(servicekey,"")；
	 */
	public ArrayList getRoleByService(String servicekey) throws ZXYWException  
	{
		return getRoleByService(servicekey,"");
	}
	
	/**
	 * function:按业务KEY标识(和业务类型标识)返回对应即有的角色
	 */
	public ArrayList getRoleByService(String servicekey,String serflag) throws ZXYWException 
	{
		ArrayList prlist=new ArrayList();
		HashMap htemp=new HashMap();
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				
				getrecord="select opergrpid, "+DBMacro04+"grpscript"+DBMacro05+", "+DBMacro04+"servicekey"+DBMacro05+" from "+DBsmp02+"oper_grpscript2 where  1=1 ";
				if(servicekey.trim().length()>0)		getrecord+=" and servicekey = ?";
				if(!"".equals(serflag))					getrecord+=" and serflag = ?";
				getrecord+=" order by grpscript";
				
				System.out.println(getrecord);
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				int idx=1;
				if(servicekey.trim().length()>0)		pstmt.setString(idx++, servicekey);
				if(!"".equals(serflag))					pstmt.setBigDecimal(idx++, new BigDecimal(serflag.trim()));
				dbrst=pstmt.executeQuery();
				
				while(dbrst.next())
				{
					htemp=new HashMap();
					htemp.put("ROLEID", dbrst.getInt(1)+"");
					htemp.put("ROLESCRIPT", super.turnoutstr(dbrst.getString(2).trim()));
					htemp.put("SERVICEKEY", super.turnoutstr(dbrst.getString(3).trim()));
					prlist.add(htemp);
				}
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				if(dbstmt!=null) 
				{ 
					dbstmt.close();  
				}
				return prlist;
			}
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					System.out.println(e.getMessage()+"\r\nNetwork error.");
					throw new ZXYWException(e.getMessage()+"\r\nNetwork error.");
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	
	
	/**
	 * function:按业务KEY标识返回虚拟组对应的角色
	 */
	public ArrayList getRolesByGrpIdAndService(String opergrpid,String servicekey) throws ZXYWException  
	{
		ArrayList prlist=new ArrayList();
		HashMap htemp=new HashMap();
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				
				getrecord="select a.opergrpid, "+DBMacro04+"a.grpscript"+DBMacro05+", "+DBMacro04+"a.servicekey"+DBMacro05;
				getrecord+=" from "+DBsmp02+"oper_grpscript2 a, "+DBsmp02+"oper_virtual_grpdef b ";
				getrecord+="where b.v_opergrpid = ? and a.opergrpid = b.opergrpid ";
				getrecord+=" and a.servicekey =b.servicekey ";
				boolean hasservice=servicekey!=null && servicekey.trim().length()>0;
				if(hasservice)		
				{
					getrecord+=" and a.servicekey = ?";
				}
				getrecord+=" order by a.grpscript";
				
				if(Debug==9)
					System.out.println(getrecord);
				
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				pstmt.setBigDecimal(1, new BigDecimal(opergrpid.trim()));
				if(hasservice)
				{
					pstmt.setString(2, servicekey);
				}
				dbrst=pstmt.executeQuery();
				
				while(dbrst.next())
				{
					htemp=new HashMap();
					htemp.put("ROLEID", dbrst.getInt(1)+"");
					htemp.put("ROLESCRIPT", super.turnoutstr(dbrst.getString(2).trim()));
					htemp.put("SERVICEKEY", super.turnoutstr(dbrst.getString(3).trim()));
					prlist.add(htemp);
				}
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				if(dbstmt!=null) 
				{ 
					dbstmt.close();  
				}
				return prlist;
			}
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					System.out.println(e.getMessage()+"\r\nNetwork error.");
					throw new ZXYWException(e.getMessage()+"\r\nNetwork error.");
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	
	/**
	 * function:按参数定义查出参数值对应的名称，查不到时返回"< >"
	 */
	public String getParamN_Name(HashMap hm,String curkey,String p1,String p2,String p3)
	{
		String fp=null;
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			DBLocalConn=super.dbconn(smpconnstr);
			
			String tablename=null;
			String fieldname=null;
			String swhere=null;
			String valuefield=null;
			String pcfieldname=null;
			
			if(hm.size()>0)
			{
				tablename=(String)hm.get("tablename");
				fieldname=(String)hm.get("fieldname");
				valuefield=(String)hm.get("valuefield");
				swhere=(String)hm.get("swhere");
				pcfieldname=(String)hm.get("pcfieldname");
			}
			else
			{
				if(curkey.equals("0"))
				{
					fp="All";
				}
				return fp==null ? "< >" : fp;
			}
			
			if(curkey.equals("0"))
			{
				fp="All"+pcfieldname;
				return fp;
			}
			if(tablename.indexOf('.')== -1)				tablename=this.DBsmp02+tablename; 
			
			if (swhere!=null)	swhere=swhere.trim();
			ArrayList binds=new ArrayList();
			if (swhere!=null && !swhere.equals(""))
			{
		  		getrecord="select "+fieldname+" from "+tablename+" "+swhere;
		  		
		  		// @1, @2 and @3 in the condition are bound to the first three parameter values
		  		getrecord=this.bindParamTemplate(getrecord, new String[]{p1,p2,p3}, binds);
		  		
		  		getrecord+=" and "+valuefield+"=?";
			}
			else
		  	{
		  		getrecord="select "+fieldname+" from "+tablename+"  where "+valuefield+"=?";
		  	}
			
			PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
			dbstmt=pstmt;
			for(int i=0;i<binds.size();i++)
			{
				Object v=binds.get(i);
				if(v instanceof BigDecimal)	pstmt.setBigDecimal(i+1, (BigDecimal)v);
				else						pstmt.setString(i+1, (String)v);
			}
			int keyidx=binds.size()+1;
			if (Debug==1) System.out.println(getrecord);
			
			// try the value as a number first, then as a string
			try
			{
				pstmt.setBigDecimal(keyidx, new BigDecimal(curkey.trim()));
				dbrst=pstmt.executeQuery();
			}
			catch(Exception e)
			{
				pstmt.setString(keyidx, curkey);
				dbrst=pstmt.executeQuery();
			}
			
			if(dbrst.next()) 
			{
				fp=dbrst.getString(1);
			}
			
			if(dbrst!=null) dbrst.close(); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

			try
			{ 
				if(dbrst!=null) dbrst.close(); 
			}
			catch(Exception e2)
			{
				dbrst=null; 
			}
			try
			{ 
				if(dbstmt!=null) dbstmt.close(); 
			}
			catch(Exception e2)
			{
				dbstmt=null;  
			}
			try 
			{ 
				if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
			} 	
			catch (Exception e) 
			{
				System.out.println(e.getMessage()+"\r\nNetwork error.");
			} 
		}
		if(fp==null)
		{
			fp="< >";
		}
		return fp;
	}
	
	private String bindParamTemplate(String sql,String[] values,ArrayList binds)
	{
		StringBuffer sb=new StringBuffer();
		int i=0;
		while(i<sql.length())
		{
			boolean quoted=sql.startsWith("'@",i) && i+3<sql.length() && sql.charAt(i+3)=='\'';
			int at=quoted ? i+1 : i;
			char c=at+1<sql.length() ? sql.charAt(at+1) : ' ';
			if(sql.charAt(at)=='@' && c>='1' && c<='3')
			{
				String v=values[c-'1'];
				sb.append('?');
				if(quoted || v==null)	binds.add(v);
				else
				{
					try
					{
						binds.add(new BigDecimal(v.trim()));
					}
					catch(NumberFormatException e)
					{
						binds.add(v);
					}
				}
				i=at+2+(quoted ? 1 : 0);
			}
			else
			{
				sb.append(sql.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
	
	/**
	 * function:返回业务所对应的组
	 * param1:操作员 ID
	 */
	public ArrayList getGroupByService(int operid,String servicekey) throws ZXYWException 
	{
		try
		{
			return this.getGroupByService(operid+"",servicekey);
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	/**
	 * function:判断操作员是否在该业务下在线
	 */
	public boolean isOnLine(String operid,String servicekey) throws ZXYWException
	{
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		boolean flag=false;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				getrecord="select operid from "+DBsmp02+"oper_online where operid = ? and servicekey = ?";
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				pstmt.setBigDecimal(1, new BigDecimal(operid.trim()));
				pstmt.setString(2, servicekey);
				dbrst=pstmt.executeQuery();
				if (dbrst.next())	flag=true;
				
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				return flag;
			}
			catch (Exception e) 
			{
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}
	
	/**
	 * function:列示在线操作员
	 * param1:提供默认无参数的形式
	 */
	public Vector listOnlines() throws ZXYWException
	{
		return listOnlines("");
	}
	
	/**
	 * function:列示在线操作员
	 * param1:各业务的全局唯一的业务标识
	 */
	public Vector listOnlines(String servicekey) throws ZXYWException
	{
		Vector onlineList=new Vector();
		Connection DBLocalConn=null;
		Statement dbstmt=null;
		ResultSet dbrst=null;
		String getrecord="";
		try
		{
			try
			{
				DBLocalConn=super.dbconn(smpconnstr);
				getrecord="select operid from "+DBsmp02+"oper_online where 1=1 ";
				if(servicekey.length()>0)
				{
					getrecord+=" and servicekey=?";
				}
				PreparedStatement pstmt=DBLocalConn.prepareStatement(getrecord);
				dbstmt=pstmt;
				if(servicekey.length()>0)
				{
					pstmt.setString(1, servicekey);
				}
				dbrst=pstmt.executeQuery();
			
				while(dbrst.next())
				{
					onlineList.add(dbrst.getInt(1)+"");
				}
				
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				return onlineList;
			}
			catch (Exception e) 
			{
				throw new ZXYWException(e.getMessage());
			} 
			finally
			{
				try
				{ 
					if(dbrst!=null) dbrst.close(); 
				}
				catch(Exception e2)
				{
					dbrst=null; 
				}
				try
				{ 
					if(dbstmt!=null) dbstmt.close(); 
				}
				catch(Exception e2)
				{
					dbstmt=null;  
				}
				try 
				{ 
					if(DBLocalConn!=null) super.dbfree(DBLocalConn,smpconnstr); 
				} 	
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
			}
		}
		catch (ZXYWException e) 
		{												//抛出异常
			throw e;
		}
	}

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
            ArrayList creatorFuncs = this.getFuncByOperID(creatorID, (String)map.get("SERVICEKEY"));
            ArrayList creatorFuncKeys = new ArrayList();
            for (int i = 0; i < creatorFuncs.size(); i++) {
                HashMap ha = (HashMap)creatorFuncs.get(i);
                creatorFuncKeys.add(ha.get("FUNCGRPID") + "-" + ha.get("FUNCID"));
            }
            ArrayList existsFunc = this.getFuncByOperID((String)map.get("OPERID"), (String)map.get("SERVICEKEY"));
            ArrayList roles = this.getRolesByGrpIdAndService((String)map.get("OPERGRPID"), (String)map.get("SERVICEKEY"));
            ArrayList grantedFuncKeys = new ArrayList();
            for (int i = 0; i < existsFunc.size(); i++) {
                HashMap ha = (HashMap)existsFunc.get(i);
                grantedFuncKeys.add(ha.get("FUNCGRPID")+"-" + ha.get("FUNCID"));
            }

            for (int j = 0; j < roles.size(); j++) {
                ArrayList appendFunc = this.getFuncByOperGrpID((String)((HashMap)roles.get(j)).get("ROLEID"), (String)map.get("SERVICEKEY"));
                for (int i = 0; i < appendFunc.size(); i++) {
                    HashMap ha = (HashMap)appendFunc.get(i);
                    grantedFuncKeys.add(ha.get("FUNCGRPID") + "-" + ha.get("FUNCID"));
                }
            }
            System.out.println(creatorFuncKeys);
            System.out.println("-----------");
            System.out.println(grantedFuncKeys);

            for (int i = 0; i < grantedFuncKeys.size(); i++) {
                if(!creatorFuncKeys.contains(grantedFuncKeys.get(i)))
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
        String operName="";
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
    			operName=(String)hmOut.get("OPERNAME");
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
            	sBuf.append(operName);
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
        String sOperGrpID;

        try
        {
            serviceKey = (String) delMap.get("SERVICEKEY");
            sOperGrpID = (String) delMap.get("OPERGRPID");
            int sep=sOperGrpID.indexOf("|");
            
            //strip the text appended after '|'
            if(sep>0)
            {
            	sOperGrpID=sOperGrpID.substring(0,sep);
            }
            
            operGrpID = Integer.parseInt(sOperGrpID);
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
        String operGrpID = map.get("OPERGRPID") == null ? "" : (String)map.get("OPERGRPID");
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

	/**
	 * 添加虚拟功能组标识脚本
	 *
	 * @param map HashMap
	 * map包括
	 *             SERVICEKEY,GRPSCRIPT,GRPDETAIL,PARAM1,PARAM2,PARAM3,PARAM4,SERFLAG,SESSIONOPERID
	 */
	public void addOperGrp(HashMap map) throws ZXYWException
	{
		try {

		HashMap map_par = new HashMap();


		int serflag = 0;
		String serviceKey = (String) map.get("SERVICEKEY");
		String grpScript = (String) map.get("GRPSCRIPT");
		String grpDetail = (String) map.get("GRPDETAIL");
		String param1 = (String) map.get("PARAM1");
		String param2 = (String) map.get("PARAM2");
		String param3 = (String) map.get("PARAM3");
		String param4 = (String) map.get("PARAM4");
		int creater = Integer.parseInt( (String) map.get("SESSIONOPERID"));
		try
		{
			serflag = Integer.parseInt( (String) map.get("SERFLAG"));
		}
		catch (NumberFormatException ne)
		{
			serflag = 0;
		}

		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet result = null;
		String sql = null;
		try
		{
			conn = super.dbconn(smpconnstr);
			//先查询该服务下已有的最小和最大组ID

			      int minOperGrpid = 0;
			      int maxOperGrpid = 0;
			      int OperGrpid = 0;

					sql = "";
					sql = "select min(v_opergrpid),max(v_opergrpid) from "+ DBsmp02
						+ "oper_virtual_grpscript where servicekey=?";

					if (Debug == 1)
						System.out.println("Purview.addOperGrp:" + sql);

					stmt = conn.prepareStatement(sql);
					stmt.setString(1, serviceKey);
					result = stmt.executeQuery();
					if (result.next())
					{
					    minOperGrpid = result.getInt(1);
						maxOperGrpid = result.getInt(2);
					}

					try
					{
						if (result != null)
							result.close();
					}
					catch (Exception ex)
					{
						result = null;
					}


				OperGrpid = 0;

				OperGrpid=5100;//新组ID至少从5100开始

				if(maxOperGrpid>=OperGrpid){
				OperGrpid=maxOperGrpid+1;
				}
				sql = " insert into " + DBsmp02
						+ "oper_virtual_grpscript (v_opergrpid,v_grpscript,v_grpdetail,creatorid,servicekey,param1,param2,param3,param4,serflag)"
						+ " values (?,?,?,?,?,?,?,?,?,?)";

				if (Debug == 1)
					System.out.println("Purview.addOperGrp:" + sql);

				stmt.close();
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, OperGrpid);
				stmt.setString(2, grpScript);
				stmt.setString(3, grpDetail);
				stmt.setInt(4, creater);
				stmt.setString(5, serviceKey);
				stmt.setString(6, param1);
				stmt.setString(7, param2);
				stmt.setString(8, param3);
				stmt.setString(9, param4);
				stmt.setInt(10, serflag);

				if (stmt.executeUpdate() < 0)
					throw new ZXYWException("Add OperGrp failed.");

			    map_par.put("RESULT", "1");
		}
		catch (Exception e)
		{
			map_par.put("RESULT", "0");
			System.out.println(e.getMessage() + "\r\nNetwork error.");
			throw new ZXYWException(e.getMessage());
		}
		finally
		{
			try
			{
				if (result != null)
					result.close();
			}
			catch (Exception ex)
			{
				result = null;
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage() + "\r\nNetwork error.");
			}
			map_par.put("OPERID", (String) map.get("SESSIONOPERID"));
			map_par.put("OPERNAME", (String) map.get("SESSIONOPERNAME"));
			map_par.put("OPERTYPE", "10");
			map_par.put("PARA1", (String) map.get("GRPSCRIPT"));
			map_par.put("DESCRIPTION",
			I18n.getInstance().getMessage("purview.addopergroupname"));

		    writeLog(map_par);
		}
		}
		catch (ZXYWException e)
		{
			throw e;
		}

	}



	/**
	 * 修改操作员组的标识脚本
	 *
	 * @param modMap HashMap
	 * modMap包括
	 *             SERVICEKEY,OPERGRPID,GRPSCRIPT,GRPSCRIPTDETAIL,SERFLAG,SESSIONOPERID
	 * @return 组不存在时返回0，标识脚本已被其他组使用时返回其个数，修改成功返回-1
	 */
	public int updateRole(HashMap modMap) throws ZXYWException
	{
		try {
		int count = -1;
		HashMap logMap = new HashMap();

		int serflag = 0;
		String serviceKey = (String) modMap.get("SERVICEKEY");
		String operGrpID = (String) modMap.get("OPERGRPID");
		String grpScript = (String) modMap.get("GRPSCRIPT");
		String grpScriptdetail = (String) modMap.get("GRPSCRIPTDETAIL");


		try
		{
			serflag = Integer.parseInt( (String) modMap.get("SERFLAG"));
		}
		catch (NumberFormatException ne)
		{
			serflag = 0;
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		ResultSet result2 = null;

		String sql = null;

		try
		{
			conn = super.dbconn(smpconnstr);

			// 用于判断要Update的操作员组是否存在
			sql = "select count(*) from " +  this.DBsmp02 +
			                "oper_grpscript2 where servicekey=? and opergrpid=?";

			if (zxdb_access.Debug == 1)
				System.out.println("Purview.updateRole:" + sql);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, serviceKey);
			stmt.setString(2, operGrpID);
			result = stmt.executeQuery();
			if (result.next())
			{
				count = result.getInt(1);
			}

			try
			{
				if (result != null)
					result.close();
			}
			catch (Exception ex)
			{
				result = null;
			}

			if(count == 0)
			{
				return count;
			}

			count = -1;
			// 用于判断要Update的操作员组内的标识脚本是否已经存在于其他组
			sql = "select count(*) from " +  this.DBsmp02 +
			                "oper_grpscript2 where servicekey=? and opergrpid!=?"
			                + " and grpscript=?";

			if (zxdb_access.Debug == 1)
				System.out.println("Purview.updateRole:" + sql);

			stmt.close();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, serviceKey);
			stmt.setString(2, operGrpID);
			stmt.setString(3, grpScript);
			result2 = stmt.executeQuery();
			if(result2.next())
			{
				count = result2.getInt(1);
			}

			try
			{
				if (result2 != null)
				result2.close();
			}
			catch(Exception e)
			{
				result2 = null;
			}

			if(count > 0)
			{
				return count;
			}

			count = -1;
			sql = "update " + this.DBsmp02 +
			"oper_grpscript2  set grpscript =?,grpdetail=?"
			+ " ,serflag=? where  servicekey=?"
			 + "  and opergrpid=?";

			if (Debug == 1)
			System.out.println("Purview.addOperGrp:" + sql);

			stmt.close();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, grpScript);
			stmt.setString(2, grpScriptdetail);
			stmt.setInt(3, serflag);
			stmt.setString(4, serviceKey);
			stmt.setString(5, operGrpID);
			if (stmt.executeUpdate() < 0)
				throw new ZXYWException(I18n.getInstance().getMessage("purview.updaterightserror"));

			logMap.put("RESULT", "1");
			return count;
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
					result.close();
			}
			catch (Exception ex)
			{
				result = null;
			}
			try
			{
				if (result2 != null)
					result2.close();
			}
			catch (Exception ex)
			{
				result2 = null;
			}
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			logMap.put("OPERID", (String) modMap.get("SESSIONOPERID"));
			logMap.put("OPERNAME", (String) modMap.get("SESSIONOPERNAME"));
			logMap.put("OPERTYPE", "11");
			logMap.put("PARA1", (String) modMap.get("GRPSCRIPT"));
			logMap.put("DESCRIPTION",
			I18n.getInstance().getMessage("purview.updateRight"));


			if (log2FilePermitted) {
					   StringBuffer sBuf = new StringBuffer();
					   sBuf.append((String)logMap.get("DESCRIPTION"));
					   sBuf.append(" { ");
					   sBuf.append(grpScript);
					   sBuf.append("->");
					   sBuf.append(grpScript);
					   sBuf.append(" } ");
                       LogService ls = LogImpl.getInstance(SERVICEKEY);


					   ls.insertDefaultSecuLogToFile(SERVICEKEY, (String) logMap.get("OPERNAME"),
							                         clientIp, (String)logMap.get("RESULT"), "11",
							                         sBuf.toString());
					}
			writeLog(logMap);
		}
		}
		catch (ZXYWException e){
			throw e;
		}
    }


	/**
	 * 依据操作员名称返回操作员ID
	 *
	 */
	public String getOperIDByOperName(String operName)throws ZXYWException
	{
		return getOperIDByNameAndKey(operName, null);
	}

	/**
	 * 依据操作员名称和服务key返回操作员ID
	 *
	 */
	public String getOperIDByNameAndKey(String operName , String servicekey)
		throws ZXYWException
	{
		String operID = "";
		try{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		String sql = null;

		try
		{
			conn = super.dbconn(smpconnstr);

			sql = "select operid from " + this.DBsmp + "oper_information2"
					+ " where opername = ?";

			boolean byKey = (servicekey != null) && (servicekey.trim().length() > 0);
			if (byKey){
			    sql = sql + " and reserve3 = ?";
			}

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, operName);
			if (byKey){
			    stmt.setString(2, servicekey);
			}
			result = stmt.executeQuery();
			if (result.next())
			{
				operID = result.getString(1);
			}
			try
			{
				if (result != null)
					result.close();
			}
			catch (Exception ex)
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
			catch (Exception ex)
			{
				result = null;
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		}
		catch (ZXYWException ex)
		{
			throw ex;
		}
		return operID;
	}





	/**
	 * 修改虚拟功能组标识脚本
	 * modMap包括
	 * SERVICEKEY,OPERGRPID,GRPSCRIPT,GRPDETAIL,PARAM1,PARAM2,PARAM3,PARAM4,SERFLAG,SESSIONOPERID
	 */
	public void updateOperGrp(HashMap modMap) throws ZXYWException
	{
		try {

		String serviceKey = (String) modMap.get("SERVICEKEY");
		String operGrpID = (String) modMap.get("OPERGRPID");
		String grpScript = (String) modMap.get("GRPSCRIPT");
		String grpDetail = (String) modMap.get("GRPDETAIL");
		String param1 = (String) modMap.get("PARAM1");
		String param2 = (String) modMap.get("PARAM2");
		String param3 = (String) modMap.get("PARAM3");
		String param4 = (String) modMap.get("PARAM4");
		int serflag = 0;
		try
		{
			serflag = Integer.parseInt( (String) modMap.get("SERFLAG"));
		}
		catch (NumberFormatException ne)
		{
			serflag = 0;
		}

		Connection conn = null;
		PreparedStatement stmt = null;

		String sql = null;
		HashMap map_par = new HashMap();

		try
		{
			//操作员组id中含有"|"时，只取其前面的部分
			int sep = operGrpID.indexOf("|");

			if(sep>0)
			{
				operGrpID = operGrpID.substring(0,sep);
			}

			conn = super.dbconn(smpconnstr);

			sql = "update " + this.DBsmp02 +
			"oper_virtual_grpscript  set v_grpscript =?,v_grpdetail=?"
			+ ",param1=?,param2=?,param3=?,param4=?,serflag=? where  servicekey=?"
			 + "  and v_opergrpid=?";

			if (Debug == 1)
			System.out.println("Purview.updateOperGrp:"+sql);

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, grpScript);
			stmt.setString(2, grpDetail);
			stmt.setString(3, param1);
			stmt.setString(4, param2);
			stmt.setString(5, param3);
			stmt.setString(6, param4);
			stmt.setInt(7, serflag);
			stmt.setString(8, serviceKey);
			stmt.setString(9, operGrpID);

		    if (stmt.executeUpdate()<0)
			{
				throw new ZXYWException("update OperGrp failed");
			}

		    map_par.put("RESULT", "1");

		}
		catch (Exception e)
		{
			map_par.put("RESULT", "0");
			System.out.println(e.getMessage() + "\r\nNetwork error.");
			throw new ZXYWException(e.getMessage());
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage() + "\r\nNetwork error.");
			}
			map_par.put("OPERID", (String) modMap.get("SESSIONOPERID"));
			map_par.put("OPERNAME", (String) modMap.get("SESSIONOPERNAME"));
			map_par.put("OPERTYPE", "11");
			map_par.put("PARA1", (String) modMap.get("GRPSCRIPT"));
			map_par.put("DESCRIPTION",
			I18n.getInstance().getMessage("purview.updateopergroupname"));

		    writeLog(map_par);
		}
		}
		catch (ZXYWException e){
			throw e;
		}
    }

	/**
	 * 将操作员移出操作员组
	 */
	public void dismissOperGrp(String operID, String serviceKey, String operGrpID)
		throws ZXYWException
	{
		try {

		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = super.dbconn(smpconnstr);

			//删除oper_rights2中该操作员与操作员组的关联，给出服务key时只删该服务下的
			String sql = "delete from " + DBsmp02 + "oper_rights2 where operid="
				 + "? and opergrpid=?";

			boolean byKey = serviceKey != null && serviceKey.trim().length() > 0;
			if(byKey)
			{
			    sql += " and servicekey = ?";
	        }

			if (super.Debug == 9)
			{
				System.out.println(sql);
			}

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, operID);
			stmt.setString(2, operGrpID);
			if(byKey)
			{
			    stmt.setString(3, serviceKey);
			}
			stmt.executeUpdate();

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
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage() + "\r\nNetwork error.");
				throw new ZXYWException(ex.getMessage() + "\r\nNetwork error.");
			}
     }
		}
		catch (ZXYWException e)
		{
			throw e;
		}
    }


	/**
	 * 将操作员移出操作员组并写日志
	 * map包括SERVICEKEY,OPERID,OPERGRPID,OPERNAME,GRPSCRIPT,PARAM1,PARAM2,PARAM3,PARAM4,SESSIONOPERID
	 */
	public void dismissOperGrpMap(HashMap map) throws ZXYWException
	{
	try {
		System.out.println(map);

		Connection conn = null;
		PreparedStatement stmt = null;
		HashMap map_par = new HashMap();
		try
		{
			conn = super.dbconn(smpconnstr);

			//删除oper_rights2中该操作员与操作员组的关联，给出服务key时只删该服务下的
			String sql = "delete from " + DBsmp02 + "oper_rights2 where operid="
				 + "? and opergrpid=?";

			String serviceKey = (String) map.get("SERVICEKEY");
			boolean byKey = serviceKey != null && serviceKey.trim().length() > 0;
			if(byKey)
			{
			    sql += " and servicekey = ?";
	        }


			if (super.Debug == 9)
			{
				System.out.println(sql);
			}

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, (String) map.get("OPERID"));
			stmt.setString(2, (String) map.get("OPERGRPID"));
			if(byKey)
			{
			    stmt.setString(3, serviceKey);
			}
			stmt.executeUpdate();
			map_par.put("RESULT", "1");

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
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
				conn = null; // 已释放, 下面不再重复释放
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage() + "\r\nNetwork error.");
				throw new ZXYWException(ex.getMessage() + "\r\nNetwork error.");
			}
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception ex)
			{
				stmt = null;
			}

			try
			{
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			map_par.put("OPERID", (String) map.get("SESSIONOPERID"));
			map_par.put("OPERNAME", (String) map.get("SESSIONOPERNAME"));
			map_par.put("OPERTYPE", "9");
             map_par.put("PARA1", (String) map.get("OPERNAME"));
 			map_par.put("PARA2", (String) map.get("GRPSCRIPT"));


				  map_par.put("PARA3",
				   		(String) map.get("PARAM1"));
				  map_par.put("PARA4",
				   		(String) map.get("PARAM2"));
				  map_par.put("PARA5",
				   		(String) map.get("PARAM3"));
				  map_par.put("PARA6",
				   		(String) map.get("PARAM4"));

			map_par.put("DESCRIPTION",
			I18n.getInstance().getMessage("purview.dismissOperator"));

			writeLog(map_par);
		}
	}
	catch (ZXYWException ex) {
		throw ex;
	}
	}
    /**
     * 对funsList中的每个功能，在operFuncs中查找相同服务key、功能组和功能的项：
     * 若其参数覆盖map中的参数，则从funsList中删除该功能，否则将该功能标记FLAG为"1"
     */
    private ArrayList findForbidFuns(ArrayList funsList, ArrayList operFuncs, HashMap map)
            throws ZXYWException
    {
    	try {
    	HashMap tmp = null;

    	String serviceKey = (String) map.get("SERVICEKEY");
    	int param1 = Integer.parseInt((String) map.get("PARAM1"));
    	int param2 = Integer.parseInt((String) map.get("PARAM2"));
    	int param3 = Integer.parseInt((String) map.get("PARAM3"));
    	int param4 = Integer.parseInt((String) map.get("PARAM4"));

    	int funcGrpID = 0;
    	int funcID = 0;

    	String operServiceKey = "";
    	int operParam1 = 0;
    	int operParam2 = 0;
    	int operParam3 = 0;
    	int operParam4 = 0;
    	int operFuncGrpID = 0;
    	int operFuncID = 0;

        ArrayList list = funsList;
        for(int i = list.size() - 1; i >= 0; i--)
        {
            tmp = new HashMap();
			tmp = (HashMap)list.get(i);

			funcGrpID = Integer.parseInt((String)tmp.get("FUNCGRPID"));
			funcID = Integer.parseInt((String)tmp.get("FUNCID"));
			for(int j = 0; j < operFuncs.size(); j++){
			    tmp = new HashMap();
				tmp = (HashMap)operFuncs.get(j);

			    operServiceKey = (String)tmp.get("SERVICEKEY");
				operFuncGrpID = Integer.parseInt((String)tmp.get("FUNCGRPID"));
				operFuncID = Integer.parseInt((String)tmp.get("FUNCID"));

				if(serviceKey.equals(operServiceKey) &&
			        (funcGrpID == operFuncGrpID) && (funcID==operFuncID))
    			{
    			    operParam1 = Integer.parseInt((String)tmp.get("PARAM1"));
    			    operParam2 = Integer.parseInt((String)tmp.get("PARAM2"));
    			    operParam3 = Integer.parseInt((String)tmp.get("PARAM3"));
    			    operParam4 = Integer.parseInt((String)tmp.get("PARAM4"));

					if((param1 == -2) || (operParam1 == 0))
    				{
    				    list.remove(i);
    				    break;
    				}
    				else if(operParam1 == param1)
                    {
                         if(operParam2 == 0)
                        {
                            list.remove(i);
                            break;
                        }
                        else if (operParam2 == param2)
                        {
                            if(operParam3 == 0)
                            {
                                list.remove(i);
                                break;
                            }
                            else if (operParam3 == param3)
                            {
                                if((operParam4 == 0) || (operParam4 == param4))
                                {
                                     list.remove(i);
                                    break;
                                }
                            }
                        }
                    }
     				tmp = new HashMap();
    				tmp = (HashMap)list.get(i);
    				tmp.put("FLAG", "1");
                    list.remove(i);
                    list.add(i, tmp);
    			}
			}
        }

        return list;
    	}
    	catch (IndexOutOfBoundsException e){
    			throw new ZXYWException(e.getMessage());
    	}
    }



    /**
    * 查询operID对应用户及其下级用户所创建的虚拟功能组
    *
    * 返回ArrayList中每一个元素是HashMap
    * HashMap包含OPERGRPID、SERVICEKEY、CREATORID、GRPSCRIPT、GRPDETAIL
    */

    public ArrayList findOperGrpByCreator(String operID, String serviceKey)
            throws ZXYWException
    {	try {	
    	
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        String sql = null;

        try
        {
            conn = super.dbconn(smpconnstr);
            // 获取该用户的所有下级用户
            HashMap pmap = new HashMap();
            pmap.put("OPERID", operID);
            ArrayList operList = this.getChildOperators(pmap);

            String inString = "(";
            for (int i=0; i < operList.size();i++)
            {
            	inString = inString + "?, ";
            }

            // 去除最后面的逗号
            inString = inString.substring(0 , inString.length() - 2);
            // 再添加上右括号，组成in语句的字符串
            inString = inString + ")";


            sql = "select v_opergrpid, " + DBMacro04 + "servicekey" + DBMacro05 + ", creatorid, " + DBMacro04 + "v_grpscript" + 
                  DBMacro05 + "," + DBMacro04 + "v_grpdetail" + DBMacro05 + " from " + DBsmp02 + "oper_virtual_grpscript " +
                  "where creatorid in " + inString;


            boolean byKey = serviceKey != null && serviceKey.trim().length() > 0;
            if(byKey)
            {
                sql += " and servicekey = ?";
            }

            // 按服务key和组ID排序
            sql += " order by servicekey, v_opergrpid";

            stmt = conn.prepareStatement(sql);
            int idx = 1;
            for (int i=0; i < operList.size();i++)
            {
                stmt.setString(idx++, (String) ((HashMap)operList.get(i)).get("OPERID"));
            }
            if(byKey)
            {
                stmt.setString(idx, serviceKey);
            }
            result = stmt.executeQuery();

            while (result.next())
            {
                map = new HashMap();
                map.put("OPERGRPID", result.getInt(1) + "");
                map.put("SERVICEKEY", super.turnoutstr(result.getString(2)
                    .trim()));
                map.put("CREATORID", result.getInt(3) + "");
                map.put("GRPSCRIPT", super.turnoutstr(result.getString(4)
                    .trim()));
                map.put("GRPDETAIL", super.turnoutstr(result.getString(5)
                    .trim()));

                list.add(map);
            }

            try
            {
                if (result != null)
                    result.close();
            }
            catch (Exception ex)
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
            catch (Exception ex)
            {
                result = null;
            }

            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception ex)
            {
                stmt = null;
            }

            try
            {
                if (conn != null)
                    super.dbfree(conn, smpconnstr);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    	}
    	catch (ZXYWException e){
    		throw e;
    	}
    }

	public void delBlankOperGrp(ArrayList list, String servicekey) throws ZXYWException{
		HashMap h = new HashMap();
		try {
			if (list.size()==0) return;

			Connection dbconn = null;
			Statement stmt=null;
			ResultSet rs = null;

			String operGrpID;

			try {
				dbconn = super.dbconn(smpconnstr);

				stmt = super.getstmt(dbconn);
			
				operGrpID = "";

				String idstr = "(";

				String sql = "select count(b.opergrpid), a.opergrpid "  
					       + "from "+ DBsmp02 + "oper_grpscript2 a left join " + DBsmp02
					       + "oper_grpdef b on a.opergrpid = b.opergrpid and a.servicekey = b.servicekey ";

				sql += "where a.servicekey = '" + servicekey + "' ";
				sql += "and a.opergrpid in ";
				
				for(int i = 0 ; i < list.size();i++){
					idstr = idstr + (String)((HashMap)list.get(i)).get("OPERGRPID") + ", ";
				}
				idstr = idstr.substring(0, idstr.length()-2) + ")";

				sql += idstr + " group by a.servicekey, a.opergrpid";

				rs = super.executeQuery(sql, stmt);
				idstr = "(";
				while (rs.next()) {
					if (rs.getInt(1) == 0) {
						idstr += rs.getInt(2) + ", ";
					}
				}

				// no empty group found
				if((idstr.length()) < 3){
					return;
				}


				idstr = idstr.substring(0, idstr.length()-2) + ")";

				
				sql = "begin";
				sql += " delete from "+DBsmp02+"oper_grpdef ";
				sql+="where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				sql += idstr+DBMacro02;
				sql += " delete from "+DBsmp02+"oper_grpscript2 ";
				sql+="where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				sql += idstr+DBMacro02;
				sql += " delete from "+DBsmp02+"oper_rights2 ";
				sql+="where servicekey = '" + servicekey + "' ";
				sql += "and opergrpid in ";
				sql += idstr+DBMacro02;
				
				sql += " end"+DBMacro02;
				if (super.executeUpdate(sql, stmt) < 0) {
					throw new ZXYWException(I18n.getInstance().getMessage("purview.deleterightserror"));
				}
				
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs = null;
				}
			} catch(Exception e) {
				throw new ZXYWException(e.getMessage());
			} finally {
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs = null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ZXYWException e) {
			throw e;
		}
	}


	public ArrayList getServiceList(String servicekey) throws ZXYWException {

		if (servicekey == null) servicekey = ALL;
		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select "+DBMacro04+"servicekey"+DBMacro05+", "+DBMacro04+"description"+DBMacro05+" from "+DBsmp02+"zxin_servicekey";
				if (!servicekey.equals(ALL))
				{
					sql += " where servicekey = '"+servicekey+"'";
				}
				sql += " order by servicekey";
				if(zxdb_access.Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);

				while(rs.next())
				{
					hm = new HashMap();
					hm.put("SERVICEKEY", super.turnoutstr(rs.getString(1).trim()));
					hm.put("DESCRIPTION", super.turnoutstr(rs.getString(2).trim()));
					listRet.add(hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}


	public ArrayList getServiceParamList(String servicekey) throws ZXYWException {

		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select paramorder, "+DBMacro04+"ptablename"+DBMacro05+
					  ", "+DBMacro04+"pfieldname"+DBMacro05+", "+DBMacro04+"pcfieldname"+DBMacro05+
					  ", "+DBMacro04+"pvaluefield"+DBMacro05+", "+DBMacro04+"swhere"+DBMacro05+
					  " from "+DBsmp02+"oper_serviceparam";
					  sql += " where servicekey = '"+servicekey+"'";
				sql += " order by paramorder";
				if(zxdb_access.Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);
				while(rs.next())
				{
					hm = new HashMap();
					hm.put("PARAMORDER", rs.getInt(1)+"");
					hm.put("PTABLENAME", super.turnoutstr(rs.getString(2).trim()));
					hm.put("PFIELDNAME", super.turnoutstr(rs.getString(3).trim()));
					hm.put("PCFIELDNAME", super.turnoutstr(rs.getString(4).trim()));
					hm.put("PVALUEFIELD", super.turnoutstr(rs.getString(5).trim()));
					hm.put("SWHERE", super.turnoutstr(rs.getString(6).trim()));

					listRet.add(hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}

	public ArrayList getServiceParamInfo(HashMap hmSP) throws ZXYWException {

		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select "+(String)hmSP.get("PFIELDNAME")+" as dispalyname"+
					  ", "+(String)hmSP.get("PVALUEFIELD")+
					  " from "+(String)hmSP.get("PTABLENAME")+" "+(String)hmSP.get("SWHERE");

				sql+=" order by "+(String)hmSP.get("PFIELDNAME");

				int index=0;
				String strParam1=(String)hmSP.get("PARAM1");
				String strParam2=(String)hmSP.get("PARAM2");
				String strParam3=(String)hmSP.get("PARAM3");

				// substitute the @1, @2 and @3 placeholders with the given parameters
				while((index=sql.indexOf("@1"))>0)
				{
					sql = sql.substring(0, index)+strParam1+sql.substring(index+2);
				}
				
				while((index=sql.indexOf("@2"))>0)
				{
					sql = sql.substring(0, index)+strParam2+sql.substring(index+2);
				}

				while((index=sql.indexOf("@3"))>0)
				{
					sql = sql.substring(0, index)+strParam3+sql.substring(index+2);
				}
				
				if(Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);
				while(rs.next())
				{
					hm = new HashMap();
					hm.put("NAME", super.turnoutstr(rs.getString(1).trim()));
					hm.put("VALUE", super.turnoutstr(rs.getString(2).trim()));

					listRet.add(hm);
				}

				// make sure an "All" entry with value 0 comes first
				if (listRet.size() > 0) {
					hm = (HashMap) listRet.get(0);
					if (!((String)hm.get("VALUE")).equals("0")) {
						hm = new HashMap();
						hm.put("VALUE", "0");
						hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
						listRet.add(0, hm);
					}
				} else {
					hm = new HashMap();
					hm.put("VALUE", "0");
					hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
					listRet.add(0, hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}


	public ArrayList getServiceParamInfo2(HashMap hmSP) throws ZXYWException {

		ArrayList listRet = new ArrayList();
		HashMap hm = new HashMap();

		try {
			Connection dbconn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			String sql="";
			try
			{
				dbconn=super.dbconn(smpconnstr);
				stmt=super.getstmt(dbconn);

				sql = "select "+(String)hmSP.get("PFIELDNAME")+" as dispalyname"+
					  ", "+(String)hmSP.get("PVALUEFIELD")+
					  ", "+(String)hmSP.get("PROVINDEX")+
					  " from "+(String)hmSP.get("PTABLENAME")+" "+(String)hmSP.get("SWHERE");

				sql+=" order by "+(String)hmSP.get("PFIELDNAME");

				int index=0;
				String strParam1=(String)hmSP.get("PARAM1");
				String strParam2=(String)hmSP.get("PARAM2");
				String strParam3=(String)hmSP.get("PARAM3");

				// substitute the @1, @2 and @3 placeholders with the given parameters
				while((index=sql.indexOf("@1"))>0)
				{
					sql = sql.substring(0, index)+strParam1+sql.substring(index+2);
				}
				
				while((index=sql.indexOf("@2"))>0)
				{
					sql = sql.substring(0, index)+strParam2+sql.substring(index+2);
				}

				while((index=sql.indexOf("@3"))>0)
				{
					sql = sql.substring(0, index)+strParam3+sql.substring(index+2);
				}
				
				if(Debug==1) System.out.println(sql);

				rs=super.executeQuery(sql, stmt);
				while(rs.next())
				{
					hm = new HashMap();
					hm.put("NAME", super.turnoutstr(rs.getString(1).trim()));
					hm.put("VALUE", super.turnoutstr(rs.getString(2).trim()));
					hm.put("PROVINDEX", super.turnoutstr(rs.getString(3).trim()));

					listRet.add(hm);
				}

				// make sure an "All" entry with value 0 comes first
				if (listRet.size() > 0) {
					hm = (HashMap) listRet.get(0);
					if (!((String)hm.get("VALUE")).equals("0")) {
						hm = new HashMap();
						hm.put("VALUE", "0");
						hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
						hm.put("PROVINDEX", "0");
						listRet.add(0, hm);
					}
				} else {
					hm = new HashMap();
					hm.put("VALUE", "0");
					hm.put("NAME", "All "+(String)hmSP.get("PCFIELDNAME"));
					hm.put("PROVINDEX", "0");
					listRet.add(0, hm);
				}

				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}
			}catch(Exception e)
			{
				throw new ZXYWException(e.getMessage());
			}finally
			{
				try {
					if(rs!=null)
						rs.close();
				} catch(Exception e) {
					rs=null;
				}

				try {
					if(stmt!=null)
						stmt.close();
				} catch(Exception e) {
					stmt=null;
				}
				
				try {
					if(dbconn!=null)
						super.dbfree(dbconn,smpconnstr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	

		return listRet;
		
		} catch (ZXYWException e) {
			throw e;
		}
	}
	
	public static String nowString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy"+"."+"MM"+"."+"dd"+" "+"HH"+":"+"mm"+":"+"ss");	
        return formatter.format(new Date());
	}

	public ArrayList getRights(String operID) throws ZXYWException{
		ArrayList arr = new ArrayList();
		HashMap h = null;

		// any failure, including a rethrown one, yields the list gathered so far
		try {
			try {
				Connection dbconn = null;
				Statement stmt = null;
				ResultSet rs = null;
				
				try {
					dbconn = super.dbconn(smpconnstr);
					stmt = super.getstmt(dbconn);

					String sql = "select "+DBMacro04+"b.v_grpscript"+DBMacro05+", "+DBMacro04+"c.description"+DBMacro05+",b.v_opergrpid,b.param1,b.param2,b.param3,b.param4 "+
								 " from "+DBsmp02+"oper_rights2 a, "+DBsmp02+"oper_virtual_grpscript b, "+DBsmp02+"zxin_servicekey c where a.operid = "+operID+" "+
								 "and a.opergrpid = b.v_opergrpid and a.servicekey = c.servicekey order by a.servicekey, a.opergrpid";
					
					rs = super.executeQuery(sql, stmt);
					while(rs.next()) {
						h = new HashMap();

						h.put("GRPSCRIPT", 	   super.turnoutstr(rs.getString(1).trim()));
						h.put("DESCRIPTION",   super.turnoutstr(rs.getString(2).trim()));
						h.put("OPERGRPID",     super.turnoutstr(rs.getInt(3) + "|")+rs.getInt(4)+","+rs.getInt(5)+","+rs.getInt(6)+","+rs.getInt(7));
						arr.add(h);
					}

					try {
						if(rs!=null)
							rs.close();
					} catch(Exception ex) {
						rs=null;
					}
				} catch(Exception e) {
					throw new ZXYWException(e.getMessage());
				} finally {
					try {
						if(rs!=null)
							rs.close();
					} catch(Exception e) {
						rs=null;
					}

					try {
						if(stmt!=null)
							stmt.close();
					} catch(Exception e) {
						stmt=null;
					}
					
					try {
						if(dbconn!=null)
							super.dbfree(dbconn,smpconnstr);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IndexOutOfBoundsException e) {
				throw new ZXYWException(e.getMessage());
			} catch (ZXYWException e) {
				throw e;
			}
		} catch (Throwable e) {
		}

		return arr;
	}

	public ArrayList getRights(int operID) throws ZXYWException{
		try {
			return getRights(operID+"");
		} catch (ZXYWException e) {
			throw e;
		}
	}

	public void writeLog(HashMap hmArgs) throws ZXYWException{
		Connection dbconn = null;
		Statement stmt = null;
		StringBuffer sql = new StringBuffer();
		try {
			String para1 = StringUtil.isEmpty((String)hmArgs.get("PARA1"))?" ":(String)hmArgs.get("PARA1");
			String para2 = StringUtil.isEmpty((String)hmArgs.get("PARA2"))?" ":(String)hmArgs.get("PARA2");
			String para3 = StringUtil.isEmpty((String)hmArgs.get("PARA3"))?" ":(String)hmArgs.get("PARA3");
			String para4 = StringUtil.isEmpty((String)hmArgs.get("PARA4"))?" ":(String)hmArgs.get("PARA4");
			String para5 = StringUtil.isEmpty((String)hmArgs.get("PARA5"))?" ":(String)hmArgs.get("PARA5");
			String para6 = StringUtil.isEmpty((String)hmArgs.get("PARA6"))?" ":(String)hmArgs.get("PARA6");
			
			String descr = StringUtil.isEmpty((String)hmArgs.get("DESCRIPTION"))?" ":(String)hmArgs.get("DESCRIPTION");
			// cut the description to fit 255 bytes
			if(descr.getBytes().length>255) {
		       descr = new String(descr.getBytes(),0 ,255);
		       descr = descr.substring(0,descr.length()-1);
		    }
			
			if (!StringUtil.isEmpty((String)hmArgs.get("SERVICEKEY"))) {
				setServiceKey((String)hmArgs.get("SERVICEKEY"));
			}

			dbconn = super.dbconn(smpconnstr);
			stmt = super.getstmt(dbconn);

			String sMonth = getTime(1);

			if (logType == 0) {
			    sql.append("insert into "+DBzxin02+SER_LOG_TABLE+sMonth+" values (");
				sql.append("?");
			} else {
				sql.append("insert into "+DBzxin02+SER_LOG_TABLE+sMonth+" values ('");
				sql.append(SERVICEKEY);
				sql.append("',");
				sql.append("?");
			}

			sql.append(", ?");
			sql.append(",'"+getTime(0)+"'");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?");
			sql.append(", ?)");

			String sSql = sql.toString();
			if(zxdb_access.Debug==9) System.out.println(sSql);
			if (super.getPreStmt(dbconn, sSql, hmArgs.get("OPERID"), hmArgs.get("OPERNAME"), hmArgs.get("OPERTYPE"),
					hmArgs.get("RESULT"), para1, para2, para3, para4, para5, para6, descr).executeUpdate()<0) {
				System.out.println("Write operating log failed");
			}

		} catch(Exception e) {
		} finally {
			try {
				if(stmt!=null)
					stmt.close();
			} catch(Exception e) {
				stmt=null;
			}

			try {
				if(dbconn!=null)
					super.dbfree(dbconn,smpconnstr);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

    public ArrayList getOperType(HashMap hash) throws ZXYWException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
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
        String sql = "";
        try{
            conn = super.dbconn(smpconnstr);
            stmt = super.getstmt(conn);
            HashMap  map = new HashMap();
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
                startdate = java.sql.Date.valueOf(sStartTime.replace('.','-'));
                enddate = java.sql.Date.valueOf(sEndTime.replace('.','-'));
    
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
                        startyear = nowyear;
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
            String sTmp = "";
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

    public boolean grp_rightsmod(HashMap map)
    {
		boolean bIsOK = false;
		String sessionOperId = (String) map.get("SESSIONOPERID");
		HttpServletRequest req = (HttpServletRequest) map.get("REQUEST");
		HashMap logMap = new HashMap();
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

        try
        {
	        //以下数据库操作先删除相应功能组，然后才插入相应功能组记录
	        String sTmp1="";
	        String sFGrp1="";
	        String sFunc1="";
	        StringBuffer buf=new StringBuffer();
	        buf.append(" delete from ").append(this.DBsmp02).append("oper_grpdef where opergrpid=?");
	        buf.append(" and servicekey=?");
	        updateWithParams(buf.toString(), sOpergrpid, sSerkey);
	        System.out.println(buf.toString());
	        for (int i=0; i<vTmp.size(); i++)
	        {
	        	StringBuffer buf1=new StringBuffer();
	            sTmp1 = vTmp.get(i).toString();
	            int iTmp1 = sTmp1.indexOf("_");
	            sFGrp1 = sTmp1.substring(0,iTmp1);
	            sFunc1 = sTmp1.substring(iTmp1 + 1);
	            buf1.append(" insert into ").append(this.DBsmp02).append("oper_grpdef values(?,?,?,?) ");
	            if (Debug==1)
	                System.out.println(buf1.toString());
	            updateWithParams(buf1.toString(), sOpergrpid, sFGrp1, sFunc1, sSerkey);
	        }
	        bIsOK = true;
	        return true;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            return false;
        }
        finally
        {
            logMap.put("OPERID", sessionOperId);
            logMap.put("OPERNAME", (String) map.get("SESSIONOPERNAME"));
            logMap.put("OPERTYPE", "11");
            logMap.put("RESULT", bIsOK ? "1" : "0");
            logMap.put("PARA1", roleName);
            logMap.put("DESCRIPTION", I18n.getInstance().getMessage("purview.updateRight"));
            try {
                writeLog(logMap);
            } catch (ZXYWException e) {
                e.printStackTrace();
            }
            if (log2FilePermitted) {
                LogService ls = LogImpl.getInstance(SERVICEKEY);
                ls.insertDefaultSecuLogToFile(SERVICEKEY, (String) logMap.get("OPERNAME"), Client,
                        (String) logMap.get("RESULT"), "11", logMap.get("DESCRIPTION") + " { " + roleName + " } ");
            }
        }
    }
    
    private void updateWithParams(String sql, Object... params) throws Exception
    {
    	Connection conn = null;
        PreparedStatement mystmt = null;
    	try
        {
            if (this.Debug==9)
                System.out.println(sql);

            conn = super.dbconn(this.smpconnstr);
            mystmt = super.getPreStmt(conn, sql, params);
            mystmt.executeUpdate();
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
            String sSql  = "select grpscript,creatorid from " + this.DBsmp02 + "oper_grpscript2 where servicekey=?"
                           + " and opergrpid=?";
            if (Debug==1)
            {
                System.out.println(sSql);
            }

            result = super.executeQuery(super.getPreStmt(conn, sSql, sSerkey, sOpergrpid));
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

    /**
     * 获得操作员在业务下的权限组
     * @param sSerkey 业务键
     * @param sOperid 操作员ID
     * @return Vector 相应的权限
	 * Vector的内容是以种类依次填充的：{组ID，组名称，创建者ID，组描述，serflag}
     * 创建者ID为0的是超级管理员
     * oper_grpscript2是业务权限表；oper_rights2是操作员权限表
     */
    public Vector getRoles(String sSerkey,String sOperid)  throws ZXYWException {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        ResultSet result4 = null;
    	Vector vRet=new Vector(); 	
    	Vector vtmp=new Vector();
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?";
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){//0：超级用户
					sSql="select opergrpid,grpscript,creatorid,grpdetail,serflag from "+DBsmp02+
					"oper_grpscript2 where servicekey=?"+
					" order by grpscript";
					result2=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getString(4).trim());
						vRet.addElement(result2.getInt(5)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{//不是超级用户
					sSql="select distinct a.opergrpid,a.grpscript,a.creatorid, a.grpdetail,a.serflag from "
		 		 				+DBsmp02+"oper_grpscript2 a, "
		 		 				+DBsmp02+"oper_rights2 b, "
								+DBsmp02+"oper_virtual_grpdef c "
								+"where a.opergrpid=c.opergrpid and c.v_opergrpid = b.opergrpid "
		 		 				+"and b.operid=?"+
		 		 				" and a.servicekey=?"+
		 		 				" and c.servicekey=?"+
								" order by a.grpscript";
					result3=queryWithParams(myconn,sSql,new String[]{sOperid,sSerkey,sSerkey});
 		        	while(result3.next()){
 		        		vRet.addElement(result3.getString(1).trim());
						vRet.addElement(super.turnoutstr(result3.getString(2).trim()));
						vRet.addElement(result3.getString(3).trim());
						vRet.addElement(result3.getString(4).trim());
						vRet.addElement(result3.getInt(5)+"");
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
						
					sSql="select opergrpid,grpscript,creatorid,grpdetail,serflag from "+
						DBsmp02+"oper_grpscript2 where servicekey=?"+
						" and creatorid=?";
					result4=queryWithParams(myconn,sSql,new String[]{sSerkey,sOperid});
					while(result4.next()){
						vRet.addElement(result4.getString(1).trim());
						vRet.addElement(super.turnoutstr(result4.getString(2).trim()));
						vRet.addElement(result4.getString(3).trim());
						vRet.addElement(result4.getString(4).trim());
						vRet.addElement(result4.getInt(5)+"");
					}
					try{
						if (result4 != null) result4.close();
					}
					catch (Exception e) {result4=null;}	
				}
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException("right.getRoles(): "+Strmsg);
		}
		finally{
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			try{
				if (result2 != null)   result2.close();
			}
			catch (Exception e) {result2=null;}
			try{
				if (result3 != null)   result3.close();
			}
			catch (Exception e) {result3=null;}
			try{
				if (result4 != null)   result4.close();
			}
			catch (Exception e) {result4=null;}

			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				Strmsg="Conn DB Err: "+e.getMessage();
				throw new ZXYWException("getRoles(): "+Strmsg);
			}
		}
		return vRet;	
    }
   /**
   	* @return the number of Vector elements per record returned by getRoles()
   	*/
   public int getGetRolesRows(){
   	  return 5;
   } 
           
    // 权限质询，根据操作员ID，返回权限描述组成的向量
    public Vector roleScriptQry(String sSerkey,String sOperid) throws ZXYWException {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        ResultSet result4 = null;
    	Vector vRet=new Vector(); 
    	Vector vDisable=new Vector();	
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?"
				+" order by "+"creatorid"; 
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){
					sSql="select opergrpid,grpscript,creatorid,serflag from "+DBsmp02+
					"oper_grpscript2 where servicekey=?"+" order by "+"grpscript";
					result2=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getInt(4)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{
					sSql="select distinct a.opergrpid,a.grpscript,a.creatorid,a.serflag from "
		 		 				+DBsmp02+"oper_grpscript2 a, "
		 		 				+DBsmp02+"oper_rights2 b "
		 		 				+"where a.opergrpid=b.opergrpid and b.operid=?"+
		 		 			" and a.servicekey=?"+" order by "+"a.grpscript";
	        
					result3=queryWithParams(myconn,sSql,new String[]{sOperid,sSerkey});

 		        	while(result3.next()){
 		        		vDisable.addElement(result3.getString(1).trim());
						vDisable.addElement(super.turnoutstr(result3.getString(2).trim()));
						vDisable.addElement(result3.getString(3).trim());
						vDisable.addElement(result3.getInt(4)+"");
 		        		
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
					
					int i=0,n=vDisable.size();
					boolean badd=true;		
					sSql="select opergrpid,grpscript,creatorid,serflag from "+DBsmp02+
					"oper_grpscript2 where servicekey=?"+" order by "+"grpscript";
					result4=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result4.next()){
						badd=true;
						for(i=0;i<n;i=i+roleScriptQryRows()){
							if(vDisable.get(i).toString().equals(result4.getString(1).trim())){
								badd=false;
								break;
								}
							}
						if(badd){
							if(result4.getString(3).equals(sOperid)){
								vRet.addElement(result4.getString(1).trim());
								vRet.addElement(super.turnoutstr(result4.getString(2).trim()));
								vRet.addElement(result4.getString(3).trim());
								vRet.addElement(result4.getInt(4)+"");
							}
							else{
								vDisable.addElement(result4.getString(1).trim());
								vDisable.addElement(super.turnoutstr(result4.getString(2).trim()));
								vDisable.addElement(result4.getString(3).trim());
								vDisable.addElement(result4.getInt(4)+"");
							}		
						}
					}
					try{
						if (result4 != null)   result4.close();
					}
					catch (Exception e) {result4=null;}
								
				}
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException("right.oper_grpscriptqry(): "+Strmsg);
		}
		finally{
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			try{
				if (result2 != null)   result2.close();
			}
			catch (Exception e) {result2=null;}
			
			try{
				if (result3 != null)   result3.close();
			}
			catch (Exception e) {result3=null;}
			
			try{
				if (result4 != null)   result4.close();
			}
			catch (Exception e) {result4=null;}
			
			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				Strmsg="Conn DB Err: "+e.getMessage();
				throw new ZXYWException("oper_grpscriptqry(): "+Strmsg);
			}
		}
		return vRet;	
    }    	
	
	//按名称前缀查询操作员可见的虚拟组列表
	public Vector oper_grpscriptqryByName(String sSerkey,String sOperid,String grpName) throws ZXYWException {
		Vector ret=new Vector();
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
    	Vector vRet=new Vector(); 	
    	Vector vtmp=new Vector();
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?";
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){//0：超级用户
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag from "+DBsmp02+
					"oper_virtual_grpscript where servicekey=?"+
					" order by v_grpscript";
					result2=queryWithParams(myconn,sSql,new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getInt(4)+"");
						vRet.addElement(result2.getInt(5)+"");
						vRet.addElement(result2.getInt(6)+"");
						vRet.addElement(result2.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result2.getString(8).trim()));
						vRet.addElement(result2.getInt(9)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{//不是超级用户
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag  from "
							+DBsmp02+"oper_virtual_grpscript where servicekey=? and creatorid="
							+"?";
					result3=queryWithParams(myconn,sSql,new String[]{sSerkey,sOperid});
 		        	while(result3.next()){
 		        		vRet.addElement(result3.getString(1).trim());
						vRet.addElement(super.turnoutstr(result3.getString(2).trim()));
						vRet.addElement(result3.getString(3).trim());
						vRet.addElement(result3.getInt(4)+"");
						vRet.addElement(result3.getInt(5)+"");
						vRet.addElement(result3.getInt(6)+"");
						vRet.addElement(result3.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result3.getString(8).trim()));
						vRet.addElement(result3.getInt(9)+"");
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
						
				}
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException(Strmsg);
		}
		finally{
			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				e.printStackTrace();
			}
		}
		
		for(int i=0;i<vRet.size();i+=oper_grpscriptqryrows()){
			String name=(String)vRet.get(i+1);//虚拟组名称
			if(name.startsWith(grpName)||grpName.trim().length()==0){
				ret.add(vRet.get(i));
				ret.add(vRet.get(i+1));
				ret.add(vRet.get(i+2));
				ret.add(vRet.get(i+8));//组状态
			}
		}
		return ret;	
    }
    
	//根据业务ID查询操作员可见的虚拟组列表
	public Vector oper_grpscriptqry(String sSerkey,String sOperid) throws ZXYWException {
        Connection myconn = null;
        Statement mystmt = null;
        ResultSet result = null;
        ResultSet result2 = null;
        ResultSet result3 = null;
        ResultSet result4 = null;
    	Vector vRet=new Vector(); 	
    	Vector vtmp=new Vector();
        String sSql="";
		try{
			myconn = super.dbconn(smpconnstr);
			mystmt=super.getstmt(myconn);
            sSql="select creatorid from "+DBsmp02+"oper_information2 where operid=?";
			result=queryWithParams(myconn,sSql,new String[]{sOperid});
			//用创建者来判断是否超级用户
			if(result.next()){
				if(result.getInt(1)==0){//0：超级用户
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag from "+DBsmp02+
					"oper_virtual_grpscript";
					if(!sSerkey.equals(ALL))
						sSql=sSql+" where servicekey = ?";
					sSql=sSql+" order by v_grpscript";
					
					result2=queryWithParams(myconn,sSql,
						sSerkey.equals(ALL)?new String[0]:new String[]{sSerkey});
					while(result2.next()){
						vRet.addElement(result2.getString(1).trim());//虚拟组ID
						vRet.addElement(super.turnoutstr(result2.getString(2).trim()));//虚拟组名称
						vRet.addElement(result2.getString(3).trim());
						vRet.addElement(result2.getInt(4)+"");
						vRet.addElement(result2.getInt(5)+"");
						vRet.addElement(result2.getInt(6)+"");
						vRet.addElement(result2.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result2.getString(8).trim()));
						vRet.addElement(result2.getInt(9)+"");
					}
					try{
						if (result2 != null)   result2.close();
					}
					catch (Exception e) {result2=null;}
				}
				else{//不是超级用户
					sSql="select distinct a.v_opergrpid,a.v_grpscript,a.creatorid,a.param1,a.param2,a.param3,a.param4,v_grpdetail,serflag from "
							+DBsmp02+"oper_virtual_grpscript a, " 
		 		 			+DBsmp02+"oper_rights2 b "
		 		 			+"where a.v_opergrpid=b.opergrpid and b.operid=?"+
		 		 			" and a.servicekey=?"
							+" order by v_grpscript";
					result3=queryWithParams(myconn,sSql,new String[]{sOperid,sSerkey});
 		        	while(result3.next()){
 		        		vRet.addElement(result3.getString(1).trim());
						vRet.addElement(super.turnoutstr(result3.getString(2).trim()));
						vRet.addElement(result3.getString(3).trim());
						vRet.addElement(result3.getInt(4)+"");
						vRet.addElement(result3.getInt(5)+"");
						vRet.addElement(result3.getInt(6)+"");
						vRet.addElement(result3.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result3.getString(8).trim()));
						vRet.addElement(result3.getInt(9)+"");
 		        	}
					try{
						if (result3 != null) result3.close();
					}
					catch (Exception e) {result3=null;}
					
					//操作员自己创建的虚拟组
					sSql="select v_opergrpid,v_grpscript,creatorid,param1,param2,param3,param4,v_grpdetail,serflag "
							+" from "+DBsmp02+"oper_virtual_grpscript where servicekey=?"+" and creatorid=?"+" order by v_grpscript";
					result4=queryWithParams(myconn,sSql,new String[]{sSerkey,sOperid});
 		        	while(result4.next()){
 		        		vRet.addElement(result4.getString(1).trim());
						vRet.addElement(super.turnoutstr(result4.getString(2).trim()));
						vRet.addElement(result4.getString(3).trim());
						vRet.addElement(result4.getInt(4)+"");
						vRet.addElement(result4.getInt(5)+"");
						vRet.addElement(result4.getInt(6)+"");
						vRet.addElement(result4.getInt(7)+"");
						vRet.addElement(super.turnoutstr(result4.getString(8).trim()));
						vRet.addElement(result4.getInt(9)+"");
 		        	}
					try{
						if (result4 != null) result4.close();
					}
					catch (Exception e) {result4=null;}
					
				}
				System.out.println("++++"+sSql);
			}
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			mystmt.close();
		}
		catch(Exception ex){
			errorCode=703;
			vRet.clear();
			Strmsg=ex.getMessage();
			if (zxdb_access.Debug==1) Strmsg+=" Err SQL:"+sSql;
			throw new ZXYWException(Strmsg);
		}
		finally{
			try{
				if (result != null)   result.close();
			}
			catch (Exception e) {result=null;}
			try{
				if (result2 != null)   result2.close();
			}
			catch (Exception e) {result2=null;}
			try{
				if (result3 != null)   result3.close();
			}
			catch (Exception e) {result3=null;}
			
			try{
				if (result4 != null)   result4.close();
			}
			catch (Exception e) {result4=null;}
			
			try{
				if (myconn != null) super.dbfree(myconn,smpconnstr);
			}
			catch (Exception e) {
				errorCode=701;
				e.printStackTrace();
			}
		}
		return vRet;	
    }
	
	public int roleScriptqryrows(){
		return 4;
	}
	
	public int operGrpScriptqryrows(){
		return 4;
	}

	//每条虚拟组记录在结果Vector中所占的元素个数
	public int oper_grpscriptqryrows(){
		return 9;
	}
	public int roleScriptQryRows(){
		return 4;
	}

	//执行带参数的查询，结果集关闭时语句随之关闭
	private ResultSet queryWithParams(Connection conn,String sql,String[] params) throws SQLException {
		PreparedStatement ps=conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1,params[i]);
			}
			ps.closeOnCompletion();
			return ps.executeQuery();
		}
		catch(SQLException e){
			ps.close();
			throw e;
		}
	}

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
            String sOperfunc = props.getProperty(serviceKey + "-" + opfunname);
            return this.oper_grpfuncareachk(sOperfunc, param1, param2,
                    param3, param4);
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
                "oper_" + serviceKey + "_opertype where opertypename=?";

            result = super.executeQuery(super.getPreStmt(conn, sql, description));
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
         SERVICEKEY = sk;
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
         String sMonth = operTime.substring(5, 7);
         if (flag == 0)
         {
                 return operTime;
         }
         else
         {
                 return sMonth;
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
            String encryptedPwd = dc.VarLenEncrypt(this.clearPwd(newpwd) + "11",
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
                buf.append(encryptedPwd);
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
                rule.putPwdInHistory(operName, encryptedPwd, param);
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

	/**
	 * 发送密码到operator.
	 * @param map 需要<code>SERFLAG, YWYY_CODE_ATTRIBUTE, OPERNAME, OPERPWD, EMAIL, PHONENUMBER</code>,
	 * 必要时还需要<code>REGCODE</code>
	 */
	public void sendPassword2Operator(HashMap map)
	{
		String flag = (String) map.get("SERFLAG");
		String spid = (String) map.get("YWYY_CODE_ATTRIBUTE");
		String usrName = (String) map.get("OPERNAME");
		String pwd = clearPwd((String)map.get("OPERPWD"));
		String email = (String) map.get("EMAIL");
		String subscriber = (String) map.get("PHONENUMBER");
		
		// 未设置通知方式时，不发送密码通知信
		boolean hasNotification  = getNotifyType()>0;
		if(!hasNotification) return;

		String msg = null;
		if(flag.equals("1")){
			if(!spid.equals("0") )
				msg = I18n.getInstance().getMessage("purview.pwdnotifymessage");
			else
				msg = I18n.getInstance().getMessage("purview.pwdnotifymessageprereg");
		}
		else if(flag.equals("0"))
			msg = I18n.getInstance().getMessage("purview.syspwdnotifymessage");
		else if (flag.equals("3"))
			msg = I18n.getInstance().getMessage("purview.grpnotifymessage");
		else if (flag.equals("4"))
			msg = I18n.getInstance().getMessage("purview.channelNotifyMessage");
		
		int sep = msg.indexOf("|");
		String subject = (sep >=0 )? msg.substring(0, sep):"";
		String body = msg.substring(sep+1);
		
		int p1,p2,p3;
		StringBuffer buf = null;
		NotifyService ns = null;
		ns = NotifyImpl.getInstance();
		
		p1 = body.indexOf("$1");
		p2 = body.indexOf("$2");
		p3 = body.indexOf("$3");

		buf = new StringBuffer();
		buf.append(body.substring(0,p1));
		
		// flag为1或3时填入业务编号，业务编号为0时填入注册码
		if(flag.equals("1") || flag.equals("3"))
		{
			if(!spid.equals("0") )
				buf.append(spid);	
			else			
				buf.append("{").append((String)map.get("REGCODE")).append("}");
		}		
		else if(flag.equals("0"))
		{
			buf.append("");			
		}

		buf.append(body.substring(p1+2,p2));
		buf.append(usrName);
		buf.append(body.substring(p2+2,p3));
		buf.append(pwd);
					
		//通过短信和email方式发送
		if(!"".equals(subscriber.trim())) {
			try {			
				ns.sendTextMessage(1,subject,buf.toString(),
						"",new String[]{subscriber},null);			
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
		}
		if (!"".equals(email.trim())) {     
			try {
				ns.sendTextMessage(3,subject,buf.toString(),
						"",new String[]{email},null);						
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
		}//end of if
	} // end of method
	
	/**
	 * 删除组或者组员的所有权限. 当删除组或者组员时调用.
	 * @param operid String
	 * @param serviceKey String
	 * @throws ZXYWException
	 */
	public void deleteAllRightsFromOperGrp(String operid, String serviceKey)
			throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			StringBuffer buf = new StringBuffer();
			
			buf.append("delete from ");
			buf.append(DBsmp02);
			buf.append("oper_rights2 where operid=");
			buf.append(numericSql(operid));
			buf.append(" and servicekey='");
			buf.append(quoteSql(serviceKey));
			buf.append("'");
			if(super.Debug==9) System.out.println(buf.toString());			
			
			if(super.executeUpdate(buf.toString(),stmt)<0) {
				throw new ZXYWException("deleteAllRightsFromOperGrp failed.");
			}
		}
		catch(Exception e)
		{
			throw new ZXYWException(e.getMessage());
		}
		finally
		{
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt = null;}
			
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception e){;}
		}			
	}
	
	/**
	 * 获取指定操作员本身及其直接下级操作员的信息.
	 * 返回一个ArrayList,元素为HashMap.
	 * @param operID String
	 * @param name String
	 * @param serflag String 
	 * @throws ZXYWException
	 * @return ArrayList
	 */
	private ArrayList getChildOperators2(String operID,String name, String serflag) throws ZXYWException
	{
		ArrayList childOperator = new ArrayList();
		HashMap m = null;
		
		try{
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs1 = null;
			ResultSet rs2 = null;
			ResultSet rs3 = null;
			ResultSet rs4 = null;
			ResultSet rs5 = null;
			try{			
				conn = super.dbconn(smpconnstr);
				stmt = super.getstmt(conn);
				//查询父操作员名称
				String parentID = "";
				String parentName = "";
				String sql  ="";
				sql = "select creatorid from "+ DBsmp02 +"oper_information2 where operid = "+numericSql(operID);
				rs1 = super.executeQuery(sql,stmt);
				if(rs1.next())
				{
					parentID = rs1.getInt(1)+"";						
				}					
				if(parentID.length()>0)
				{
					sql = "select "+DBMacro04+"opername"+DBMacro05+" from "+DBsmp02+"oper_information2 where operid = "+parentID;
					rs5 = super.executeQuery(sql,stmt);
					if(rs5.next())
						{parentName = super.turnoutstr(rs5.getString(1));}					
					try{if(rs5!=null) rs5.close();}catch(Exception e){rs5 = null;}
				}
				try{if(rs1!=null) rs1.close();}catch(Exception e){rs1 = null;}
				
				sql = "select a.operid, "+DBMacro04+"a.opername"+DBMacro05
				+", "+DBMacro04+"a.operallname"+DBMacro05+", "+DBMacro04+"a.operdescription"+DBMacro05+", a.operstatus, "
				+DBMacro04+"a.changetime"+DBMacro05+", "+DBMacro04+"a.hostname"+DBMacro05+", "
				+"b.serflag"
				+" from "+DBsmp02+"oper_information2 a ,"+DBsmp02+"oper_service b"
				+" where a.operid = b.operid and a.operid = "+numericSql(operID);

				System.out.println(sql);
				rs2 = super.executeQuery(sql,stmt);
				if(rs2.next())
				{
					m = new HashMap();
					m.put("OPERID", rs2.getInt(1)+"");
					m.put("OPERNAME", super.turnoutstr(rs2.getString(2)));
					m.put("OPERALLNAME", super.turnoutstr(rs2.getString(3)));
					m.put("OPERDESCRIPTION", super.turnoutstr(rs2.getString(4)));
					m.put("OPERSTATUS", rs2.getInt(5)+"");
					m.put("CHANGETIME", super.turnoutstr(rs2.getString(6)));
					m.put("HOSTNAME", super.turnoutstr(rs2.getString(7)));
					m.put("CREATORNAME", parentName);
					m.put("SERFLAG", super.turnoutstr(rs2.getString(8)));
						
					childOperator.add(m);	
				}						
				try{
					if (rs2 != null) {
						rs2.close();
					}
				}
				catch (Exception e) {
					rs2 = null;
				}

				// 查询子操作员
				int size = childOperator.size();				
				for(int i=0;i<size;i++)
				{
					m = (HashMap)childOperator.get(i);
					parentID = (String)m.get("OPERID");
					parentName = (String)m.get("OPERNAME");					
					//根据操作员Id查找子操作员
					sql = "select a.operid, "+DBMacro04+"opername"+DBMacro05
					+", "+DBMacro04+"operallname"+DBMacro05+", "+DBMacro04+"operdescription"+DBMacro05+", operstatus, "
					+DBMacro04+"changetime"+DBMacro05+", "+DBMacro04+"hostname"+DBMacro05+", b.serflag"					
					+" from "+DBsmp02+"oper_information2 a,";
					sql +=  DBsmp02+"oper_service b";
						
					sql += " where a.creatorid = "+parentID;
					sql += " and a.opername like '"+(name == null ? "" : name.replace("'", "''"))+"%' and a.operid = b.operid ";
					if(!"-1".equals(serflag))
					{
						sql += "and b.serflag=" + numericSql(serflag);
					}
					if(Purview.Debug==1) {
						System.out.println(sql);
					}

					rs3 = super.executeQuery(sql,stmt);
					while(rs3.next())
					{
						m = new HashMap();
						m.put("OPERID", rs3.getInt(1)+"");
						m.put("OPERNAME", super.turnoutstr(rs3.getString(2)));
						m.put("OPERALLNAME", super.turnoutstr(rs3.getString(3)));
						m.put("OPERDESCRIPTION", super.turnoutstr(rs3.getString(4)));
						m.put("OPERSTATUS", rs3.getInt(5)+"");
						m.put("CHANGETIME", super.turnoutstr(rs3.getString(6)));
						m.put("HOSTNAME", super.turnoutstr(rs3.getString(7)));
						m.put("CREATORNAME", parentName);
						m.put("SERFLAG", super.turnoutstr(rs3.getString(8)));
						childOperator.add(m);						
					}
				}
				try{
					if (rs3 != null) {
						rs3.close();
					}
				}
				catch (Exception e) {
					rs3 = null;
				}
				if(stmt!=null) stmt.close();
			}catch(Exception e){
				System.out.println(e.getMessage());
				throw new ZXYWException(e.getMessage());
			}
			finally{
				try{
					if (rs1 != null) {
						rs1.close();
					}
				}
				catch (Exception e) {
					rs1 = null;
				}
				try{
					if (rs2 != null) {
						rs2.close();
					}
				}
				catch (Exception e) {
					rs2 = null;
				}
				try{
					if (rs3 != null) {
						rs3.close();
					}
				}
				catch (Exception e) {
					rs3 = null;
				}
				try{
					if (rs4 != null) {
						rs4.close();
					}
				}
				catch (Exception e) {
					rs4 = null;
				}
				try{
					if (rs5 != null) {
						rs5.close();
					}
				}
				catch (Exception e) {
					rs5 = null;
				}
				try{
					if (stmt != null) {
						stmt.close();
					}
				}
				catch (Exception e) {
					stmt = null;
				}

				try{
					if (conn != null) {
						super.dbfree(conn, smpconnstr);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		catch (ZXYWException se) {
				throw se;
		}
		catch(Throwable t)
		{
			// 其他异常时返回已取得的结果
		}

		return childOperator;
	} 
	
	
	/**
	 * 设置相关类型的业主号码和 用户标识的关系
	 * @param type：业主类型
	 * @param code：业主号码
	 * @param operId：用户标识
	 * @param serviceKey：管理域编码
	 * @return void
	 */
	public void setOwnerOperatorRelation(int type,String code,long operId,String serviceKey)
		throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;
		StringBuffer buf = new StringBuffer();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			buf.append("insert into ");
			buf.append(DBsmp02).append("oper_service values('");
			buf.append(quoteSql(serviceKey)).append("',");
			buf.append(operId).append(",");
			buf.append(type).append(",");
			buf.append(numericSql(code)).append(")");
			if(Debug==1) System.out.println(buf.toString());
			if(super.executeUpdate(buf.toString(),stmt)<0)
			{
				throw new Exception(I18n.getInstance().getMessage("purview.setOwnerOperatorRelation error"));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}
	}


	/**
	 * 通过操作员标识来获取他的所有所属业主号的相关信息
	 * @param operId：操作员标识
	 * @return HashMap<String,String> 关键码:serflag，值：serindex
	 */
	public HashMap getOwnerCodeByOperId(long operId)
		throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		HashMap ret = new HashMap();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			buf.append("select serflag,serindex from ");
			buf.append(DBsmp02).append("oper_service where operid=");
			buf.append(operId);
			if(Debug==1) System.out.println(buf.toString());
			result = super.executeQuery(buf.toString(),stmt);
			while(result.next())
			{
				ret.put(result.getInt("serflag")+"",result.getLong("serindex")+"");
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try{
				if(result!=null) result.close();
			}catch(Exception e){	result =null;}
			
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}
		return ret;
	}
	
	

	/**
	 * 通过操作员标识和业主号类型来获取他的所属业主号
	 * @param type：业主号类型
	 * @param operId：操作员标识
	 * @param serviceKey：管理域编码
	 * @return String：业主索引值
	 */
	public String getOwnerCodeByTypeAndOperId(int type,long operId,String serviceKey)
		throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		String ret = new String();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			buf.append("select serindex from ");
			buf.append(DBsmp02).append("oper_service where operid=");
			buf.append(operId).append(" and serflag=");
			buf.append(type).append(" and servicekey='");
			buf.append(quoteSql(serviceKey)).append("'");			
			if(Debug==1) System.out.println(buf.toString());
			result = super.executeQuery(buf.toString(),stmt);
			while(result.next())
			{
				ret = result.getLong("serindex")+"";
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try{
				if(result!=null) result.close();
			}catch(Exception e){	result =null;}
			
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}
		return ret;
	}
	

	/**
	 * 通过业主号码和类型来获取所属该业主的操作员信息
	 * @param type：业主类别
	 * @param code：业主号码
	 * @param servicekey：管理域编码
	 * @return List 元素为HashMap
	 */
	public List getOperInfoByOwnerCode(int type,String code,String servicekey)
		throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		ArrayList ret = new ArrayList();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			buf.append("select operid from ");
			buf.append(DBsmp02).append("oper_service where serindex=");
			buf.append(numericSql(code)).append(" and serflag=");
			buf.append(type).append(" and servicekey='");
			buf.append(quoteSql(servicekey)).append("'");			
			if(Debug==1) System.out.println(buf.toString());
			result = super.executeQuery(buf.toString(),stmt);
			while(result.next())
			{
				String operID = result.getInt("operid")+"";				
				setServiceKey(servicekey);
				HashMap hm = getOperInformation(operID);
				hm.put("OPERID", operID);
				ret.add(hm);
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try{
				if(result!=null) result.close();
			}catch(Exception e){	result =null;}
			
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}
		return ret;
	}
	
	
	/**
	 * 删除业主关系中关于 operId的所有信息
	 * @param operId: 操作员标识
	 * @param serviceKey :管理域
	 * @return void
	 */
	public void deleteRecordsByOperId(long operId,String serviceKey)
		throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;
		StringBuffer buf = new StringBuffer();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			buf.append("delete from ");
			buf.append(DBsmp02);
			buf.append("oper_service where operid=");
			buf.append(operId).append(" and servicekey='");
			buf.append(quoteSql(serviceKey)).append("'");			
			if(Debug==1) System.out.println(buf.toString());
			super.executeUpdate(buf.toString(),stmt);
			
			delOper((int)operId);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}
	}
	
	
	/**
	 * 删除业主关系中关于 operID和类型的所有信息
	 * @param type：业主类型
	 * @param operId：操作员标识
	 * @return void
	 */
	public void deleteRecordsByTypeAndOperId(int type,long operId,String serviceKey)
		throws ZXYWException
	{		
		Connection conn = null;
		Statement stmt = null;
		StringBuffer buf = new StringBuffer();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			buf.append("delete from ");
			buf.append(DBsmp02);
			buf.append("oper_service where operid=");
			buf.append(operId).append(" and servicekey='");
			buf.append(quoteSql(serviceKey)).append("' and serflag=");
			buf.append(type);
			if(Debug==1) System.out.println(buf.toString());
			super.executeUpdate(buf.toString(),stmt);			
			delOper((int)operId);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{		
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}
	}
	
	/**
	 * 删除业主关系中关于 业主索引和类型的所有信息
	 * @param type：业主类型
	 * @param code：业主索引
	 * @return void
	 */
	public void deleteRecordsByTypeAndCode(String code,String type,String serviceKey)
		throws ZXYWException
	{
		Connection conn = null;
		Statement stmt = null;		
		StringBuffer buf = new StringBuffer();
		try{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			List ol = getOperInfoByOwnerCode(Integer.parseInt(type),code,serviceKey);
			buf.append("delete from ");
			buf.append(DBsmp02);
			buf.append("oper_service where serindex=");
			buf.append(numericSql(code)).append(" and servicekey='");
			buf.append(quoteSql(serviceKey)).append("'");
			buf.append(" and serflag=");
			buf.append(numericSql(type));
			if(Debug==1) System.out.println(buf.toString());
			super.executeUpdate(buf.toString(),stmt);
			for(int i=0;i<ol.size();i++){
				HashMap map = (HashMap)ol.get(i);
				String operId = (String)map.get("OPERID");
				delOper(Integer.parseInt(operId));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{			
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){	stmt =null;}
			try{
				if(conn!=null) super.dbfree(conn,smpconnstr);
			}catch(Exception exx){;}
		}		
	}
	
	/**
	 * 检查是否运营商密码必须更改
	 * 需要提供nextupdpwd,pwdchangedate,pwdmustchange三个参数
	 * @param operid 操作员标识
	 * @return boolean true-必须更改 false-不必更改
	 */
	public boolean pwdNeedChange(String operid) throws ZXYWException{
		boolean nextupd = false;
		boolean  pwdlifeexpired=false;
	 
		Map opMap = getOperInformation(operid);
		String nextUpdatePwd = (String)opMap.get("NEXTUPDPWD"); //强制改密码标志位，0－无更改需要 1-必须更改
		String pwdchangedate = (String)opMap.get("PWDCHANGEDATE"); //最后一次密码更改的时间
		String pwdmustchange = (String)opMap.get("PWDMUSTCHANGE"); //密码有效期
		
		if("1".equals(nextUpdatePwd)){
			nextupd = true;
		}
		if(!"0".equals(pwdmustchange)){ //如果pwdmustchange(密码更改间隔时间)为0,则不检查密码有效期
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss");
			try{
				Date dt = formatter.parse(pwdchangedate) ; 
				//dt.getTime() 最后一次密码更改时间。
				//Integer.parseInt(pwdmustchange)*24*3600*1000 密码有效期,天数转成毫秒数
				//现在的时间必须小于最后一次密码更改时间＋密码有效期
				if(dt.getTime()+(Integer.parseInt(pwdmustchange)*24l*3600l*1000l)<System.currentTimeMillis()){
					//对比密码更改时间＋密码有效期 与 现在时间，只有现在时间大于 密码更改时间＋密码有效期 才判断为密码过期。
					pwdlifeexpired = true;
				}
			}catch(Exception ex){}
		}
		
		if(pwdlifeexpired ||nextupd){ //密码必须更改的两种情况，1强制更改标志位，2超过密码有效期
			return true;
		}else{
			return false;
		}
	}

	private static String quoteSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	private static String numericSql(String value)
	{
		String v = value.trim();
		Long.parseLong(v);
		return v;
	}

	public HashMap getUniqueRegistryArea(String operid, String servicekey)throws ZXYWException
	{
		HashMap map = new HashMap();
		ArrayList list = getRegistryArea(operid, servicekey); 

		for(int i = 0; i<list.size(); i++)
		{
			String[] elem = ((String)list.get(i)).split("#");

			//0#0有效
			if(elem[0].compareTo("0") == 0)
			{
				map.put("ValidScope", "0");
				break;				//break之后，将不对ArrayList中其他元素作处理!
			}
			else if(elem[0].compareTo("0") > 0 && elem[1].compareTo("0") > 0)		//两个编码都不为空的记录
			{
				map.put("ValidScope", "2");
				map.put("Param1Code", elem[0]);
				map.put("Param2Code", elem[1]);
				break;
			}
			//地市不为空
			else if(elem[0].compareTo("0") > 0)
			{
				map.put("ValidScope", "1");
				map.put("Param1Code", elem[0]);
				break;
			}

		}
		return map;
	}

	public ArrayList getRegistryArea(String operid, String servicekey) throws ZXYWException {
		ArrayList ret = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		try {
			buf.append("select b.v_opergrpid, b.v_grpscript, b.PARAM1,b.PARAM2,b.PARAM3,b.PARAM4 from ").append(DBsmp02);
			buf.append("oper_rights2 a,").append(DBsmp02).append("oper_virtual_grpscript b ");
			buf.append("where a.operid=");
			buf.append("?").append(" and a.servicekey =b.servicekey and a.servicekey=").append("?").append(
					" ").append(" and a.opergrpid = b.v_opergrpid");

			if (Debug == 9)
				System.out.println(buf.toString());
			conn = super.dbconn(smpconnstr);
			stmt = conn.prepareStatement(buf.toString());
			stmt.setString(1, operid);
			stmt.setString(2, servicekey);
			result = stmt.executeQuery();
			// Each entry: PARAM1#PARAM2#PARAM3#PARAM3#v_opergrpid#v_grpscript
			while (result.next()) {
				StringBuffer areaBuf = new StringBuffer();
				areaBuf.append(result.getInt(3));
				areaBuf.append("#");
				areaBuf.append(result.getInt(4));
				areaBuf.append("#");
				areaBuf.append(result.getInt(5));
				areaBuf.append("#");
				areaBuf.append(result.getInt(5));
				areaBuf.append("#");
				areaBuf.append(result.getInt(1));
				areaBuf.append("#");
				areaBuf.append(result.getString(2));
				ret.add(areaBuf.toString());
			}
			if (Debug == 9)
				System.out.println(ret);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception ex) {
				result = null;
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				stmt = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception ex) {
				;
			}
		}
		return ret;
	}

	public boolean hasGlobalRights(String operid) throws ZXYWException {
		return hasGlobalRights(operid, "all");
	}

	public boolean hasGlobalRights(String operid, String serviceKey) throws ZXYWException {
		ArrayList list = getRegistryArea(operid, serviceKey);
		for (int i = 0; i < list.size(); i++) {
			if (((String) list.get(i)).startsWith("0#"))
				return true;
		}
		return false;
	}

	public boolean checkRegistry(HashMap map) {
		boolean ret = false;
		String operid = (String) map.get("OPERID");
		String operGrpid = (String) map.get("OPERGRPID");

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		try {

			buf.append("select count(a.operid) ct from  ").append(DBsmp02);
			buf.append("oper_information2 a, ").append(DBsmp02);
			buf.append("oper_virtual_grpscript b ");
			if (Ver_DB == 1)
				buf.append("where (convert(numeric,a.registrycode)= b.param1 or convert(numeric,a.registrycode)<=0) and a.operid=");
			else if (Ver_DB == 2)
				buf.append("where (a.registrycode= b.param1 or a.registrycode<=0) and a.operid=");
			buf.append("?").append(" and b.v_opergrpid =").append("?");
			System.out.println(buf.toString());
			conn = super.dbconn(smpconnstr);
			stmt = conn.prepareStatement(buf.toString());
			stmt.setString(1, operid);
			stmt.setString(2, operGrpid);
			result = stmt.executeQuery();
			result.next();

			if (result.getInt("ct") > 0)
				ret = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception ex1) {
				result = null;
			}
			try {
				stmt.close();
			} catch (Exception ex1) {
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception ex) {
			}
		}
		return ret;
	}

	public String getOperGrpId(String operid, String serviceKey) {
		StringBuffer ret = new StringBuffer("");

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		StringBuffer buf = new StringBuffer();
		try {
			buf.append("select distinct b.opergrpid  opergrpid from ").append(DBsmp02);
			buf.append("oper_rights2 a, ").append(DBsmp02);
			buf.append("oper_virtual_grpdef b   ");
			buf.append(" where a.operid=").append("? ").append("and a.opergrpid = b.v_opergrpid and a.servicekey = b.servicekey and a.servicekey=").append(
					"?");
			if (Debug == 1)
				System.out.println(buf.toString());

			conn = super.dbconn(smpconnstr);
			stmt = conn.prepareStatement(buf.toString());
			stmt.setString(1, operid);
			stmt.setString(2, serviceKey);
			result = stmt.executeQuery();
			while (result.next()) {
				ret.append(result.getInt("opergrpid")).append(",");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception ex) {
				result = null;
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception ex) {
			}
		}
		return ret.toString();
	}

	public Map listOperCity(String operid) {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select b.* from " + DBsmp02 + "oper_resource a ,zxdbm_ismp.ssys_city b where a.operid = ?"
				+ " and a.servicekey = '" + SERVICEKEY + "' and a.restype = 1"
				+ " and a.resvalue = b.CITYID";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.prepareStatement(sql);
			stat.setString(1, operid);
			rs = stat.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("CITYID"), rs.getString("CITYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listOperQueryCity(String operid) {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select b.* from " + DBsmp02 + "oper_resource a ,zxdbm_ismp.ssys_city b where a.operid = ?"
				+ " and a.servicekey = '" + SERVICEKEY + "' and a.restype = 3"
				+ " and a.resvalue = b.CITYID";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.prepareStatement(sql);
			stat.setString(1, operid);
			rs = stat.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("CITYID"), rs.getString("CITYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listCity() {
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select a.* from zxdbm_ismp.ssys_city a,zxdbm_ismp.ssys_province b where a.provindex = b.provindex";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			while (rs.next()) {
				result.put(rs.getString("CITYID"), rs.getString("CITYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listOperServiceType(String operid) {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select distinct b.servicetype, b.srvtypeshortname from  " + DBsmp02
				+ "oper_resource a , zxdbm_ismp.ssys_service_type b where  a.operid = ?"
				+ " and a.servicekey = '" + SERVICEKEY + "' and a.restype = 2"
				+ " and a.resvalue = b.servicetype order by b.servicetype";
		try {
			System.out.println(sql);
			conn = super.dbconn(smpconnstr);
			stat = conn.prepareStatement(sql);
			stat.setString(1, operid);
			rs = stat.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("servicetype"), rs.getString("srvtypeshortname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public Map listServiceType() {
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		Map result = new HashMap();
		String sql = "select distinct servicetype, srvtypeshortname from  zxdbm_ismp.ssys_service_type order by servicetype";
		try {
			conn = super.dbconn(smpconnstr);
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			while (rs.next()) {
				result.put(rs.getString("servicetype"), rs.getString("srvtypeshortname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.clear();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e3) {
				rs = null;
			}
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e3) {
				stat = null;
			}
			try {
				if (conn != null)
					super.dbfree(conn, smpconnstr);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	public static void main(String[] args) {
		Purview p = new Purview();
		System.out.println(p.listOperServiceType("770"));
	}
}
