package com.talletia.zxywpub;

import com.talletia.log.LogImpl;
import com.talletia.ommpwebservice.client.UpdateAppUserRsp;
import com.talletia.purviewext.PwdRule;
import com.talletia.sapi.log.LogService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Purview extends zxdb_access {
	/**
	 * 默认为false
	 */
	boolean log2FilePermitted;
	protected String DBMacro04 = "";
	protected String DBMacro05 = "";

	String DBsmp02 = "";
	private String SERVICEKEY = "all";
	private String clientIp = "";
	private OMMPWebservice ommpWebService = new OMMPWebservice();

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
				encrypt ec = new encrypt();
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
						+ "oper_information2 where opername = '" + oper_name
						+ "'";
				result = super.executeQuery(sql, stmt);
				// 修改同名检查，能修改操作员
				int dbOper_id = 0;
				while (result.next()) {
					dbOper_id = result.getInt(1);
					if (!operID.equals(dbOper_id + "")) {
						throw new ZXYWException(I18n.getInstance().getMessage(
								"purview.duplicateopername"));
					}
				}

				sql = "update " + DBsmp02 + "oper_information2 " + "set "
						+ "opername = '" + (String) arrayRslt.get("OPERNAME")
						+ "'";
				if (!dbOperpwd.equals((String) arrayRslt.get("OPERPWD"))) {// 口令修改
					modif = true;
					sql = sql
							+ ", operpwd = '"
							+ encrypt.VarLenEncrypt((clearPwd((String) arrayRslt
									.get("OPERPWD")) + "11"), 30)
							+ "', pwdchangedate = '" + nowString() + "'";
				}
				sql = sql
						+ ", operdescription = '"
						+ (String) arrayRslt.get("OPERDESCRIPTION")
						+ "', operallname = '"
						+ (String) arrayRslt.get("OPERALLNAME") + "'";

				sql = sql + ", operstatus = "
						+ (String) arrayRslt.get("OPERSTATUS")
						+ ", nextupdpwd = "
						+ (String) arrayRslt.get("NEXTUPDPWD")
						+ ", pwdneverupd = "
						+ (String) arrayRslt.get("PWDNEVERUPD")
						+ ", pwdmustchange = "
						+ (String) arrayRslt.get("PWDMUSTCHANGE")
						+ ", usedate = '" + (String) arrayRslt.get("USEDATE")
						+ "', maxnousedays = "
						+ (String) arrayRslt.get("MAXNOUSEDAYS")
						+ ", maxwrglog = "
						+ (String) arrayRslt.get("MAXWRGLOG") + ", workday = '"
						+ (String) arrayRslt.get("WORKDAY") + "'";
				sql = sql + ", begintime = '"
						+ (String) arrayRslt.get("BEGINTIME") + "'";
				sql = sql + ", endtime = '" + (String) arrayRslt.get("ENDTIME")
						+ "'";
				sql = sql + ", registrycode = '"
						+ (String) arrayRslt.get("REGISTRYCODE") + "'";
				if (notify) {
					String phoneNumber = arrayRslt.get("PHONENUMBER") == null ? ""
							: (String) arrayRslt.get("PHONENUMBER");
					String phonetype = arrayRslt.get("PHONETYPE") == null ? "0"
							: (String) arrayRslt.get("PHONETYPE");
					String email = arrayRslt.get("EMAIL") == null ? ""
							: (String) arrayRslt.get("EMAIL");
					sql += ",phonenumber='"+phoneNumber+"'";
					sql += ",phonenumtype="+phonetype+"";
					sql += ",email='"+email+"'";
				}
				sql = sql + " where operid = " + operID;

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
				if (super.executeUpdate(sql, stmt) < 0) {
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

}
