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
	protected  String DBMacro04 = "" ;
	protected  String DBMacro05 = "" ;

	boolean log2FilePermitted;

	String DBsmp02 = "";

	private String SERVICEKEY = "all";
	private String clientIp = "";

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
		String returnList = "";
		HashMap map = new HashMap();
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
				returnList = result.getString(1);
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
		return returnList;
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
    			    operParam2 = Integer.parseInt((String)tmp.get("PARAM1"));
    			    operParam3 = Integer.parseInt((String)tmp.get("PARAM1"));
    			    operParam4 = Integer.parseInt((String)tmp.get("PARAM1"));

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


}
