package com.talletia.zxywpub;
import com.talletia.notify.NotifyImpl;
import com.talletia.sapi.notify.NotifyService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Purview extends zxdb_access {
	protected String DBMacro04 = "";
	protected String DBMacro05 = "";
	String DBsmp02 = "";
	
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
		boolean hasNotification  = getNotifyType()>0 ? true: false;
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
			int ivalue =0;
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
					ivalue = rs1.getInt(1);
					parentID = ivalue+"";						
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
					sql += " and a.opername like '"+(name == null ? name : name.replace("'", "''"))+"%' and a.operid = b.operid ";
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
			buf.append("delete from ");
			buf.append(DBsmp02);
			buf.append("oper_service where serindex=");
			buf.append(numericSql(code)).append(" and servicekey='");
			buf.append(quoteSql(serviceKey)).append("'");
			buf.append(" and serflag=");
			buf.append(numericSql(type));
			if(Debug==1) System.out.println(buf.toString());
			super.executeUpdate(buf.toString(),stmt);
			List ol = getOperInfoByOwnerCode(Integer.parseInt(type),code,serviceKey);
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
}
