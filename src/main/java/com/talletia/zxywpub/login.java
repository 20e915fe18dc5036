/*
 * Authenticates operators, web groups and registered web users against schema-prefixed management
 * tables, and writes login, logoff and log-purge records into an operation log. The constructor
 * sets the null-default SQL wrappers and the two schema prefixes from Ver_DB and from config, and
 * every query below is assembled from those prefixes. Each querying method opens its own
 * connection on smpconnstr, frees it in a finally block and reports failure through the inherited
 * errorCode. Results the caller reads afterwards, such as operid, grpid, lockid, the group details
 * and the service list, are left in instance fields. The SERVICEKEY field names the per-service
 * log table and stays "all" until checkOper with a request replaces it; logging methods write to
 * whatever table it names at the time.
 */
package com.talletia.zxywpub;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

import com.talletia.purviewext.ywaccess;

import javax.servlet.http.HttpServletRequest;

/**
 * Results of the last call stay in fields until the next call overwrites them, so callers run a
 * check method first and then read the getters; the fields are plain instance state with no
 * locking.
 */
public class login extends ywaccess
{
	/**
	 * Filled by loginselect with alternating entries, service key then display name, which is why
	 * getSerlistrows reports a stride of 2. A new Vector is made on each call, and it is emptied
	 * when the lookup throws.
	 */
	Vector SupportServiceList;

	/**
	 * Set through the private setters: operid by checkOper, checkSuper and checkGuest; lockid from
	 * operstatus and grpid from oper_rights2, both by checkOper only.
	 */
	int operid = 0;
	int lockid = 0;
	int grpid = 0;
	/**
	 * Replaced by getGrpdef with a copy holding four param values per rights row, so its size is a
	 * multiple of four.
	 */
	Vector operparams = new Vector();

	/**
	 * Filled by RegOperQry with the super operator's operpwd column as read, and handed out
	 * unchanged by getEncrypwd.
	 */
	String Encrypwd = "";
	/**
	 * This group code and the web-user and group fields after it are filled only by checkRegOper
	 * and isRegOper, once the user code and password match.
	 */
	String Groupcode = "";
	int Logontype = 0;
	String Logonaddr = "";
	int Logonstatus = 0;
	String Groupname = "";
	String Grouppwd = "";

	/**
	 * DBMacro04 opens isnull( or nvl(, and DBMacro05 or DBMacro06 closes it with a blank or a -1
	 * default. With Ver_DB 2, DBMacro04+"a.servicename"+DBMacro05 reads nvl(a.servicename,' '), so
	 * a null column comes back as a single space that trim() turns into "".
	 */
	String DBMacro04 = "";
	String DBMacro05 = "";
	String DBMacro06 = "";
	/**
	 * Holds the statement text most recently built by any method of this instance; each method
	 * overwrites it before use, and RegOperQry appends it to its error message in debug mode.
	 */
	private String sSql = "";
	/**
	 * Read from /config/app/login by getLoginType, which both the constructor and checkOper call.
	 */
	private int loginType = 0;
	/**
	 * Copied from Purview.getLogType once, in the constructor. A value of 0 writes to a
	 * per-service table named oper_<SERVICEKEY>_log plus the Purview.getTime(1) suffix; any other
	 * value writes to a shared oper_log table that has a servicekey column.
	 */
	private int logType = 0;
	
	/**
	 * Spliced into log table names and log texts; checkOper with a request sets it from the
	 * servicekey parameter, and only after that parameter matches \w+.
	 */
	private String SERVICEKEY = "all";
	/**
	 * Schema prefix for the operator, rights, online and web tables, set once in the constructor.
	 */
	String DBsmp02 = "";
	
	/**
	 * Schema prefix for the operation-log tables, chosen together with DBsmp02.
	 */
	String DBzxin02 = "";
	
	/**
	 * Being static, this is one monitor object for every instance in the JVM. checkOper holds it
	 * while writing its failure log and its success batch, so those writes from concurrent logins
	 * run one at a time.
	 */
	private static String locks = "ack";

	/**
	 * Cached by getDBUserType. A value of 0 picks the zxinsys/zxin schemas; any other number picks
	 * the _ump ones.
	 */
	int dbusertype = 0;

	/**
	 * Apart from loginType, which checkOper rereads, the fields set here are not recomputed later,
	 * so a config change reaches new instances only.
	 */
	public login()
	{
		logType = Purview.getLogType();
		// Called for its side effect on loginType; the returned value is discarded.
		getLoginType();
		// The isnull form and the Oracle nvl form both return their second argument when the first
		// is null, so only the function name depends on the database.
		if (Ver_DB == 1)
		{
			DBMacro04 = "isnull(";
		}
		else if (Ver_DB == 2)
		{
			// oracle
			DBMacro04 = "nvl(";
		}
		// The closing halves are the same for both databases: a blank default for text columns and
		// -1 for numeric ones.
		DBMacro05 = ",' ')";
		DBMacro06 = ",-1)";
		// Example: dbusertype 0 gives DBsmp02 "zxinsys." followed by DBMacro01, while a value of 1
		// gives "zxinsys_ump." followed by DBMacro01.
		if(getDBUserType()==0)
		{
			 DBsmp02="zxinsys."+DBMacro01;
			 DBzxin02="zxin."+DBMacro01;
		}
		else
		{
			 DBsmp02="zxinsys_ump."+DBMacro01;
			 DBzxin02="zxin_ump."+DBMacro01;
		}
	}
		
	/**
	 * Reads /config/app/dbusertype with "0" as the default when the key is absent. A value that
	 * fails Integer.parseInt, or any error from the config read, prints the stack trace and falls
	 * back to 0, so the zxinsys schemas are the fallback.
	 */
	private int getDBUserType()
	{	
		
		try
		{
			Config c = new Config("");
			String v = c.getStringValue("/config/app/dbusertype", "0");
		System.out.println("value of dbusertype "+v);
			dbusertype = Integer.parseInt(v);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			dbusertype = 0;
		}
		return dbusertype;	
	}

	

	/**
	 * Code 9999 gets its own prompt to change the password on the own-info page. checkOper sets
	 * that code after an otherwise successful login when nextupdpwd is 1, and pwdNeedChg tests for
	 * it. Every other code is looked up by the parent class.
	 */
	@Override
	public String getStrmsg(int ErrorCode)
	{
		String msg;
		switch (ErrorCode)
		{
		case 9999:
			// 请在"本人信息"中修改密码！
			msg = "请在\"本人信息\"中修改密码！";
			break;
		default:
			msg = super.getStrmsg(ErrorCode);
		}
		return msg;
	}

	/**
	 * Authenticates a web group by groupcode and password, then loads the services the group is
	 * entitled to. Returns -1 when no group matches and otherwise the number of services found, so
	 * 0 means a valid group with no services. Example: a group with three zxin_webgroupset rows
	 * returns 3, and getSerlist then holds six entries.
	 */
	public int loginselect(String sAreacode, String sPassword)	throws ZXYWException
	{
		Connection myconn = null;
		Statement mystmt = null;
		ResultSet result = null;
		int bRet = -1;
		// Reset so that a caller reading errorCode after a -1 return sees 0 rather than the code
		// of an earlier call; the reason text goes through seterrorMsg instead.
		errorCode = 0;

		try
		{
			SupportServiceList = new Vector();
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);

			// Both the group code and the password are bound parameters, and the password is
			// compared exactly as stored.
			sSql = "select groupcode from "+DBsmp02+"zxin_webgroup"+
					" where groupcode=? and password=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, sAreacode, sPassword));
			if (result.next())
			{
				bRet = 0;
				// Joins services to the group's entitlement rows; a null service name becomes a
				// blank that trims to "".
				sSql = "select a.servicekey," + DBMacro04 + "a.servicename" + DBMacro05 + " from "+DBsmp02+"zxin_webservice" +" a,"
						+DBsmp02+"zxin_webgroupset" +" b  where b.groupcode=? and a.servicekey=b.servicekey";

				result = super.executeQuery(super.getPreStmt(myconn, sSql, sAreacode));
				while (result.next())
				{
					SupportServiceList.addElement(result.getString(1).trim());
					SupportServiceList.addElement(super.turnoutstr(result.getString(2).trim()));
					// bRet was set to 0 on the match, so after the loop it equals the number of
					// key/name pairs added.
					bRet++;
				}
			}
			else
			{
				bRet = -1;
				super.seterrorMsg("No operator or password error.");
			}
			result.close();
		}
		catch (Exception ex)
		{
			// The partial list is cleared so that getSerlist does not show half of a failed load;
			// errorCode 702 marks a query error.
			SupportServiceList.clear();
			errorCode = 702;
			throw new ZXYWException("Err login select: " + ex.getMessage());
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				// If dbfree fails, the "Network Error." with code 110 replaces any exception
				// already leaving the try block, as Java does for an exception thrown in finally;
				// errorCode 701 marks this case.
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}

		return bRet;

	}

	/**
	 * Returns the live Vector built by loginselect, not a copy; it is null until loginselect has
	 * run once.
	 */
	public Vector getSerlist()
	{
		return SupportServiceList;
	}

	/**
	 * Stride of the vector from getSerlist: two entries per service, key then name.
	 */
	public int getSerlistrows()
	{
		int listrows = 2;
		return listrows;
	}

	/**
	 * Lists the services of a web user's group for which operator sOperid also holds rights, as
	 * key/name pairs. The outer query walks from zxin_webuser through zxin_webgroupset to
	 * zxin_webservice for the user. For each service key, a second query checks oper_grpscript2
	 * joined to oper_rights2 for that operator, and only services with a match are kept.
	 */
	public Vector getRegGroup(String sReguser, String sOperid) throws ZXYWException
	{
		Vector vRet = new Vector();
		errorCode = 0;
		String sSqltmp1 = "";
		String sTmp1 = "";

		Connection myconn = null, myconn1 = null;
		Statement mystmt = null, mystmt1 = null;

		ResultSet result = null, result1 = null;
		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			// The per-service rights query runs on a second connection and statement, myconn1 and
			// mystmt1, while the outer ResultSet on myconn is still being read; both connections
			// are freed in finally, the second one first.
			myconn1 = super.dbconn(smpconnstr);
			mystmt1 = super.getstmt(myconn1);


			sSql = "select a.servicekey,"
					+ DBMacro04
					+ "a.servicename"
					+ DBMacro05
					+ " from "
					+ DBsmp02
					+ "zxin_webservice"
					+ " a,"
					+ DBsmp02
					+ "zxin_webgroupset"
					+ " b,"
					+ DBsmp02
					+ "zxin_webuser"
					+ " c"
					+ " where b.groupcode=c.groupcode and a.servicekey=b.servicekey and c.usercode=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, sReguser));
			while (result.next())
			{
				sTmp1 = result.getString(1).trim();
				// sOperid is spliced in as a bare number and the service key from the outer row is
				// quoted in; a service is kept as soon as one row matches, whatever the count.
				sSqltmp1 = "select distinct a.servicekey from "
						+ DBsmp02
						+ "oper_grpscript2 a, "
						+ DBsmp02
						+ "oper_rights2 b"
						+ " where a.opergrpid=b.opergrpid and a.servicekey='"
						+ sTmp1 + "' and b.operid=" + sOperid;
				result1 = super.executeQuery(sSqltmp1, mystmt1);
				if (result1.next())
				{
					vRet.addElement(sTmp1);
					// The display name is read from the outer row, which is still current because
					// the inner query ran on the other statement.
					vRet.addElement(result.getString(2).trim());
				}
			}
			if (result1 != null)
				result1.close();
			result.close();
		}
		catch (Exception ex)
		{
			errorCode = 702;
			vRet.clear();
			throw new ZXYWException("Err get RegGroup: " + ex.getMessage());
		}
		finally
		{
			try
			{
				if (mystmt1 != null)
					mystmt1.close();
			}
			catch (Exception ex)
			{
				mystmt1 = null;
			}
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn1 != null)
					super.dbfree(myconn1, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				Strmsg = "Conn DB Err: " + ex.getMessage();
				throw new ZXYWException("loginselect():[1] " + Strmsg);
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}

		return vRet;
	}

	/**
	 * Returns the URL of service sSerkey when web group sAreacode with password sPassword is
	 * entitled to it, and "" otherwise. An empty or null key returns "" with errorCode 813 before
	 * any connection is opened. A failed entitlement check returns "" and sets the message through
	 * seterrorMsg, and database errors throw with 702.
	 */
	public String getUrl(String sAreacode, String sPassword, String sSerkey)throws ZXYWException
	{
		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		String sRet = "";
		errorCode = 0;
		try
		{
			if (sSerkey == null || sSerkey.trim().equals(""))
			{
				throw new Exception("Null Serkey.");
			}
		}
		catch (Exception ex)
		{
			errorCode = 813;
			super.Strmsg = ex.getMessage();
			return sRet;
		}
		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);

			// The group password and the service entitlement are checked in one join, so a wrong
			// password and a missing entitlement give the same result.
			sSql = "select b.servicekey from "+DBsmp02+"zxin_webgroup" +" a,"
					+DBsmp02+"zxin_webgroupset" +" b where a.groupcode=?"
					+ " and a.password=? and b.servicekey=?"
					+ " and a.groupcode=b.groupcode";

			result = super.executeQuery(super.getPreStmt(myconn, sSql, sAreacode, sPassword, sSerkey));
			if (result.next())
			{
				sSql = "select " + DBMacro04 + "serviceurl" + DBMacro05
						+ " from "
						+ DBsmp02
						+ "zxin_webservice"
						+ " where servicekey=?";
				// The URL lookup runs only after entitlement is proven; if the service row itself
				// is missing, sRet stays "" and no message is set.
				result = super.executeQuery(super.getPreStmt(myconn, sSql, sSerkey));
				if (result.next())
				{
					sRet = super.turnoutstr(result.getString(1).trim());
				}
				// Debug is an inherited level; at 1 the URL found is printed.
				if (Debug == 1)
				{
					System.out.println("Serv URL: " + sRet);
				}
			}
			else
			{
				sRet = "";
				super.seterrorMsg("Auth error or have no rights.");
			}
			result.close();
		}
		catch (Exception ex)
		{
			errorCode = 702;
			sRet = "";
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}

		return sRet;

	}

	/*** 查询当前在线的管理员 */
	public Vector nowoperqry(String sNowOper) throws ZXYWException
	{

		// Returns the online sessions from oper_online joined with oper_information2, five entries
		// per session: operid, servicekey, opername, changetime and hostname. The creatorid of the
		// caller sNowOper sets the scope: 0 lists every session, and anything else lists only the
		// caller's own.
		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		Vector bRet = new Vector();
		String sTmp1 = "";
		// Stays -1 when sNowOper is not found, which takes the restricted branch below, so an
		// unknown name lists only rows whose opername equals it.
		int iTmp = -1;
		errorCode = 0;
		try
		{

			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			sSql = "select creatorid from "
					+ DBsmp02
					+ "oper_information2 where opername=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, sNowOper));
			if (result.next())
			{
				iTmp = result.getInt(1);
			}

			sSql = "select a.operid,a.servicekey,b.opername,b.changetime,b.hostname from "
					+ DBsmp02
					+ "oper_online a,"
					+ DBsmp02
					+ "oper_information2"
					+ " b where a.operid=b.operid";
			result = super.executeQuery(sSql, mystmt);
			while (result.next())
			{
				sTmp1 = super.turnoutstr(result.getString(3).trim());
				// Rows are filtered in Java after the whole join is read, and the comparison uses
				// the name after turnoutstr and trim.
				if (iTmp != 0)
				{
					if (!sTmp1.equals(sNowOper))
					{
						continue;
					}
				}
				bRet.addElement(result.getString(1).trim());
				bRet.addElement(result.getString(2).trim());
				bRet.addElement(sTmp1);
				bRet.addElement(result.getString(4).trim());
				// A missing host name is replaced by the HTML entity for a non-breaking space.
				sTmp1 = result.getString(5);
				if (sTmp1 == null)
					sTmp1 = "&nbsp;";
				bRet.addElement(sTmp1);
			}
			result.close();
		}
		catch (Exception ex)
		{
			errorCode = 702;
			bRet.clear();

			System.out.println("login.getUrl(): " + ex.getMessage());
			throw new ZXYWException(ex.getMessage());
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}

		return bRet;
	}

	/**
	 * Stride of the nowoperqry result: five entries per session.
	 */
	public int nowoperqryrows()
	{
		int listrows = 5;
		return listrows;
	}

	/**
	 * Forces an operator off one service. It deletes that oper_online row and resets
	 * oper_information2 to loginstatus 2 with a blank host name, both in one begin ... end batch
	 * run through a single prepared statement. Null or blank arguments return false with 813 and
	 * open no connection; true means the batch ran with a non-negative update count.
	 */
	public boolean nowoperdel(String sOperid, String sSerkey) throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;
		ResultSet result = null;
		boolean bRet = false;
		errorCode = 0;


		try
		{
			if (sOperid == null || sSerkey == null || sOperid.trim().equals("")
					|| sSerkey.trim().equals(""))
			{
				throw new Exception("Null Operid or Servicekey.");
			}
		}
		catch (Exception ex)
		{
			errorCode = 813;
			super.Strmsg = ex.getMessage();
			return false;
		}
		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			if (errorCode == 0)
			{
				sSql = "begin";
				// sOperid is spliced in as a number and the service key is the only bound
				// parameter; DBMacro02 is appended after each statement inside the batch.
				sSql = sSql + " delete from " + DBsmp02
						+ "oper_online where operid=" + sOperid
						+ " and servicekey=?"
						+ DBMacro02;
				sSql = sSql
						+ " update "
						+ DBsmp02
						+ "oper_information2 set loginstatus=2,hostname=' ' where operid="
						+ sOperid + DBMacro02;
				sSql = sSql + " end" + DBMacro02;
				if (Debug == 1)
				{
					System.out.println(sSql);
				}
				if (super.getPreStmt(myconn, sSql, sSerkey).executeUpdate() >= 0)
				{
					bRet = true;
				}
			}
		}
		catch (Exception ex)
		{
			errorCode = 703;
			throw new ZXYWException("login.nowoperdel(): " + ex.getMessage());
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}

		return bRet;
	}

	/**
	 * Full operator login check. It loads the oper_information2 row, rejects a locked account and
	 * compares the password. It then applies, in turn, the rights-group, expiry, weekday,
	 * time-window, client-IP and existing-session checks, and each of them can clear bResult and
	 * set its own errorCode. On success, one batch records the session, host and time and writes a
	 * log row; on a counted failure, the wrong-login counter or the lock status is updated
	 * instead. Opername and Serkey must be non-null, because equals is called on them before the
	 * try.
	 */
	public boolean checkOper(String Opername, String Pwd,String Client, String Serkey) throws ZXYWException
	{

		boolean bResult = false;
		// An empty name throws code 160 at once, before errorCode is reset below.
		if (Opername.equals(""))
			throw new ZXYWException("Parameter Error.", 160);
		if (Serkey.equals(""))
			throw new ZXYWException("Parameter Error.", 160);
		errorCode = 0;
		String Operid = "";
		String sSql1 = "";
		Vector params = new Vector();
		String sTmp1 = "";
		Connection smpconn = null;

		Statement smpstmt = null;

		ResultSet result = null;
		ResultSet result1 = null;
		ResultSet result2 = null;
		ResultSet result3 = null;
		ResultSet result4 = null;
		// Column 15 of the operator row; a value of 1 turns a successful login into errorCode
		// 9999, so the caller is asked to change the password.
		int nextupdpwd = -1;
		
		String Myhostname = "";
		// These defaults matter only on the success path, where the row replaces all of them.
		// "999" in usedate and begintime means no limit in the checks below, and "1111111" allows
		// every weekday.
		String Lasttime = "2001.11.11 11:11:11";
		String workday = "1111111";
		String usedate = "999";
		String begintime = "999";
		String endtime = "999";
		long lTmp = 0;
		int Loginstatus = 0;
		int iErrlogin = 0;
		int creatorid = 1;
		// This local lockid shadows the field. setlockid copies the row's operstatus into the
		// field, and the lock updates at the end add to this local copy.
		int lockid = 0;
		int errtimes = 0;
		int maxerrtimes = 0;
		int maxnousedays = 0;
		int itoday = 1;
		try
		{

			String Nowtime = publicfunc.getCurrentDateTime();
			smpconn = super.dbconn(smpconnstr);

			smpstmt = super.getstmt(smpconn);
			// Column order read below: 1 operid, 2 operstatus, 3 operpwd, 4 loginstatus, 5
			// hostname, 6 changetime, 7 maxwrglog, 8 wrglogined, 9 workday, 10 usedate, 11
			// maxnousedays, 12 begintime, 13 endtime, 14 creatorid, 15 nextupdpwd.
			sSql = "select operid,operstatus,"
					+ DBMacro04
					+ "operpwd"
					+ DBMacro05
					+ ",loginstatus,"
					+ DBMacro04
					+ "hostname"
					+ DBMacro05
					+ ",changetime,maxwrglog,wrglogined,workday,usedate,maxnousedays,begintime,endtime,creatorid,nextupdpwd from "
					+ DBsmp02 + "oper_information2" + " where opername=?";
			if (Debug == 1)
				System.out.println(sSql);
			result = super.executeQuery(super.getPreStmt(smpconn, sSql, Opername));
			if (result.next())
			{
				// Read before the lock test so that the failure branch can decide whether to count
				// the attempt.
				creatorid = result.getInt(14);
				lockid = result.getInt(2);
				maxerrtimes = result.getInt(7);
				errtimes = result.getInt(8);

				Operid = result.getString(1).trim();
				setlockid(lockid);

				// A positive operstatus ends the check with 901 before the password is looked at;
				// iErrlogin stays 0, so no counter is touched.
				if (lockid > 0)
				{
					errorCode = 901;
				}
				else
				{
//					 检查口令是否正确
					encrypt te = new encrypt();
					// The stored operpwd goes through VarLenEncrypt with mode -1, and the last two
					// characters of the result are dropped before a plain comparison with Pwd. An
					// empty result is left as it is, since substring(0, -2) would throw.
					sTmp1 = te.VarLenEncrypt(result.getString(3), -1);

					if (!sTmp1.equals(""))
						sTmp1 = sTmp1.substring(0, sTmp1.length() - 2);
					if (sTmp1.equals(Pwd))
					{
						Loginstatus = result.getInt(4);
						Myhostname = result.getString(5).trim();
						Lasttime = result.getString(6).trim();
						workday = result.getString(9);
						usedate = result.getString(10);
						maxnousedays = result.getInt(11);
						begintime = result.getString(12);
						endtime = result.getString(13);

						// Operid keeps the trimmed string for splicing into SQL, while the field
						// gets the integer through setoperid.
						setoperid(result.getInt(1));
						
						nextupdpwd = result.getInt(15);

						// The row is closed early because only the values copied above are used
						// from here on; the finally block closes it again.
						try
						{
							if (result != null)
								result.close();
						}
						catch (Exception e)
						{
							result = null;
						}

						// The operator's rights group is the first row of oper_rights2. With no
						// row the login fails with 905, but it is not counted as a wrong attempt.
						sSql = "select opergrpid from "	+ DBsmp02 + "oper_rights2 where operid=" + Operid;
						result1 = super.executeQuery(sSql, smpstmt);
						if (result1.next())
						{
							setgrpid(result1.getInt(1));
							// Reached only when a rights row exists, so expiry is checked after
							// the group.
							if (usedate.equals("999"))
							{
								bResult = true;
							}
							else
							{
								// A negative difference from lTimeCompareNow lets the login go on;
								// zero or a positive difference fails with 906 and marks the
								// account for locking.
								lTmp = publicfunc.lTimeCompareNow(usedate);
								if (lTmp < 0)
								{
									if (maxnousedays == 0)
									{
										bResult = true;
									}
									else
									{
										long llastTmp = publicfunc.lTimeCompareNow(Lasttime);
										// The comparison treats the difference as seconds: with
										// maxnousedays 30 the limit is 30*24*60*60 = 2592000, and
										// a changetime difference at or above that fails with 906
										// and marks the account for locking. A maxnousedays of 0
										// skips this check.
										if (maxnousedays * 24 * 60 * 60 > llastTmp)
										{
											bResult = true;
										}
										else
										{
											errorCode = 906;
											// iErrlogin 2 makes the end of the method add 10 to
											// operstatus, whatever the counters hold.
											iErrlogin = 2;
										}
									}
								}
								else
								{
									errorCode = 906;
									iErrlogin = 2;
								}
							}
						}
						else
						{
							errorCode = 905;
						}
						try
						{
							if (result1 != null)
								result1.close();
						}
						catch (Exception e)
						{
							result1 = null;
						}
					}
					else
					{
						// Wrong password: 902 is set and a failure log row is written right away,
						// separately from the end-of-method batch.
						StringBuffer buf = new StringBuffer();
						errorCode = 902;
						// Only accounts with a positive creatorid and a positive maxwrglog are
						// counted toward a lock; with creatorid 0 or maxwrglog 0, wrong passwords
						// change no counter.
						if ((creatorid > 0) && (maxerrtimes > 0))
						{
							iErrlogin = 1;
						}
						//登录失败写日志
						if(logType==0)
						{
							buf.append(" insert into ")
							.append(DBzxin02).append("oper_").append(SERVICEKEY).append("_log");
	                        buf.append(Purview.getTime(1));
							buf.append("(operid,opername,opertime,opertype,result,para1,description) values(");
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(SERVICEKEY);
							buf.append(Operid).append(",?,'").append(Purview.getTime(0));
							buf.append("',").append(1).append(",0").append(",?,'");
							buf.append(I18n.getInstance().getMessage("allotrights.cl.operator"));
							// '||?||' closes the quoted description, joins a bound value with the
							// SQL || operator and reopens the quote. The two values bound here are
							// the operator name and SERVICEKEY, the last two entries of params.
							buf.append("['||?||']");
							buf.append(I18n.getInstance().getMessage("login.login"));
							buf.append(I18n.getInstance().getMessage("login.to"));
							buf.append("['||?||']");
							buf.append(I18n.getInstance().getMessage("login.host"));
							buf.append("[").append(Client).append("]");
							buf.append(I18n.getInstance().getMessage("login.passwordillegal"));
							buf.append("')");
						}
						else
						{
							buf.append(" insert into ").append(DBzxin02).append("oper_log");
							buf.append(Purview.getTime(1));
							// The shared-table form has five placeholders, for servicekey,
							// opername, para1 and the two in the description, bound in the order
							// of params.
							buf.append("(servicekey,operid,opername,opertime,opertype,result,para1,description) values(?,");
							params.addElement(SERVICEKEY);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(SERVICEKEY);
							buf.append(Operid).append(",?,'").append(Purview.getTime(0));
							buf.append("',").append(1).append(",0").append(",?,'");
							buf.append(I18n.getInstance().getMessage("allotrights.cl.operator"));
							buf.append("['||?||']");
							buf.append(I18n.getInstance().getMessage("login.login"));
							buf.append(I18n.getInstance().getMessage("login.to"));
							buf.append("['||?||']");
							buf.append(I18n.getInstance().getMessage("login.host"));
							buf.append("[").append(Client).append("]");
							buf.append(I18n.getInstance().getMessage("login.passwordillegal"));
							buf.append("')");
						}
						// A failure while writing the log is printed and swallowed, so the outcome
						// of the login check does not depend on it.
						try{
						if (Debug == 1)
							System.out.println(buf.toString());
				
							synchronized(login.locks)
							{
								super.getPreStmt(smpconn, buf.toString(), params.toArray()).executeUpdate();
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				// An unknown operator fails with 910; with no Operid there is nothing to count or
				// lock.
				errorCode = 910;
			}

			if (bResult)
			{
				// 判断操作员的有效工作时间
				Calendar cal = Calendar.getInstance();
				// Calendar numbers the days from Sunday = 1 to Saturday = 7, so the character at
				// itoday - 1 is that day's flag. With workday "0111110", a Sunday gives index 0,
				// flag '0' and errorCode 908.
				itoday = cal.get(Calendar.DAY_OF_WEEK);
				if (workday.substring(itoday - 1, itoday).equals("0"))
				{
					errorCode = 908;
					bResult = false;
				}
				else
				{
					// "999" in begintime skips the window; otherwise both begintime and endtime
					// are used.
					if (!begintime.equals("999"))
					{
					        // The first ten characters of Nowtime and a space are put in front of
					        // each stored time before the comparison.
					        begintime = Nowtime.substring(0,10)+" "+begintime;
						endtime = Nowtime.substring(0,10)+" "+endtime;
						lTmp = publicfunc.lTimeCompareNow(begintime);
						// The login passes only when the begin difference is positive and the end
						// difference is zero or negative; any other combination fails with 908.
						if (lTmp > 0)
						{
							lTmp = publicfunc.lTimeCompareNow(endtime);
							if (lTmp > 0)
							{
								errorCode = 908;
								bResult = false;
							}
						}
						else
						{
							errorCode = 908;
							bResult = false;
						}
					}
				}

			}

			// IP rules in oper_ip: a row for this exact client with allowflag 0 rejects the login,
			// and a row with any other allowflag accepts it.
			if (bResult)
			{
				sSql = "select allowflag from "
						+ DBsmp02
						+ "oper_ip where operid="
						+ Operid
						+ " and ipaddr='"
						+ Client + "'";
				result2 = super.executeQuery(sSql, smpstmt);
				if (result2.next())
				{
					if (result2.getInt(1) == 0)
					{
						bResult = false;
						errorCode = 909;
					}
				}
				else
				{
					sSql = "select * from "
							+ DBsmp02
							+ "oper_ip where allowflag=1 and operid="
							+ Operid;
					result3 = super.executeQuery(sSql, smpstmt);
					if (result3.next())
					{
						if (!Client.equals("127.0.0.1"))
						{
							bResult = false;
						}
						errorCode = 909;
					}
					try
					{
						if (result3 != null)
							result3.close();
					}
					catch (Exception e)
					{
						result3 = null;
					}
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
			}
			// Session handling; it can fail the login only with 903.
			if (bResult)
			{
				sSql = "select servicekey from " + DBsmp02
						+ "oper_online where operid=" + Operid;
				result4 = super.executeQuery(sSql, smpstmt);
				// getLoginType rereads /config/app/login and stores the value in loginType. A
				// non-zero value, or the absence of a session row, goes to the else branch, which
				// replaces any session row with one for Serkey and sets Loginstatus to 0.
				if (result4.next() && getLoginType() == 0)
				{
					sTmp1 = result4.getString(1);
					// Same host as the stored one: a change of service replaces the session row.
					// The same service leaves sSql1 empty, so the batch only updates host and time
					// and writes the log.
					if (Client.equals(Myhostname))
					{
						if (!Serkey.equals(sTmp1))
						{
							sSql1 = " delete from " + DBsmp02
									+ "oper_online where operid=" + Operid
									+ DBMacro02;
							sSql1 = sSql1 + " insert into " + DBsmp02
									+ "oper_online(operid,servicekey) values("
									+ Operid + ",?)"
									+ DBMacro02;
							// Serkey is added first because sSql1 comes first in the batch, so its
							// placeholder is bound before those of the log insert.
							params.addElement(Serkey);
						}
						if (Debug == 9)
							System.out.println("Oper " + Operid
									+ " relogin from " + Client + ".");
					}
					else
					{
						// Another host holds the session. A difference above 600, ten minutes on
						// the seconds scale the idle check uses, lets this login take the session
						// over with Loginstatus 2; otherwise the login fails with 903.
						lTmp = publicfunc.lTimeCompareNow(Lasttime);
						if (Debug == 9)
							System.out.println("Diff time: " + lTmp);
						if (lTmp > 600)
						{
							Loginstatus = 2;
							sSql1 = " delete from " + DBsmp02 + "oper_online where operid=" + Operid + DBMacro02
									+ " insert into " + DBsmp02 + "oper_online(operid,servicekey) values(" + Operid + ",?)" + DBMacro02;
							params.addElement(Serkey);
							if (Debug == 9)
								System.out.println("Oper " + Operid
										+ " timeout, relogin from " + Client
										+ ".");
						}
						else if (loginType == 0)
						{
							errorCode = 903;
							bResult = false;
						}
					}
				}
				else
				{
					sSql1 = " delete from " + DBsmp02
							+ "oper_online where operid=" + Operid
							+ DBMacro02;
					sSql1 = sSql1 + " insert into " + DBsmp02
							+ "oper_online(operid,servicekey) values(" + Operid
							+ ",?)"
							+ DBMacro02;
					params.addElement(Serkey);
					Loginstatus = 0;
				}
				try
				{
					if (result4 != null)
						result4.close();
				}
				catch (Exception e)
				{
					result4 = null;
				}

			}
			// Only a successful login is turned into 9999, which replaces whatever code the
			// earlier steps left, including the 909 of the loopback case.
			if(bResult && (nextupdpwd==1))
			{
				errorCode=9999;
			}
			
			try
			{
				if (bResult)
				{
					// Both branches build the same batch: sSql1, the host and time update that
					// also resets wrglogined, and the log insert. They differ only in the wording
					// of the log description.
					if (1 == Loginstatus)
					{
						sSql = "begin" + sSql1;
						// Client and Nowtime are spliced into the update, which has no
						// placeholders, so params still lines up with sSql1 and the insert.
						sSql = sSql + " update " + DBsmp02
								+ "oper_information2 set hostname='" + Client
								+ "',changetime='" + Nowtime
								+ "',wrglogined=0 where operid=" + Operid
								+ DBMacro02;
						if(logType==0)
						{
							sSql=sSql+" insert into " + DBzxin02	+ "oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
	                        sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(Opername);
							// With logType 0 the insert binds four values: Opername as opername,
							// as para1 and inside the description, then SERVICEKEY inside the
							// description.
							params.addElement(SERVICEKEY);
							sSql=sSql+Operid+",?,'"
									+Purview.getTime(0)+"',"
									+"1,1,?,'";
							sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
							sSql=sSql+"['||?||'],";
							sSql=sSql+I18n.getInstance().getMessage("login.login");
							sSql=sSql+I18n.getInstance().getMessage("login.to");
							sSql=sSql+"['||?||'],";
							sSql=sSql+I18n.getInstance().getMessage("login.host");
							sSql=sSql+"[";
							sSql=sSql+Client;
							sSql=sSql+"]";
							sSql=sSql+"')"+DBMacro02;
						}
						else
						{
							sSql=sSql+" insert into " + DBzxin02	+ "oper_log"+Purview.getTime(1);
	                        sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values(?,";
							// The shared-table form adds SERVICEKEY for the servicekey column,
							// giving five values.
							params.addElement(SERVICEKEY);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(SERVICEKEY);
							sSql=sSql+Operid+",?,'"
									+Purview.getTime(0)+"',"
									+"1,1,?,'";
							sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
							sSql=sSql+"['||?||'],";
							sSql=sSql+I18n.getInstance().getMessage("login.login");
							sSql=sSql+I18n.getInstance().getMessage("login.to");
							sSql=sSql+"['||?||'],";
							sSql=sSql+I18n.getInstance().getMessage("login.host");
							sSql=sSql+"[";
							sSql=sSql+Client;
							sSql=sSql+"]";
							sSql=sSql+"')"+DBMacro02;
						}
						
						sSql = sSql + " end" + DBMacro02;
					}
					else
					{
						sSql = "begin" + sSql1;
						sSql = sSql + " update " + DBsmp02
								+ "oper_information2 set hostname='" + Client
								+ "',changetime='" + Nowtime
								+ "',wrglogined=0 where operid=" + Operid
								+ DBMacro02;
						if(logType==0)
						{
							sSql=sSql+" insert into " + DBzxin02	+ "oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
	                        sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(SERVICEKEY);
							sSql=sSql+Operid+",?,'"
									+Purview.getTime(0)+"',"
									+"1,1,?,'";
							sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
							sSql=sSql+"['||?||']";
							sSql=sSql+I18n.getInstance().getMessage("login.login");
							sSql=sSql+I18n.getInstance().getMessage("login.to");
							sSql=sSql+"'||?||'";
							sSql=sSql+I18n.getInstance().getMessage("login.from");
							sSql=sSql+"["+Client+"]";
							sSql=sSql+"')"+DBMacro02;
						}
						else
						{
							sSql=sSql+" insert into " + DBzxin02	+ "oper_log"+Purview.getTime(1);
	                        sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values(?,";
							params.addElement(SERVICEKEY);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(Opername);
							params.addElement(SERVICEKEY);
							sSql=sSql+Operid+",?,'"
									+Purview.getTime(0)+"',"
									+"1,1,?,'";
							sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
							sSql=sSql+"['||?||']";
							sSql=sSql+I18n.getInstance().getMessage("login.login");
							sSql=sSql+I18n.getInstance().getMessage("login.to");
							sSql=sSql+"['||?||']";
							sSql=sSql+I18n.getInstance().getMessage("login.from");
							sSql=sSql+"["+Client+"]";
							sSql=sSql+"')"+DBMacro02;
						}
					

						sSql = sSql + " end" + DBMacro02;
					}
					if (Debug == 1)
					{
						System.out.println(sSql);
					}
					// The whole batch runs as one prepared statement under the shared lock, and
					// params.toArray() supplies the values in the order they were added.
					synchronized (login.locks)
					{
						super.getPreStmt(smpconn, sSql, params.toArray()).executeUpdate();
					}
				}
				else
				{
					// A failed login changes counters only when a branch above set iErrlogin;
					// codes 901, 903, 905, 908, 909 and 910 leave the row unchanged.
					if (iErrlogin == 1)
					{
						// Example with maxwrglog 3: failures at wrglogined 0, 1 and 2 each add
						// one. At 3, the next failure resets the counter to 0, sets operstatus to
						// 10 and reports 907. The lockid added to is 0 here, because a positive
						// operstatus ends the check earlier.
						if (maxerrtimes > errtimes)
						{
							sSql = "update " + DBsmp02	+ "oper_information2 set wrglogined=wrglogined+1 where operid=" + Operid;
						}
						else
						{
							lockid = 10 + lockid;
							sSql = "update " + DBsmp02	+ "oper_information2 set wrglogined=0,operstatus=" + lockid	+ " where operid=" + Operid;
							errorCode = 907;
						}
						super.executeUpdate(sSql, smpstmt);
					}
					else if (iErrlogin == 2)
					{
						// An expiry or idle failure sets operstatus to 10 plus the operstatus
						// read, which is 0 on this path, and clears the counter; errorCode stays
						// 906.
						lockid = 10 + lockid;
						sSql = "update " + DBsmp02	+ "oper_information2 set wrglogined=0,operstatus=" + lockid + " where operid=" + Operid;
						super.executeUpdate(sSql, smpstmt);
					}
				}
			}
			catch (Exception ex)
			{
				// Errors in the final writes are reported as 702 with false instead of being
				// thrown, so a failure to record the session looks to the caller like a refused
				// login.
				errorCode = 702;
				bResult = false;
				System.out.println("Err login: " + ex.getMessage());
			}
		}
		catch (Exception ex)
		{
			// Any earlier query error is rethrown with a generic message, and the cause is only
			// printed.
			ex.printStackTrace();
			errorCode = 702;
			if(Debug==1)
				System.out.println("login.checkOper(): " + ex.getMessage());
			throw new ZXYWException("Login error. ");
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
				if (result1 != null)
					result1.close();
			}
			catch (Exception ex)
			{
				result1 = null;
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
				if (result3 != null)
					result3.close();
			}
			catch (Exception ex)
			{
				result3 = null;
			}
			try
			{
				if (result4 != null)
					result4.close();
			}
			catch (Exception ex)
			{
				result4 = null;
			}
			try
			{
				if (smpstmt != null)
					smpstmt.close();
			}
			catch (Exception ex)
			{
				smpstmt = null;
			}
			try
			{
				if (smpconn != null)
					super.dbfree(smpconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bResult;

	}

	/**
	 * Entry point for a servlet request. It takes the password and servicekey from the request
	 * parameters and the client from getRemoteAddr, checks Opername and the key, and stores the
	 * key in SERVICEKEY, so the log rows of this call and of later calls go to that service's
	 * table.
	 */
	public boolean checkOper(String Opername, HttpServletRequest request)
			throws ZXYWException
	{
		String Pwd = "";
		String Client = "";
		String Serkey = "";
		boolean bResult = false;
		if (request.getParameter("password") != null)
			Pwd = request.getParameter("password").trim();
		if (request.getParameter("servicekey") != null)
		{
			Serkey = request.getParameter("servicekey").trim();
		}

		Client = request.getRemoteAddr();
		errorCode = 0;
		try
		{
			// A null Opername throws NullPointerException here, which the catch turns into 813 and
			// false, just like an empty name.
			if (Opername.equals(""))
				throw new Exception("Parameter error.");
			// the service key also names the log table: a plain identifier only
			if (!Serkey.matches("\\w+"))
				throw new Exception("Parameter error.");
		}
		catch (Exception ex)
		{
			// A missing servicekey leaves Serkey empty, and an empty key fails \w+ because the
			// pattern needs at least one character, so it also ends here with 813.
			errorCode = 813;
			super.Strmsg = ex.getMessage();
			return false;
		}
		// Set only after validation, so a rejected request leaves the previous key in place.
		SERVICEKEY = Serkey;
		try
		{
			// Exceptions from the inner check, including its network error, are replaced by a
			// generic "Login error."; their message is printed only in debug mode.
			bResult = this.checkOper(Opername, Pwd, Client, Serkey);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			if(Debug==1)
			   System.out.println("login.checkOper(): " + ex.getMessage());
			throw new ZXYWException("Login error.");
		}
		 
		return bResult;

	}

	/**
	 * Password-only operator login. It uses the same stored-password comparison as checkOper, but
	 * makes no lock, expiry, time, IP or session check and writes no online row. A match sets
	 * operid and writes one log row, while an unknown name or a wrong password returns false with
	 * 902. The log table and text use the SERVICEKEY field and the Client argument.
	 */
	public boolean checkSuper(String Opername, String Pwd, String Client,String Serkey)	throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		boolean bResult = false;
		if (Opername == null)
			throw new ZXYWException("Parameter error.");
		errorCode = 0;
		String Operid = "";
		String Nowtime = "";
		try
		{
			 Nowtime = super.getCurrentDateTime();
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			sSql = "select operid,operstatus," + DBMacro04 + "operpwd"
					+ DBMacro05 + " from " + DBsmp02 + "oper_information2"
					+ " where opername=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
			if (result.next())
			{

//				 检查口令是否正确
				encrypt te = new encrypt();
				// Same comparison as in checkOper: the transformed stored value, minus its last
				// two characters, is compared with Pwd.
				String sTmp1 = te.VarLenEncrypt(result.getString(3), -1);
				if (!sTmp1.equals(""))
					sTmp1 = sTmp1.substring(0, sTmp1.length() - 2);
				if (sTmp1.equals(Pwd))
				{
					Operid = result.getString(1).trim();
					setoperid(result.getInt(1));
					bResult = true;

				}
				else
				{
					errorCode = 902;
				}
			}
			else
			{
				errorCode = 902;
			}
			result.close();
			if (bResult)
			{
				if(logType==0)
				{
					// logType picks the per-service table or the shared one; opertype 1 and result
					// 1 are spliced in.
					sSql=" insert into " +DBzxin02 + "oper_"+SERVICEKEY+"_log"+Purview.getTime(1);
					sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+Operid+",?,'"+Purview.getTime(0)+"',"+1+"," + "1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.login");
					sSql=sSql+I18n.getInstance().getMessage("login.to");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')";
				}
				else
				{
					sSql=" insert into " + DBzxin02+ "oper_log"+Purview.getTime(1);
					// In the shared-table form, SERVICEKEY is quoted into the statement, so both
					// forms bind the same three values.
					sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+Operid+",?,'"+Purview.getTime(0)+"',"+1+"," + "1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.login");
					sSql=sSql+I18n.getInstance().getMessage("login.to");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')";
				}

				// The three bound values fill opername, para1 and the operator name inside the
				// description.
				super.getPreStmt(myconn, sSql, Opername, Opername, Opername).executeUpdate();
				bResult = true;
			}
		}
		catch (Exception ex)
		{
			errorCode = 702;
			if(Debug==1)
			  System.out.println("login.checkSuper(): " + ex.getMessage());
			throw new ZXYWException("super Login error. ");
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bResult;
	}

	/**
	 * Request form of checkSuper. Serkey defaults to "0" when the parameter is absent. An error
	 * while reading the request ends in 813 and false, and the inner method's exceptions become
	 * "Login error.". SERVICEKEY is not changed here.
	 */
	public boolean checkSuper(String Opername, HttpServletRequest request)
			throws ZXYWException
	{
		String Pwd = "";
		String Client = "";
		String Serkey = "0";
		boolean bResult = false;

		errorCode = 0;
		String Nowtime = "";
		try
		{
			if (request.getParameter("password") != null)
				Pwd = request.getParameter("password").trim();
			if (request.getParameter("servicekey") != null)
				Serkey = request.getParameter("servicekey").trim();
			Client = request.getRemoteAddr();
			Nowtime = super.getCurrentDateTime();
			if (Opername == null)
				throw new Exception("Parameter error.");
		}
		catch (Exception ex)
		{
			errorCode = 813;
			super.Strmsg = ex.getMessage();
			return false;
		}
		try
		{
			bResult = checkSuper(Opername, Pwd, Client, Serkey);
		}
		catch (Exception ex)
		{
			if(Debug==1)
			   System.out.println("login.checkSuper(): " + ex.getMessage());
			throw new ZXYWException("Login error.");
		}
		return bResult;

	}

	/**
	 * Like checkSuper, but on a match it also stores the client as hostname and the current time
	 * as changetime in oper_information2, in one batch with the log insert. Unlike checkOper, it
	 * leaves wrglogined and oper_online alone and does not check the lock status.
	 */
	public boolean checkGuest(String Opername, String Pwd, String Client,String Serkey) throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		boolean bResult = false;
		errorCode = 0;
		String Nowtime = "";
		if (Opername == null)
			throw new ZXYWException("Parameter error.");
		// Serkey must be non-empty for the call to go on; a null Serkey throws
		// NullPointerException here.
		if (Serkey.equals(""))
			throw new ZXYWException("Parameter error.");
		try
		{
			Nowtime = super.getCurrentDateTime();

			String Operid = "";
			myconn = super.dbconn(smpconnstr);

			mystmt = super.getstmt(myconn);
			sSql = "select operid,operstatus," + DBMacro04 + "operpwd"
					+ DBMacro05 + " from " + DBsmp02 + "oper_information2"
					+ " where opername=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
			if (result.next())
			{

//				 检查口令是否正确
				encrypt te = new encrypt();
				String sTmp1 = te.VarLenEncrypt(result.getString(3), -1);

				if (!sTmp1.equals(""))
					sTmp1 = sTmp1.substring(0, sTmp1.length() - 2);

				if (sTmp1.equals(Pwd))
				{
					Operid = result.getString(1).trim();
					setoperid(result.getInt(1));

					bResult = true;
				}
				else
				{
					errorCode = 902;
				}
			}
			else
			{
				errorCode = 902;
			}
			result.close();
			if (bResult)
			{
				// The begin ... end wrapper lets the update and the insert run in a single
				// executeUpdate call.
				sSql = "begin";
				sSql = sSql + " update " + DBsmp02
						+ "oper_information2 set hostname='" + Client
						+ "',changetime='" + Nowtime + "' where operid="
						+ Operid + DBMacro02;
				if(logType==0)
				{
					sSql=sSql+" insert into " + DBzxin02	+ "oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
                    sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+Operid+",?,'"
								+Purview.getTime(0)+"',"
								+"1,1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+I18n.getInstance().getMessage("login.login");
					sSql=sSql+I18n.getInstance().getMessage("login.to");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				else
				{
					sSql=sSql+" insert into " + DBzxin02	+ "oper_log"+Purview.getTime(1);
                    sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+Operid+",?,'"
							+Purview.getTime(0)+"',"
							+"1,1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+I18n.getInstance().getMessage("login.login");
					sSql=sSql+I18n.getInstance().getMessage("login.to");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				sSql = sSql + " end" + DBMacro02;
				
				// Binds the same three names as checkSuper, while Client and Nowtime are spliced
				// in.
				super.getPreStmt(myconn, sSql, Opername, Opername, Opername).executeUpdate();
				bResult = true;
			}
		}
		catch (Exception ex)
		{
			errorCode = 702;
			if(Debug==1)
			   System.out.println("login.checkGuest(): " + ex.getMessage());
			throw new ZXYWException("Login error.");
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bResult;

	}

	/**
	 * Request form of checkGuest: an "opername" request parameter, when present, replaces the
	 * Opername argument. A missing or empty servicekey returns false with 813; errorCode is the
	 * only failure report, and Strmsg is not set.
	 */
	public boolean checkGuest(String Opername, HttpServletRequest request)
			throws ZXYWException
	{
		String Pwd = "";
		String Client = "";
		String Serkey = "";
		boolean bResult = false;

		errorCode = 0;
		try
		{
			if (request.getParameter("opername") != null)
				Opername = request.getParameter("opername").trim();
			if (request.getParameter("password") != null)
				Pwd = request.getParameter("password").trim();
			if (request.getParameter("servicekey") != null)
				Serkey = request.getParameter("servicekey").trim();

			Client = request.getRemoteAddr();

			if (Opername == null)
				throw new Exception("Parameter error.");
			if (Serkey.equals(""))
				throw new Exception("Parameter error.");
		}
		catch (Exception ex)
		{
			errorCode = 813;
			return false;
		}
		try
		{
			bResult = checkGuest(Opername, Pwd, Client, Serkey);
		}
		catch (Exception ex)
		{
			if(Debug==1)
			   System.out.println("login.checkGuest(): " + ex.getMessage());
			throw new ZXYWException("log error.");
		}
		return bResult;

	}

	/**
	 * Pre-registration check for a web user in zxin_webuser. The stored userpwd must equal Pwd as
	 * plain text, and logonstatus must not yet be 1. On success, the group code, logon type,
	 * address and status are stored, and then the group's name and password are loaded from
	 * zxin_webgroup. An unknown user or a wrong password returns false with 902, and an already
	 * registered user or one without a group returns false with a message.
	 */
	public boolean checkRegOper(String Opername, String Pwd) throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		boolean bResult = false;
		String sGroupcode = "";
		errorCode = 0;
		try
		{
			// Opername must be non-blank and Pwd non-null; otherwise the method returns false with
			// 813 and opens no connection.
			if (Opername == null || Pwd == null || Opername.trim().equals(""))
			{
				throw new Exception("Parameter Error.");
			}
		}
		catch (Exception ex)
		{
			errorCode = 813;
			return false;
		}
		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			sSql = "select " + DBMacro04 + "userpwd" + DBMacro05	+ ",groupcode,logontype," + DBMacro04 + "logonaddr"
					+ DBMacro05 + ",logonstatus from "
					+ DBsmp02
					+ "zxin_webuser"
					+ " where usercode=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
			if (result.next())
			{
//				 检查口令是否正确
				if (result.getString(1).trim().equals(Pwd))
				{

					// logonstatus 1 marks a user as already registered, and setRegStat is what
					// sets it.
					if (result.getInt(5) == 1)
					{
						bResult = false;
						super.seterrorMsg("The operator has already registered.");

					}
					else
					{
						sGroupcode = result.getString(2).trim();
						setGroupcode(sGroupcode);
						setLogontype(result.getInt(3));
						setLogonaddr(result.getString(4).trim());
						setLogonstatus(result.getInt(5));
						// The group code is taken from the user row and quoted into the query
						// rather than bound.
						sSql = "select " + DBMacro04 + "groupname" + DBMacro05
								+ "," + DBMacro04 + "password" + DBMacro05
								+ " from "
								+ DBsmp02
								+ "zxin_webgroup"
								+ " where groupcode='"
								+ sGroupcode + "'";
						result = super.executeQuery(sSql, mystmt);
						if (result.next())
						{
							setGroupname(result.getString(1).trim());
							setGrouppwd(result.getString(2).trim());
							bResult = true;

						}
						else
						{
							bResult = false;
							super.seterrorMsg("The operator has not group what is affiliated with.");
						}
					}

				}
				else
				{
					errorCode = 902;
				}
			}
			else
			{
				errorCode = 902;
			}
			result.close();
		}
		catch (Exception ex)
		{
			errorCode = 702;
			if(Debug==1)
			   System.out.println("login.checkRegOper(): " + ex.getMessage());
			throw new ZXYWException("Database error. ");
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bResult;

	}

	/**
	 * Counterpart of checkRegOper for users who are already registered: it succeeds only when the
	 * password matches and logonstatus is 1, and it then loads the same group fields. Only
	 * SQLException is translated into a ZXYWException with 702.
	 */
	public boolean isRegOper(String Opername, String Pwd)throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		boolean bResult = false;
		String sGroupcode = "";
		errorCode = 0;
		try
		{
			if (Opername == null || Pwd == null || Opername.trim().equals(""))
			{
				throw new ZXYWException("Parameter Error.");
			}
		}
		catch (ZXYWException ex)
		{
			errorCode = 813;
			return false;
		}
		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			sSql = "select " + DBMacro04 + "userpwd" + DBMacro05	+ ",groupcode,logontype," + DBMacro04 + "logonaddr"
					+ DBMacro05 + ",logonstatus from "
					+ DBsmp02
					+ "zxin_webuser"
					+ " where usercode=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
			if (result.next())
			{
//				 检查口令是否正确
				if (result.getString(1).trim().equals(Pwd))
				{

					if (result.getInt(5) == 1)
					{
						sGroupcode = result.getString(2).trim();
						setGroupcode(sGroupcode);
						setLogontype(result.getInt(3));
						setLogonaddr(result.getString(4).trim());
						setLogonstatus(result.getInt(5));
						sSql = "select " + DBMacro04 + "groupname" + DBMacro05
								+ "," + DBMacro04 + "password" + DBMacro05
								+ " from "
								+ DBsmp02
								+ "zxin_webgroup"
								+ " where groupcode='"
								+ sGroupcode + "'";
						result = super.executeQuery(sSql, mystmt);
						if (result.next())
						{
							setGroupname(result.getString(1).trim());
							setGrouppwd(result.getString(2).trim());
							bResult = true;

						}
						else
						{
							bResult = false;
							super.seterrorMsg("The operator has not group what is affiliated with");
						}
					}
					else
					{
						bResult = false;
						super.seterrorMsg("The operator has not been registered.");
					}
				}
				else
				{
					errorCode = 902;
				}
			}
			else
			{
				errorCode = 902;
			}
			result.close();
		}
		catch (SQLException es)
		{
			errorCode = 702;
			if(Debug==1)
			   System.out.println("login.isRegOper(): " + es.getMessage());
			throw new ZXYWException("Database error! ");
		}
		finally
		{
			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bResult;

	}

	/**
	 * Marks web user Opername as registered by setting logonstatus to 1. It returns true once the
	 * update has run, even when no row matched the user code.
	 */
	public boolean setRegStat(String Opername) throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;
		ResultSet result = null;
		boolean bResult = false;
		errorCode = 0;
		try
		{
			if (Opername == null || Opername.trim().equals(""))
			{
				throw new Exception("Input opername error.");
			}
		}
		catch (Exception ex)
		{
			errorCode = 813;
			return false;
		}
		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);

			if (errorCode == 0)
			{
				sSql = "update " + DBsmp02
						+ "zxin_webuser set logonstatus=1 where usercode=?";
				super.getPreStmt(myconn, sSql, Opername).executeUpdate();
				bResult = true;
			}
		}
		catch (Exception ex)
		{
			errorCode = 702;
			throw new ZXYWException("login.setRegStat(): " + ex.getMessage());
		}
		finally
		{

			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bResult;

	}

	/**
	 * 
	 * @param Opername		操作员
	 * @param Client		操作员IP
	 * @param Serkey		应用编码
	 */
	public boolean logOff(String Opername, String Client, String Serkey)
			throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		// Logs an operator off one service. With a name, it looks up the operid, then deletes that
		// operator's oper_online row for Serkey and writes a logoff row with opertype 2 and result
		// 1, in one batch. sOperid stays "0" for an unknown name, and the delete and the log row
		// then use operid 0.
		boolean bIsOK = false;
		errorCode = 0;
		String sOperid = "0";
		Object[] params = new Object[0];
		try
		{
			myconn = super.dbconn(smpconnstr);

			mystmt = super.getstmt(myconn);
			super.getCurrentDateTime();
			// Without a name, only the log row is written, with operid 0 and no bound values;
			// concatenating the null name puts the text null into the row.
			if (Opername == null)
			{
				sSql = "begin";
				if(this.logType==0)
				{
					sSql=sSql+" insert into " + DBzxin02+"oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
                    sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+sOperid
							+",'"+Opername+"','"
							+Purview.getTime(0)+"',"
							+"2,1,'";
					sSql=sSql+Opername;
					sSql=sSql+"','";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"["+Opername+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+ I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				else
				{
					sSql=sSql+" insert into " + DBzxin02+"oper_log"+Purview.getTime(1);
                    sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+sOperid
							+",'"+Opername+"','"
							+Purview.getTime(0)+"',"
							+"2,1,'";
					sSql=sSql+Opername;
					sSql=sSql+"','";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"["+Opername+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+ I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				sSql=sSql+ " end" + DBMacro02;
			}
			else
			{
				sSql = "select operid from " + DBsmp02
						+ "oper_information2 where opername=?";
				result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
				if (result.next())
				{
					sOperid = result.getString(1).trim();
				}
				result.close();
				sSql = "begin";
				sSql = sSql + " delete from " + DBsmp02
						+ "oper_online where operid=" + sOperid
						+ " and servicekey=?"
						+ DBMacro02;
				// Bound in statement order: Serkey for the delete, then opername, para1 and the
				// name inside the description.
				params = new Object[] {Serkey, Opername, Opername, Opername};
				if(this.logType==0)
				{
					sSql=sSql+" insert into " + DBzxin02	+ "oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
                    sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+sOperid+",?,'"
							+Purview.getTime(0)+"',"
							+"2,1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				else
				{
					sSql=sSql+" insert into " + DBzxin02	+ "oper_log"+Purview.getTime(1);
                    sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+sOperid+",?,'"
							+Purview.getTime(0)+"',"
							+"2,1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				
				sSql=sSql + " end" + DBMacro02;
				
			}
			// The null-name path passes the empty params array, which matches its statement
			// because that statement has no placeholders.
			super.getPreStmt(myconn, sSql, params).executeUpdate();
		
			bIsOK = true;
		}
		catch (Exception ex)
		{
			errorCode = 702;
			bIsOK = false;
			throw new ZXYWException("login.logOff(): " + ex.getMessage());
		}
		finally
		{

			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bIsOK;

	}

	/**
	 * Ends every session of an operator, whatever the service, and logs opertype 2 with result 0.
	 * Without a name it only logs an Oper_Timeout entry, written as a single insert without a
	 * begin ... end wrapper.
	 */
	public boolean logOff(String Opername, String Client)
			throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		boolean bIsOK = false;
		errorCode = 0;
		String sOperid = "0";
		Object[] params = new Object[0];
		try
		{
			myconn = super.dbconn(smpconnstr);

			mystmt = super.getstmt(myconn);
			super.getCurrentDateTime();
			sSql = "";
			if (Opername == null)
			{
				if(this.logType==0)
				{
					sSql=" insert into " + DBzxin02	+ "oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
                    sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+sOperid+",'"+"Oper_Timeout"+"','"
								+Purview.getTime(0)+"',"
								+"2,0,'";
					sSql=sSql+"Oper_Timeout";
					sSql=sSql+"','";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"["+Opername+"]";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				else
				{
					sSql=" insert into " + DBzxin02	+ "oper_log"+Purview.getTime(1);
                    sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+sOperid+",'"+"Oper_Timeout"+"','"
								+Purview.getTime(0)+"',"
								+"2,0,'";
					sSql=sSql+"Oper_Timeout";
					sSql=sSql+"','";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"["+Opername+"]";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				
			}
			else
			{
				sSql = "select operid from " + DBsmp02
						+ "oper_information2 where opername=?";
				result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
				if (result.next())
				{
					sOperid = result.getString(1).trim();
				}
				result.close();
				sSql = "begin";
				// There is no servicekey filter, so all of the operator's oper_online rows are
				// deleted.
				sSql = sSql + " delete from " + DBsmp02
						+ "oper_online where operid=" + sOperid
						+ DBMacro02;
				// Three values: opername, para1 and the name in the description; the delete has no
				// placeholder.
				params = new Object[] {Opername, Opername, Opername};
				if(this.logType==0)
				{
					sSql=sSql+" insert into " + DBzxin02	+ "oper_" + SERVICEKEY+"_log"+Purview.getTime(1);
                    sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+sOperid+",?,'"
							+Purview.getTime(0)+"',"
							+"2,0,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				else
				{
					sSql=sSql+" insert into " + DBzxin02	+ "oper_log"+Purview.getTime(1);
                    sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+sOperid+",?,'"
								+Purview.getTime(0)+"',"
								+"2,0,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+SERVICEKEY+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.logoff");
					sSql=sSql+I18n.getInstance().getMessage("login.host");
					sSql=sSql+"["+Client+"]";
					sSql=sSql+"')"+DBMacro02;
				}
				
				sSql=sSql + " end" + DBMacro02;
				
			}
			super.getPreStmt(myconn, sSql, params).executeUpdate();
		
			bIsOK = true;
		}
		catch (Exception ex)
		{
			errorCode = 702;
			bIsOK = false;
			throw new ZXYWException("login.logOff(): " + ex.getMessage());
		}
		finally
		{

			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bIsOK;

	}

	/**
	 * Clears session state without writing a log row. A null name resets loginstatus to 0 for
	 * every operator whose stored hostname equals Client, while a name removes that operator's
	 * oper_online row for Serkey. errorCode 703 marks a failed update.
	 */
	public boolean operexit(String Opername, String Client, String Serkey)	throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		boolean bIsOK = false;
		String sOperid = "0";
		Object[] params = new Object[0];
		errorCode = 0;
		try
		{
			myconn = super.dbconn(smpconnstr);

			mystmt = super.getstmt(myconn);

			if (Opername == null)
			{
				sSql = "update " + DBsmp02 + "oper_information2 set loginstatus=0 where hostname='" + Client + "'";
			}
			else
			{
				super.getCurrentDateTime();

				sSql = "select operid from " + DBsmp02	+ "oper_information2 where opername=?";
				result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
				if (result.next())
					sOperid = result.getString(1).trim();
				result.close();
				sSql = "delete from " + DBsmp02 + "oper_online where operid="+ sOperid + " and servicekey=?";
				params = new Object[] {Serkey};
			}
			if (Debug == 1)
				System.out.println(sSql);
			super.getPreStmt(myconn, sSql, params).executeUpdate();
			bIsOK = true;
		}
		catch (Exception ex)
		{
			errorCode = 703;
			bIsOK = false;
			throw new ZXYWException("login.operexit(): " + ex.getMessage());
		}
		finally
		{

			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bIsOK;

	}

	/**
	 * Purges log rows older than sDeldate for service sSerkey and returns the number of rows
	 * deleted. An operator with creatorid 0 may purge any key, including "all"; others may purge
	 * any key except "all". An invalid key or a null name returns -1 with 813, and a caller
	 * without rights gets -1 with a message and no exception. The purge itself is logged as
	 * opertype 13.
	 */
	public int DelLog(String Opername, String Client, String sDeldate, String sSerkey)	throws ZXYWException
	{
		Connection myconn = null;
		Statement mystmt = null;
		ResultSet result = null;
		int rows = -1;
		boolean bTmp = false;
		String sOperid = "0";
		try
		{
			// the service key also names the log table: a plain identifier only
			if (sSerkey == null || !sSerkey.matches("\\w+"))
				throw new Exception("Input Serkey error.");
			if (Opername == null)
				throw new Exception("Null operator error.");
		}
		catch (Exception ex)
		{
			errorCode = 813;
			super.Strmsg = ex.getMessage();
			return -1;
		}
		try
		{
			super.getCurrentDateTime();
			int iTmp = 0;

			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			sSql = "select operid,creatorid from " + DBsmp02 + "oper_information2 where opername=?";
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Opername));
			if (result.next())
			{
				sOperid = result.getString(1).trim();
				iTmp = result.getInt(2);
				// creatorid 0 is the unrestricted case, as it is in nowoperqry.
				if (iTmp == 0)
				{
					bTmp = true;
				}
				else
				{
					if (sSerkey.equals("all"))
					{
						super.seterrorMsg("You have no rights");
					}
					else
					{
						bTmp = true;
					}
				}
			}
			else
			{
				super.seterrorMsg("You have no rights.");
			}
			result.close();
			if (bTmp)
			{
				
				if(logType==0)
				{
					// With logType 0, rows are purged from the per-service table for sSerkey; the
					// shared table is filtered by its servicekey column instead.
					sSql = "delete from " + DBzxin02 + "oper_" + sSerkey+"_log"+Purview.getTime(1)+ " where opertime<?";
				}
				else
				{
					sSql = "delete from " + DBzxin02	+ "oper_log"+Purview.getTime(1) + " where opertime<?";
					sSql=sSql+" and servicekey ='";
					sSql=sSql+sSerkey;
					sSql=sSql+"'";
				}
				// sDeldate is bound to the opertime comparison, and rows equal to it are kept.
				rows = super.getPreStmt(myconn, sSql, sDeldate).executeUpdate();
				if(this.logType==0)
				{
					// The purge record goes into the table for SERVICEKEY, which can differ from
					// the purged sSerkey; sSerkey appears in the description text.
					sSql=" insert into " + DBzxin02	+ "oper_" + SERVICEKEY + "_log"+Purview.getTime(1);
                    sSql=sSql+"(operid,opername,opertime,opertype,result,para1,description) values(";
					sSql=sSql+sOperid+",?,'"
							+Purview.getTime(0)+"',"
							+"13,1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+sSerkey+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.dellog");
					sSql=sSql+"')"+DBMacro02;
				}
				else
				{
					sSql=" insert into " + DBzxin02+"oper_log"+Purview.getTime(1);
                    sSql=sSql+"(servicekey,operid,opername,opertime,opertype,result,para1,description) values('";
					sSql=sSql+SERVICEKEY;
					sSql=sSql+"',";
					sSql=sSql+sOperid+",?,'"
							+Purview.getTime(0)+"',"
							+"13,1,?,'";
					sSql=sSql+I18n.getInstance().getMessage("allotrights.cl.operator");
					sSql=sSql+"['||?||']";
					sSql=sSql+ I18n.getInstance().getMessage("login.from");
					sSql=sSql+"["+sSerkey+"]";
					sSql=sSql+I18n.getInstance().getMessage("login.dellog");
					sSql=sSql+"')"+DBMacro02;
				}
				
				super.getPreStmt(myconn, sSql, Opername, Opername, Opername).executeUpdate();
			}
		}
		catch (Exception ex)
		{
			errorCode = 703;
			rows = -1;
			throw new ZXYWException("login.DelLog(): " + ex.getMessage());
		}
		finally
		{

			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return rows;

	}

	/**
	 * Loads an operator's rights for one service and group. The four param columns of the matching
	 * oper_rights2 rows, each defaulted to -1 when null, are stored through setOperparams for
	 * getOperparams. The function group and function ids of the group in oper_grpdef are returned
	 * as pairs. Operid and Grpid are spliced in as numbers, and Serkey is bound.
	 */
	public Vector getGrpdef(String Operid, String Serkey, String Grpid)	throws ZXYWException
	{

		Connection myconn = null;

		Statement mystmt = null;

		ResultSet result = null;
		Vector bRet = new Vector();
		errorCode = 0;

		try
		{
			myconn = super.dbconn(smpconnstr);

			mystmt = super.getstmt(myconn);

			sSql = "select "+DBMacro04+"param1"+DBMacro06+" ,"
					+DBMacro04+"param2"+DBMacro06+" ,"
					+DBMacro04+"param3"+DBMacro06+" ,"
					+DBMacro04+"param4"+DBMacro06+" from "
					+ DBsmp02 + "oper_rights2  where operid=" + Operid
					+ " and servicekey=? and opergrpid=" + Grpid;
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Serkey));
			while (result.next())
			{
				bRet.addElement(result.getString(1).trim());
				bRet.addElement(result.getString(2).trim());
				bRet.addElement(result.getString(3).trim());
				bRet.addElement(result.getString(4).trim());
			}
			// A copy is stored because bRet is cleared and reused for the second query straight
			// after.
			setOperparams(new Vector(bRet));
			bRet.clear();

			sSql = "select funcgrpid,funcid from " + DBsmp02 	
                    + "oper_grpdef  where servicekey=?"
					+ " and opergrpid=" + Grpid;
			result = super.executeQuery(super.getPreStmt(myconn, sSql, Serkey));
			while (result.next())
			{
				bRet.addElement(result.getString(1).trim());
				bRet.addElement(result.getString(2).trim());
			}
			result.close();
		}
		catch (Exception ex)
		{
			errorCode = 702;
			bRet.clear();
			throw new ZXYWException("login.getGrpdef(): " + ex.getMessage());
		}
		finally
		{

			try
			{
				if (mystmt != null)
					mystmt.close();
			}
			catch (Exception ex)
			{
				mystmt = null;
			}
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bRet;
	}

	/**
	 * Returns true when the operator has an oper_online row for serviceKey and oper_information2
	 * still records Client as its host, so a session that another host has taken over no longer
	 * counts.
	 */
	public boolean isOnLine(String operID, String serviceKey, String Client) throws ZXYWException
	{
		Connection conn = null;

		Statement stmt = null;

		ResultSet result = null;
		boolean bRet = false;
		try
		{
			conn = super.dbconn(smpconnstr);
			stmt = super.getstmt(conn);
			sSql = "select a.operid from "+DBsmp02+"oper_online a,"+DBsmp02+"oper_information2 b "+
			        "where a.operid = ? and a.operid =b.operid and a.servicekey = ? and b.hostname=?";
			
			result = super.executeQuery(super.getPreStmt(conn, sSql, operID, serviceKey, Client));
			if(result.next())
			{
				bRet = true;
			}
			result.close();
		}
		catch (Exception e)
		{
			errorCode = 702;
			System.err.println("login.isOnLine(): " + e.getMessage());
			throw new ZXYWException("login.isOnLine(): " + e.getMessage());
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch(Exception ex)
			{
				stmt = null;
			}
			try
			{
				super.dbfree(conn,smpconnstr);
			}
			catch(Exception es)
			{
				errorCode = 701;
				bRet = false;
				throw new ZXYWException("Network Error.", 110);
			}
		}
		return bRet;
	}

	/**
	 * Reads the super operator's operpwd into Encrypwd, then returns every zxin_webuser row as
	 * usercode, userpwd, groupcode and logonstatus, four entries per user. errorCode is not reset
	 * here, and a query error throws with its message plus, at Debug 1, the failing SQL.
	 */
	public Vector RegOperQry() throws ZXYWException	{

		Vector vRet = new Vector();
		Connection myconn = null;
		Statement mystmt = null;
		ResultSet result = null;

		try
		{
			myconn = super.dbconn(smpconnstr);
			mystmt = super.getstmt(myconn);
			sSql = "select "
					+ DBMacro04
					+ "operpwd"
					+ DBMacro05
					+ " from "
					+ DBsmp02
					+ "oper_information2 where opername='super'";
			result = super.executeQuery(sSql, mystmt);
			if (result.next())
			{
				this.setEncrypwd(result.getString(1));
			}

			sSql = "select usercode," + DBMacro04 + "userpwd" + DBMacro05
					+ ",groupcode,logonstatus" + " from "
					+ DBsmp02
					+ "zxin_webuser";
			result = super.executeQuery(sSql, mystmt);
			while (result.next())
			{
				vRet.addElement(result.getString(1));
				vRet.addElement(result.getString(2));
				vRet.addElement(result.getString(3));

				vRet.addElement(result.getString(4));
			}
			result.close();
			mystmt.close();
		}
		catch (Exception ex)
		{
			Strmsg = ex.getMessage();
			if (Debug == 1)
				Strmsg = Strmsg + " Err SQL:" + sSql;
			throw new ZXYWException("Err RegOperQry: " + Strmsg);
		}
		finally
		{
			try
			{
				if (myconn != null)
					super.dbfree(myconn, smpconnstr);
			}
			catch (Exception ex)
			{
				errorCode = 701;
				Strmsg = "Conn DB Err: " + ex.getMessage();
				throw new ZXYWException("RegOperQry(): " + Strmsg);
			}
		}

		return vRet;
	}

	/**
	 * True only while errorCode still holds the 9999 that checkOper set; any later call that
	 * resets errorCode clears it.
	 */
	public boolean pwdNeedChg(){
		
		return (9999 == errorCode) ;
	}
	
	
	/**
	 * Stride of the RegOperQry result: four entries per web user.
	 */
	public int RegOperQryrows()
	{
		int listrows = 4;
		return listrows;
	}

	/**
	 * Returns 0 until a check method has matched a password on this instance.
	 */
	public int getoperid()
	{
		return operid;
	}

	/**
	 * The operstatus of the last operator loaded by checkOper, read before any lock is added at
	 * the end of that call.
	 */
	public int getlockid()
	{
		return lockid;
	}

	public int getgrpid()
	{
		return grpid;
	}

	public Vector getOperparams()
	{
		return operparams;
	}

	private void setlockid(int ilockid)
	{
		lockid = ilockid;
	}

	private void setoperid(int ioperid)
	{
		operid = ioperid;
	}

	private void setgrpid(int igrpid)
	{
		grpid = igrpid;
	}

	private void setOperparams(Vector params)
	{
		operparams = params;
	}

	public String getGroupcode()
	{
		return Groupcode;
	}

	public int getLogontype()
	{
		return Logontype;
	}

	public String getLogonaddr()
	{
		return Logonaddr;
	}

	public int getLogonstatus()
	{
		return Logonstatus;
	}

	public String getGroupname()
	{
		return Groupname;
	}

	public String getGrouppwd()
	{
		return Grouppwd;
	}

	/**
	 * Reports the parent's static FlagOperin as a boolean, true only for the value 1.
	 */
	public boolean getGuestChk()
	{
		if (ywaccess.FlagOperin == 1)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	public String getEncrypwd()
	{
		return Encrypwd;
	}

	private void setGroupcode(String sGroupcode)
	{
		Groupcode = sGroupcode;
	}

	private void setLogontype(int iLogontype)
	{
		Logontype = iLogontype;
	}

	private void setLogonaddr(String sLogonaddr)
	{
		Logonaddr = sLogonaddr;
	}

	private void setLogonstatus(int iLogonstatus)
	{
		Logonstatus = iLogonstatus;
	}

	private void setGroupname(String sGroupname)
	{
		Groupname = sGroupname;
	}

	private void setGrouppwd(String sGrouppwd)
	{
		Grouppwd = sGrouppwd;
	}

	private void setEncrypwd(String sTmp)
	{
		Encrypwd = sTmp;
	}
	
	/*
	 * get login type	flag
	 * if loginType==0,one logonid can only login on one PC
	 * else
	 * one logonid can login on several PCs;
	 */
	private int getLoginType(){
	
		// A missing key gives "1", while a failure reading or parsing it gives 0; the result is
		// also stored in loginType.
		try
		{
			   Config c = new Config("");
				String v = c.getStringValue("/config/app/login", "1");
				
				loginType = Integer.parseInt(v);
		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			loginType = 0;
		}
		return loginType;
	}
	
	/**
	 * Exposes the inherited errorCode left by the last call.
	 */
	public int getErrCode(){
		return errorCode;
	}
	
}
