package com.talletia.zxywpub;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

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
        }finally{
            return list;
        } 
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
        }finally{
            return list;
        }
        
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
                                    + DBMacro04 + "a.hostname" + DBMacro05 + ", " + "b.serflag" + " from " + DBsmp02 + "" + "oper_information2"+ "  a ," + DBsmp02 + "oper_service b"+" where a.operid = ?";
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
    	finally
    	{
        	return list;
    	}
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
        } catch (Exception ex) {}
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
			ArrayList tmp = this.getChildOperators2(operID, name, serflag);
            ArrayList list = sortChildOperators(tmp);
			return list;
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
}
