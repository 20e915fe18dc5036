/*
 * Reads and maintains password-policy data: rule rows in zxin_pwdsafeset, security-level bindings
 * in zxin_safelevelset and a per-operator password history, and derives initial passwords and
 * days-to-expiry from it. The constructor must run before any query, because it fills the static
 * SQL fragments for the dialect chosen by Ver_DB and the schema prefixes chosen by the dbusertype
 * setting, and every statement splices these into its text. Each query or update method opens its
 * own connection with dbconn(smpconnstr), runs one statement and hands the connection back through
 * dbfree in a finally block. getPolicy resolves the operator-password rule through getRule,
 * getHistoryPwd and alertValidDays read that map, and getInitPassword expects a map keyed the same
 * way, by I18n messages.
 */
package com.talletia.purviewext;

import com.talletia.zxywpub.Config;
import com.talletia.zxywpub.I18n;
import com.talletia.zxywpub.Purview;
import com.talletia.zxywpub.ZXYWException;
import com.talletia.zxywpub.encrypt;
import com.talletia.zxywpub.zxdb_access;

import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

public class PwdRule extends zxdb_access {

	/**
	 * One shared generator for every instance, passed to RandomStringUtils so that generated
	 * initial passwords come from a SecureRandom.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Supplies the localized strings used as map keys in getPolicy, getRule and getInitPassword;
	 * readers of those maps must look keys up through the same getMessage calls.
	 */
	I18n i18n = null;

	/**
	 * The DBMacro fields are static, so all instances share them and each constructor call
	 * rewrites them; they stay empty until the first PwdRule is built.
	 */
	protected static String DBMacro04 = "";

	protected static String DBMacro05 = "";
	protected static String DBMacro06 = "";
	protected static String DBMacro07 = "";
	protected static String DBMacro08 = "";
	protected static String DBMacro09 = "";
	protected static String DBMacro11 = "";
	protected static String DBMacro12 = "";
	String DBsmp02 = "";
	String DBzxin02 = "";
	 static int dbusertype = 0;
	/**
	 * The dialect fragments combine as DBMacro04 + column + DBMacro05: with Ver_DB 2, "defaultpwd"
	 * becomes nvl(defaultpwd,' '), so a NULL column reads back as a single space. A Ver_DB other
	 * than 1 or 2 leaves DBMacro04 and DBMacro05 empty and the column is selected bare.
	 */
	public PwdRule() {
		i18n = I18n.getInstance();
		if (Ver_DB == 1) { // 表示是Sybase
			DBMacro04 = "isnull(";
			DBMacro05 = ",\' \')";
			DBMacro07 = "+";
			DBMacro08 = "convert(varchar,";
			DBMacro09 = ")";
			DBMacro11 = "+";
			DBMacro12 = "convert(varchar, ";
		} else if (Ver_DB == 2) { // 表示这是Oracle
			DBMacro04 = "nvl(";
			DBMacro05 = ",\' \')";
			DBMacro07 = "||";
			DBMacro08 = "to_char(";
			DBMacro09 = ")";
			DBMacro11 = "||";
			DBMacro12 = "TO_CHAR(";
		}

		DBMacro06 = ",-1)";
		// The schema prefixes are per instance and end with DBMacro01, so a table name is appended
		// straight after: with dbusertype 0 the history table becomes "zxinsys." + DBMacro01 +
		// "t_operpwdhistory", and any other value selects the _ump schemas.
		if(getDBUserType()==0){
			DBsmp02 = "zxinsys." + DBMacro01;
			DBzxin02 = "zxin." + DBMacro01;
		}
		else {
			DBsmp02 = "zxinsys_ump." + DBMacro01;
			DBzxin02 = "zxin_ump." + DBMacro01;
		}
	}
	/**
	 * Reads /config/app/dbusertype, with "0" as the default. If reading or parsing fails, the
	 * stack trace is printed and the static dbusertype keeps its previous value, which is 0 on the
	 * first call.
	 */
	private int getDBUserType(){
		try{
			Config c = new Config("");
			String v=c.getStringValue("/config/app/dbusertype","0");
			System.out.println("value of dbusertype "+v);
			dbusertype=Integer.parseInt(v);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dbusertype;
	}
	
	/**
	 * Returns up to usednum previous passwords as a quoted, comma-separated list, newest first,
	 * for example "old2","old1". A null operId returns "" without touching the database. usednum
	 * is read outside the try, so a missing or non-numeric policy value surfaces as a
	 * NumberFormatException rather than a ZXYWException.
	 */
	public String getHistoryPwd(String operId, boolean isDefault)
			throws ZXYWException {
		StringBuffer ret = new StringBuffer("");
		if (operId == null)
			return ret.toString(); // 不含有用户ID
//		得到规则中所记录的已使用多少次密码。
		int usednum = Integer.parseInt((String) (getPolicy(isDefault)
				.get(i18n.getMessage("purview.usednum"))));
		StringBuffer buf = new StringBuffer();
		buf.append("select operpwd from ");
		buf.append(DBsmp02).append("t_operpwdhistory");
		buf.append(" where operid=?");
		buf.append(" order by updatetime desc");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), operId);
			result = executeQuery(stmt);
			int i = 0;
			// result.next() is tested before the count, so the cursor moves one row past the last
			// one used; a usednum of 0 still yields "".
			while (result.next() && i < usednum) {
//				解析密码。
				String pwd = encrypt.VarLenEncrypt(result.getString("operpwd"),
						-1);
				// 刨掉最后两个校验位。
				ret.append("\"");
				// The stored value is decoded with VarLenEncrypt(..., -1) and its last two
				// characters are dropped, so a decoded "secret" plus two trailing characters
				// contributes "secret". A decoded value shorter than two characters throws here,
				// and the catch turns that into a ZXYWException.
				ret.append(pwd.substring(0, pwd.length() - 2));
				ret.append("\"");
				ret.append(",");
				i++;
			}
			// Removes the trailing comma left by the loop, so three rows give "a","b","c" rather
			// than ending in ",".
			if (ret.length() > 0) {
				// 得到的密码格式为"aaa","bbb","ccc"
				ret.deleteCharAt(ret.length() - 1);
			}
		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			}
		}
		return ret.toString();

	}

	/**
	 * 得到密码的有效期
	 * 
	 * @param isDefault
	 *            是否是默认策略类型
	 * @param operId
	 *            用户ID。
	 * @return 返回的Map对象包含HINTFLAG和VALIDDAYS；出错时HINTFLAG为0，VALIDDAYS为90。
	 * 
	 */
	public HashMap alertValidDays(boolean isDefault, String operId) {
		// HINTFLAG comes from the policy chosen by isDefault. The remaining-day count uses the
		// operator's own PWDMUSTCHANGE and PWDCHANGEDATE from Purview.getOperInformation.
		HashMap map = new HashMap();
		try {
			// 得到policy里面的HINTFLAG
			map.put("HINTFLAG", getPolicy(isDefault).get(
					i18n.getMessage("purview.hintflag")));
			Purview p = new Purview();
			Map opMap = p.getOperInformation(operId);
//			用户的密码更改时间。可能为空。
			String pwdchangedate = (String) opMap.get("PWDCHANGEDATE");
//			得到这个用户的密码最大有效期。
			String maxvaliddays = (String) opMap.get("PWDMUSTCHANGE");
//			搞出一个date对象
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy.MM.dd HH:mm:ss");
			// The change date must match yyyy.MM.dd HH:mm:ss. A null or unparsable value throws,
			// and the catch below supplies HINTFLAG 0 and VALIDDAYS 90.
			Date dt = formatter.parse(pwdchangedate);
			System.out.println(dt.toString());
			// Whole elapsed days come from integer division by 86,400,000 ms, so partial days are
			// dropped. With a limit of 90 and a change 10.7 days ago, VALIDDAYS is 90 - 10 = 80,
			// and after 100 days it is -10; a negative value is kept as it is.
			long millisElapsed = System.currentTimeMillis() - dt.getTime();
//			到此时间差为止，离过期时间还有多少天。
			int validdays = Integer.parseInt(maxvaliddays)
					- (int) (millisElapsed / (24L * 60L * 60L * 1000L));
			// A limit of 0 turns the hint off and reports 1 day instead of the computed count.
			if (Integer.parseInt(maxvaliddays) == 0) {
				map.put("HINTFLAG", "0");
				validdays = 1; //valid days must be set to 1 rather than zero.
			}
			map.put("VALIDDAYS", "" + validdays);

		} catch (Exception ex) {
			// Any failure, including one from getPolicy or Purview, overwrites both entries, so
			// callers always receive both keys.
			map.put("HINTFLAG", "0");
			map.put("VALIDDAYS", "90");
		}

		return map;

	}

	/**
	 * Looks up the rule bound to param "operatorpwd" and service key "0", via the level's value or
	 * defaultvalue column depending on isDefault. An empty result is filled with fixed defaults,
	 * so callers always get all twelve localized keys.
	 */
	public HashMap getPolicy(boolean isDefault) throws ZXYWException {
		HashMap map = getRule("operatorpwd", "0", isDefault);
		if (map.size() == 0) { // no record selected,setting default values.
//			如果查询出来为空，设置一些默认值。
			map.put(i18n.getMessage("purview.minlen"), "1");
			map.put(i18n.getMessage("purview.maxlen"), "18");
			map.put(i18n.getMessage("purview.chrtype"), "0");
			map.put(i18n.getMessage("purview.createtype"), "0");
			map.put(i18n.getMessage("purview.defaultpwd"), "123456");
			map.put(i18n.getMessage("purview.updateflag"), "1");
			map.put(i18n.getMessage("purview.maxwrglog"), "3");
			map.put(i18n.getMessage("purview.pwdmaxday"), "90");
			map.put(i18n.getMessage("purview.usednum"), "1");
			map.put(i18n.getMessage("purview.checkflag"), "0");
			map.put(i18n.getMessage("purview.hintflag"), "0");
			map.put(i18n.getMessage("purview.prerequisite"), "0");

		}
		return map;

	}

	/*
	 * 得到全部的密码策略。
	 */
	public ArrayList getAllRule() throws Exception {
		// Lists every rule row. The keys here are the literal "purview.*" strings, not the I18n
		// messages used by getRule, and prerequisite is not read. checkflag and hintflag are read
		// as strings, so a NULL becomes "null". Any failure is rethrown as ZXYWException.
		ArrayList ret = new ArrayList();
		StringBuffer buf = new StringBuffer();

		buf.append("select levelindex,minlen,maxlen,chrtype,createtype,");
		buf.append(DBMacro04).append("defaultpwd");
		buf.append(DBMacro05);
		buf
				.append(" defaultpwd ,checkflag,updateflag,maxwrglog,pwdmaxday,hintflag,usednum from ");
		buf.append(DBzxin02).append("zxin_pwdsafeset");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getstmt(conn);
			result = executeQuery(buf.toString(), stmt);
			while (result.next()) {
				HashMap map = new HashMap();

				map.put("purview.levelindex", "" + result.getInt("levelindex"));
				map.put("purview.minlen", "" + result.getInt("minlen"));
				map.put("purview.maxlen", "" + result.getInt("maxlen"));
				map.put("purview.chrtype", "" + result.getInt("chrtype"));
				map.put("purview.createtype", "" + result.getInt("createtype"));
				map.put("purview.defaultpwd", result.getString("defaultpwd"));
				map.put("purview.updateflag", ""
						+ result.getInt("updateflag"));
				map.put("purview.usednum", "" + result.getInt("usednum"));
				map.put("purview.maxwrglog", "" + result.getInt("maxwrglog"));
				map.put("purview.pwdmaxday", "" + result.getInt("pwdmaxday"));
				map.put("purview.checkflag", ""
						+ result.getString("checkflag"));
				map.put("purview.hintflag", ""
						+ result.getString("hintflag"));
				ret.add(map);
			}

		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Joins each rule row to the level row whose value (or defaultvalue when isDefault is true)
	 * equals its levelindex, filtered by servicekey and param. These two arguments are written
	 * into the SQL text between single quotes rather than bound.
	 */
	private HashMap getRule(String param, String serviceKey, boolean isDefault)
			throws ZXYWException {
		HashMap map = new HashMap();

		StringBuffer buf = new StringBuffer();

		buf.append("select a.minlen,a.maxlen,a.chrtype,a.createtype,");
		buf.append(DBMacro04);
		buf.append("a.defaultpwd");
		buf.append(DBMacro05);
		buf
				.append(" defaultpwd,a.updateflag,a.maxwrglog,a.pwdmaxday,a.usednum,a.checkflag,a.hintflag,a.prerequisite from ");
		buf.append(DBzxin02).append("zxin_pwdsafeset a,");
		buf.append(DBzxin02).append("zxin_safelevelset b ");
		if (!isDefault)
			buf.append(" where a.levelindex=b.value");
		else
			buf.append(" where a.levelindex=b.defaultvalue");
		buf.append(" and b.servicekey='");
		buf.append(serviceKey);
		buf.append("'").append(" and b.param='").append(param).append("'");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getstmt(conn);
			result = executeQuery(buf.toString(), stmt);
			// Columns are read by position 1 to 12, so they must stay in the order of the select
			// list. If several rows match, each overwrites the same keys and the last row read
			// wins. No rows leaves the map empty, which is the signal getPolicy uses to fill in
			// defaults.
			while (result.next()) {
				map.put(i18n.getMessage("purview.minlen"), ""
						+ result.getInt(1));
				map.put(i18n.getMessage("purview.maxlen"), ""
						+ result.getInt(2));
				map.put(i18n.getMessage("purview.chrtype"), ""
						+ result.getInt(3));
				map.put(i18n.getMessage("purview.createtype"), ""
						+ result.getInt(4));
				map
						.put(i18n.getMessage("purview.defaultpwd"), result
								.getString(5));

				map.put(i18n.getMessage("purview.updateflag"), ""
						+ result.getInt(6));
				map.put(i18n.getMessage("purview.maxwrglog"), ""
						+ result.getInt(7));
				map.put(i18n.getMessage("purview.pwdmaxday"), ""
						+ result.getInt(8));

				map.put(i18n.getMessage("purview.usednum"), ""
						+ result.getInt(9));
				map.put(i18n.getMessage("purview.checkflag"), ""
						+ result.getInt(10));
				map.put(i18n.getMessage("purview.hintflag"), ""
						+ result.getInt(11));
				map.put(i18n.getMessage("purview.prerequisite"), ""
						+ result.getInt(12));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
				throw new ZXYWException(e.getMessage());
			}
		}
		return map;

	}

	/**
	 * Deletes the whole password history of one operator. Any failure, including a failed dbfree,
	 * is discarded, so the caller cannot tell whether rows were removed.
	 */
	public void delPwdHistory(String operid) {
		StringBuffer buf = new StringBuffer();
		buf.append("delete from ");
		buf.append(DBsmp02).append(
				"t_operpwdhistory where operid=?");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), operid);
			stmt.executeUpdate();
		} catch (Exception ex) {

		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Returns every rule row with plain keys (no "purview." prefix), including description. On a
	 * failure the stack trace is printed and the rows collected so far are returned, possibly an
	 * empty list.
	 */
	public ArrayList getSafeRule() {
		ArrayList ret = new ArrayList();
		StringBuffer buf = new StringBuffer();

		buf.append("select levelindex,minlen,maxlen,chrtype,createtype,");
		buf.append(DBMacro04);
		buf.append("defaultpwd");
		buf.append(DBMacro05);
		buf
				.append(" defaultpwd,checkflag,updateflag,maxwrglog,pwdmaxday,hintflag,usednum,description from ");
		buf.append(DBzxin02).append("zxin_pwdsafeset");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getstmt(conn);
			result = executeQuery(buf.toString(), stmt);
			while (result.next()) {
				HashMap map = new HashMap();
				map.put("levelindex", "" + result.getInt("levelindex"));
				map.put("minlen", "" + result.getInt("minlen"));
				// maxlen is read with getString here, unlike the other numeric columns, so a NULL
				// becomes "null" instead of "0".
				map.put("maxlen", "" + result.getString("maxlen"));
				map.put("chrtype", "" + result.getInt("chrtype"));
				map.put("createtype", "" + result.getInt("createtype"));
				map.put("defaultpwd", result.getString("defaultpwd"));
				map.put("updateflag", ""
						+ result.getInt("updateflag"));
				map.put("maxwrglog", "" + result.getInt("maxwrglog"));
				map.put("pwdmaxday", "" + result.getInt("pwdmaxday"));
				map
						.put("hintflag", ""
								+ result.getInt("hintflag"));
				map.put("usednum", "" + result.getInt("usednum"));
				map.put("description", result.getString("description"));
				map.put("checkflag", ""
						+ result.getInt("checkflag"));
				ret.add(map);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Returns every security-level row with plain keys. A NULL description reads back as a single
	 * space through the dialect wrapper. Failures are discarded and the rows collected so far are
	 * returned.
	 */
	public ArrayList getSafeLevel() {
		ArrayList ret = new ArrayList();

		StringBuffer buf = new StringBuffer();

		buf
				.append("select param,paramname,servicekey,value,defaultvalue,");
		buf.append(DBMacro04);
		buf.append("description");
		buf.append(DBMacro05).append(" description from ");
		buf.append(DBzxin02).append("zxin_safelevelset");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getstmt(conn);
			result = executeQuery(buf.toString(), stmt);
			while (result.next()) {
				HashMap map = new HashMap();
				map.put("param", result.getString("param"));
				map.put("paramname", result.getString("paramname"));
				map.put("servicekey", result.getString("servicekey"));
				map.put("value", result.getString("value"));
				map.put("defaultvalue", result.getString("defaultvalue"));
				map.put("description", result.getString("description"));
				ret.add(map);
			}

		} catch (Exception ex) {

		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Adds a history entry through the stored procedure proc_insert_operpwdhistory: Sybase takes
	 * an exec statement and Oracle a JDBC {call} escape. With any other Ver_DB the statement text
	 * stays empty. The four bound values are operName, pwd, the param name (defaulting to
	 * "operatorpwd" when null; any non-String fails the cast) and a fixed "0".
	 */
	public void putPwdInHistory(String operName, String pwd, Object param)
			throws ZXYWException {

		StringBuffer buf = new StringBuffer();
		if (Ver_DB == 1) { // 表示是Sybase
			buf.append("exec ");
			buf.append(DBsmp02).append(
					"proc_insert_operpwdhistory ?,?,?,?");
		} else if (Ver_DB == 2) { // 表示是Oracle
			buf.append("{call ");
			buf.append(DBsmp02).append(
					"proc_insert_operpwdhistory(?,?,?,?)}");
		}

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getCallStmt(conn, buf.toString());

			stmt.setString(1, operName);
			stmt.setString(2, pwd);
			stmt.setString(3, param == null ? "operatorpwd" : (String) param);
			stmt.setString(4, "0");

			stmt.executeQuery();
		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接将不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * A null or blank levelindex returns built-in defaults (length 6 to 6, 90 days, 3 wrong
	 * logins) without a query. Note these differ from getPolicy's defaults of 1 to 18.
	 */
	public HashMap getSafeRule(String levelindex) {
		HashMap map = new HashMap();
		if (levelindex == null || levelindex.trim().length() == 0) {
			map.put("levelindex", levelindex);
			map.put("minlen", "6");
			map.put("maxlen", "6");
			map.put("chrtype", "0");
			map.put("createtype", "0");
			map.put("defaultpwd", "");
			map.put("updateflag", "0");
			map.put("maxwrglog", "3");
			map.put("pwdmaxday", "90");
			map.put("hintflag", "0");
			map.put("usednum", "1");
			map.put("prerequisite", "0");
			map.put("description", "");
			map.put("checkflag", "0");

			return map;
		}
		StringBuffer buf = new StringBuffer();

		buf.append("select levelindex,minlen,maxlen,chrtype,createtype,");
		buf.append(DBMacro04);
		buf.append("defaultpwd");
		buf.append(DBMacro05);
		buf
				.append(" defaultpwd,checkflag,updateflag,maxwrglog,pwdmaxday,hintflag,usednum,prerequisite,");
		buf.append(DBMacro04).append("description").append(DBMacro05).append(
				" description from ");
		buf.append(DBzxin02).append("zxin_pwdsafeset");
		buf.append(" where levelindex=?");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), levelindex);
			result = executeQuery(stmt);
			// If no row matches, or the query fails, the map comes back with no keys at all, not
			// with the defaults above, and no exception reaches the caller.
			while (result.next()) {
				map.put("minlen", result.getInt("minlen") + "");
				map.put("maxlen", result.getInt("maxlen") + "");
				map.put("chrtype", result.getInt("chrtype") + "");
				map.put("createtype", result.getInt("createtype") + "");
				map.put("defaultpwd", result.getString("defaultpwd"));
				map.put("updateflag", result.getInt("updateflag")
						+ "");
				map.put("maxwrglog", result.getInt("maxwrglog") + "");
				map.put("pwdmaxday", result.getInt("pwdmaxday") + "");
				map.put("hintflag", result.getInt("hintflag") + "");
				map.put("usednum", result.getInt("usednum") + "");
				map.put("prerequisite", result.getInt("prerequisite") + "");
				map.put("description", result.getString("description"));
				map.put("checkflag", result.getString("checkflag"));
				map.put("levelindex", result.getInt("levelindex") + "");
			}

		} catch (Exception ex) {

		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}
		return map;
	}

	/**
	 * A blank servicekey returns six empty strings without a query; param is not checked.
	 * Otherwise the single matching row fills the same six keys. With no match the map is empty,
	 * and a failure prints a stack trace and returns whatever was filled.
	 */
	public HashMap getSafeLevel(String servicekey, String param) {
		HashMap map = new HashMap();
		if (servicekey == null || servicekey.trim().length() == 0) {
			map.put("param", "");
			map.put("paramname", "");
			map.put("servicekey", "");
			map.put("value", "");
			map.put("defaultvalue", "");
			map.put("description", "");
			return map;
		}
		StringBuffer buf = new StringBuffer();

		buf
				.append("select param,paramname,servicekey,value,defaultvalue,");
		buf.append(DBMacro04).append("description").append(DBMacro05).append(
				" description from ");
		buf.append(DBzxin02).append("zxin_safelevelset");
		buf.append(" where servicekey=? and param=?");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), servicekey, param);
			result = executeQuery(stmt);
			while (result.next()) {
				map.put("param", result.getString("param"));
				map.put("paramname", result.getString("paramname"));
				map.put("servicekey", result.getString("servicekey"));
				map.put("value", result.getString("value"));
				map.put("defaultvalue", result.getString("defaultvalue"));
				map.put("description", result.getString("description"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// 非常重要，否则连接不会释放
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
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}
		return map;
	}

	/**
	 * Deletes one rule row by levelindex. Errors are discarded, and the level bindings in
	 * zxin_safelevelset that point at it are left unchanged.
	 */
	public void delSafeRule(String levelindex) {
		StringBuffer buf = new StringBuffer();
		buf.append("delete from ");
		buf.append(DBzxin02).append("zxin_pwdsafeset");
		buf.append(" where levelindex=?");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), levelindex);
			stmt.executeUpdate();
		} catch (Exception ex) {

		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Deletes the level binding for one param and servicekey pair; errors are discarded.
	 */
	public void delSafeLevel(String param, String serviceKey) {
		StringBuffer buf = new StringBuffer();
		buf.append("delete from ");
		buf.append(DBzxin02).append("zxin_safelevelset");
		buf.append(" where param=? and servicekey=?");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), param, serviceKey);
			stmt.executeUpdate();
		} catch (Exception ex) {

		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * targetindex picks the row to change and levelindex is its new key, so a rule can be
	 * renumbered in place. Every optional key must be present as a String, because a missing one
	 * fails on trim() before any database work. Blank values take defaults, with prerequisite
	 * defaulting to "1" here but to "0" in addSafeRule.
	 */
	public void updateSafeRule(HashMap map) throws ZXYWException {
		String target = (String) map.get("targetindex");
		String levelindex = (String) map.get("levelindex");
		String minlen = (String) map.get("minlen");
		String maxlen = (String) map.get("maxlen");
		String chrtype = (String) map.get("chrtype");
		String createtype = (String) map.get("createtype");
		String defaultpwd = ((String) map.get("defaultpwd")).trim().length() == 0 ? ""
				: (String) map.get("defaultpwd");
		String updateflag = ((String) map.get("updateflag"))
				.trim().length() == 0 ? "0" : (String) map
				.get("updateflag");
		String maxwrglog = ((String) map.get("maxwrglog"))
				.trim().length() == 0 ? "3" : (String) map.get("maxwrglog");
		String pwdmaxday = ((String) map.get("pwdmaxday"))
				.trim().length() == 0 ? "90" : (String) map.get("pwdmaxday");
		String hintflag = ((String) map.get("hintflag")).trim().length() == 0 ? "0"
				: (String) map.get("hintflag");
		String usednum = ((String) map.get("usednum")).trim().length() == 0 ? "1"
				: (String) map.get("usednum");
		String checkflag = ((String) map.get("checkflag"))
				.trim().length() == 0 ? "0" : (String) map
				.get("checkflag");
		String prerequisite = ((String) map.get("prerequisite"))
				.trim().length() == 0 ? "1" : (String) map
				.get("prerequisite");
		String description = (String) map.get("description");
		StringBuffer buf = new StringBuffer();

		buf.append("update ").append(DBzxin02).append(
				"zxin_pwdsafeset");
		buf.append(" set levelindex=?,minlen=?,maxlen=?,chrtype=?,createtype=?");

		buf.append(",defaultpwd=?,checkflag=?,updateflag=?,maxwrglog=?");
		buf.append(",pwdmaxday=?,hintflag=?,usednum=?,prerequisite=?");
		buf.append(",description=? where levelindex=?");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			// Bound in placeholder order: the fourteen SET values first, then target for the WHERE
			// clause.
			stmt = getPreStmt(conn, buf.toString(), levelindex, minlen, maxlen,
					chrtype, createtype, defaultpwd, checkflag, updateflag,
					maxwrglog, pwdmaxday, hintflag, usednum, prerequisite,
					description, target);
			stmt.executeUpdate();
		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * oldparam and oldservicekey locate the row, which lets the key pair itself be rewritten. They
	 * are bound last, after the six new values, to match the placeholder order.
	 */
	public void updateSafeLevel(String oldparam, String oldservicekey,
			String param, String paramname, String servicekey, String value,
			String defaultvalue, String description) throws ZXYWException {

		StringBuffer buf = new StringBuffer();
		buf.append("update ").append(DBzxin02).append("zxin_safelevelset");
		buf.append(" set param=?,paramname=?,");
		buf.append("servicekey=?,value=?,defaultvalue=?");
		buf.append(",description=? where param=? and servicekey=?");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), param, paramname,
					servicekey, value, defaultvalue, description, oldparam,
					oldservicekey);
			stmt.executeUpdate();
		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Inserts one rule row. A blank defaultpwd becomes "123456" and other blank optional fields
	 * take the same defaults as updateSafeRule, except prerequisite, which becomes "0". minlen,
	 * maxlen, chrtype, createtype and description are passed as given.
	 */
	public void addSafeRule(HashMap map) throws ZXYWException {

		String levelindex = (String) map.get("levelindex");
		String minlen = (String) map.get("minlen");
		String maxlen = (String) map.get("maxlen");
		String chrtype = (String) map.get("chrtype");
		String createtype = (String) map.get("createtype");
		String defaultpwd = ((String) map.get("defaultpwd")).trim().length() == 0 ? "123456"
				: (String) map.get("defaultpwd");
		String updateflag = ((String) map.get("updateflag"))
				.trim().length() == 0 ? "0" : (String) map
				.get("updateflag");
		String maxwrglog = ((String) map.get("maxwrglog"))
				.trim().length() == 0 ? "3" : (String) map.get("maxwrglog");

		String pwdmaxday = ((String) map.get("pwdmaxday"))
				.trim().length() == 0 ? "90" : (String) map.get("pwdmaxday");
		String hintflag = ((String) map.get("hintflag")).trim().length() == 0 ? "0"
				: (String) map.get("hintflag");
		String usednum = ((String) map.get("usednum")).trim().length() == 0 ? "1"
				: (String) map.get("usednum");
		String checkflag = ((String) map.get("checkflag"))
				.trim().length() == 0 ? "0" : (String) map
				.get("checkflag");
		String prerequisite = ((String) map.get("prerequisite"))
				.trim().length() == 0 ? "0"
				: (String) map.get("prerequisite");
		String description = (String) map.get("description");
		StringBuffer buf = new StringBuffer();

		buf.append("insert into ").append(DBzxin02).append(
				"zxin_pwdsafeset");
		buf
				.append("(levelindex,minlen,maxlen,chrtype,createtype,defaultpwd,checkflag,updateflag,maxwrglog,pwdmaxday,hintflag,usednum, prerequisite,description)values(");
		buf.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), levelindex, minlen, maxlen,
					chrtype, createtype, defaultpwd, checkflag, updateflag,
					maxwrglog, pwdmaxday, hintflag, usednum, prerequisite,
					description);
			stmt.executeUpdate();
		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Inserts one level binding; an existing param/servicekey pair or any other database error is
	 * rethrown as ZXYWException.
	 */
	public void addSafeLevel(String param, String paramname, String servicekey,
			String value, String defaultvalue, String description)
			throws ZXYWException {

		StringBuffer buf = new StringBuffer();
		buf.append("insert into ").append(DBzxin02).append("zxin_safelevelset");
		buf
				.append("(param,paramname,servicekey,value,defaultvalue,description )values(?,?,?,?,?,?)");
		if (Debug == 1)
			System.out.println(buf.toString());
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbconn(smpconnstr);
			stmt = getPreStmt(conn, buf.toString(), param, paramname,
					servicekey, value, defaultvalue, description);
			stmt.executeUpdate();
		} catch (Exception ex) {
			throw new ZXYWException(ex.getMessage());
		} finally {
			// 非常重要，否则连接不会释放
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				stmt = null;
			}

			try {
				if (conn != null)
					dbfree(conn, smpconnstr);
			} catch (Exception e) {
			}
		}

	}

	// createtype为2时按策略随机生成密码，否则返回默认密码。
	public String getInitPassword(HashMap pmap){
		// Expects a map keyed by the localized names, as built by getPolicy. A missing minlen
		// fails in parseInt when createtype is "2", and a missing defaultpwd fails on trim in the
		// other branch.
		String createtype = (String) pmap
		.get(i18n.getMessage("purview.createtype"));
		String defaultpwd=(String) pmap
		.get(i18n.getMessage("purview.defaultpwd"));
		if("2".equals(createtype)){
			String chrtype = (String) pmap
			.get(i18n.getMessage("purview.chrtype"));
			String minLen = (String) pmap
			.get(i18n.getMessage("purview.minlen"));
			boolean numbers = true;
			boolean letters = true;
			// chrtype "1" allows digits only, "2" letters only, and any other value both.
			if ("1".equals(chrtype)) {
				letters = false;
			} else if ("2".equals(chrtype)) {
				numbers = false;
			}
			// The length is exactly minlen; maxlen is not consulted. Start and end of 0 with a
			// null char array let RandomStringUtils pick from its default character range,
			// filtered to the allowed letters and digits.
			String ret= RandomStringUtils.random(Integer.parseInt(minLen), 0, 0, letters,numbers, null, RANDOM);
			// When both kinds are allowed and the length is at least 2, a draw lacking either kind
			// is thrown away and redrawn: with minlen 8, "abcdefgh" is rejected and another 8
			// characters are generated. A length of 1 cannot hold both, so it is returned as
			// drawn.
			if (Integer.parseInt(minLen)>=2 && letters && numbers){
				while(!(containsNumber(ret)&&containsLetter(ret))){
					ret= RandomStringUtils.random(Integer.parseInt(minLen), 0, 0, letters,numbers, null, RANDOM);
				}
			}
			return ret;
		}
		else {
			// The default password is returned trimmed, and an all-blank value becomes "".
			if(defaultpwd.trim().length()>0)
				return defaultpwd.trim();
			else
				return "";
		}
	}
	/**
	 * Checks for ASCII digits '0' to '9' only.
	 */
	private boolean containsNumber(String str){
	    for(int i=0;i<str.length();i++){
	      if(str.charAt(i)>='0' && str.charAt(i)<='9') return true;
	    }
	    return false;

	}

	public static String getRandomStr(){
		return "";
	}
	/**
	 * Lowercases the string before comparing, so both 'A'-'Z' and 'a'-'z' count, and other
	 * characters do not.
	 */
	private boolean containsLetter(String str){
		for(int i=0;i<str.length();i++){
			if(str.toLowerCase().charAt(i)>='a' && str.toLowerCase().charAt(i)<='z') return true;
		}
		return false;		
	}

	/**
	 * Builds an instance, so the dialect macros and schema prefixes get set, then prints the
	 * expiry map for operator "1" under the default policy.
	 */
	public static void main(String[] args){
		PwdRule rule=new PwdRule();
		System.out.println(rule.alertValidDays(true,"1"));
	}
}
