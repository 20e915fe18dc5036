/*
 * A static initializer loads the database type, debug and guest flags and the connection settings
 * from config.xml, and for Ver_DB 1 swaps DBMacro01/02 to their Sybase forms. dbconn opens a new
 * DriverManager connection per call with those settings, and callers release it through dbfree.
 * Strmsg and errorCode keep the last failure for each instance, and getStrmsg turns a code into
 * text, falling back to Strmsg.
 */
package com.talletia.zxywpub;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库访问基类: 参数从config.xml读取一次, 各连接池名都连到配置的数据库
 */
public class zxdb_access
{
	public static int Ver_DB = 2;          //1--Sybase, 2--Oracle
	public static int Debug = 0;
	public static int FlagOperin = 0;      //1--允许guest登录
	/**
	 * Pool name that getScpid hands to dbconn, where it appears only in the error message.
	 */
	public static String smpconnstr = "smp";
	/**
	 * Schema prefix placed before table names, as in the query in getScpid.
	 */
	public static String DBsmp = "zxinsys.";
	public static String DBMacro01 = "";
	public static String DBMacro02 = ";";  //begin ... end块中的语句结束符
	private static String dbUrl;
	private static String dbUser;
	private static String dbPassword;

	protected String Strmsg = "";
	protected int errorCode = 0;

	static
	{
		try
		{
			Config c = new Config("");
			Ver_DB = Integer.parseInt(c.getStringValue("/config/db/ver_db", "2"));
			Debug = Integer.parseInt(c.getStringValue("/config/app/debug", "0"));
			FlagOperin = Integer.parseInt(c.getStringValue("/config/app/guest", "0"));
			dbUrl = c.getStringValue("/config/db/url", "");
			dbUser = c.getStringValue("/config/db/user", "");
			dbPassword = c.getStringValue("/config/db/password", "");
		}
		catch (Exception e)
		{
			// On failure the defaults above stay and the three connection settings remain null.
			e.printStackTrace();
		}
		// Runs even after a failed read, so the macros follow whatever value Ver_DB ends up with.
		if (Ver_DB == 1)
		{
			DBMacro01 = "dbo.";
			DBMacro02 = " ";
		}
	}

	public Connection dbconn(String pool) throws ZXYWException
	{
		try
		{
			return DriverManager.getConnection(dbUrl, dbUser, dbPassword);
		}
		catch (SQLException e)
		{
			// The instance records 701 and the driver text, while the thrown exception carries 110
			// and names the pool.
			errorCode = 701;
			Strmsg = e.getMessage();
			throw new ZXYWException("Conn DB Err(" + pool + "): " + e.getMessage(), 110);
		}
	}

	public void dbfree(Connection conn, String pool) throws SQLException
	{
		// A null connection is skipped, so a finally block can call this even after dbconn failed.
		if (conn != null)
			conn.close();
	}

	public Statement getstmt(Connection conn) throws SQLException
	{
		return conn.createStatement();
	}

	/** 预编译语句, params依次绑定到sql中的?上 */
	public PreparedStatement getPreStmt(Connection conn, String sql, Object... params) throws SQLException
	{
		PreparedStatement stmt = conn.prepareStatement(sql);
		// Binds from index 1 in the order given, using setObject so the driver picks each SQL
		// type.
		for (int i = 0; i < params.length; i++)
			stmt.setObject(i + 1, params[i]);
		return stmt;
	}

	public CallableStatement getCallStmt(Connection conn, String sql) throws SQLException
	{
		return conn.prepareCall(sql);
	}

	public ResultSet executeQuery(String sql, Statement stmt) throws SQLException
	{
		return stmt.executeQuery(sql);
	}

	public ResultSet executeQuery(PreparedStatement stmt) throws SQLException
	{
		return stmt.executeQuery();
	}

	public int executeUpdate(String sql, Statement stmt) throws SQLException
	{
		return stmt.executeUpdate(sql);
	}

	/** 数据库字符串转为页面显示的字符串, null为"" */
	public String turnoutstr(String s)
	{
		return s == null ? "" : s;
	}

	public String getCurrentDateTime()
	{
		return publicfunc.getCurrentDateTime();
	}

	public void seterrorMsg(String msg)
	{
		Strmsg = msg;
	}

	/** 根据错误码获得错误描述 */
	public String getStrmsg(int code, int lang)
	{
		// lang is not read.
		switch (code)
		{
		case 110: return "Network error.";
		case 160: return "Parameter error.";
		case 701: return "Database connection error.";
		case 702: return "Database query error.";
		case 703: return "Database update error.";
		case 813: return "Operation failed: " + Strmsg;
		case 901: return "The operator is locked.";
		case 902: return "Wrong operator name or password.";
		case 903: return "The operator is logged in on another host.";
		case 905: return "The operator belongs to no operator group.";
		case 906: return "The operator account has expired or was unused too long.";
		case 907: return "Too many wrong passwords: the operator is locked.";
		case 908: return "Login is not allowed at this time.";
		case 909: return "Login is not allowed from this address.";
		case 910: return "No such operator.";
		// Code 813 and unknown codes return the message last stored by dbconn or seterrorMsg.
		default: return Strmsg;
		}
	}

	/** 根据卡号前缀获得SCP标识, 无匹配时为"" */
	public String getScpid(String serviceKey, String usernumber) throws ZXYWException
	{
		Connection conn = dbconn(smpconnstr);
		try
		{
			PreparedStatement stmt = conn.prepareStatement("select scpid from " + DBsmp
					+ "zxin_cardprefix where servicekey=? and ? like concat(prefix,'%') order by length(prefix) desc");
			stmt.setString(1, serviceKey);
			stmt.setString(2, usernumber);
			ResultSet rs = stmt.executeQuery();
			// No match gives the empty string.
			return rs.next() ? rs.getString(1).trim() : "";
		}
		catch (SQLException e)
		{
			// The SQL failure is wrapped with the default error code 0.
			throw new ZXYWException(e.getMessage());
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the result or the exception being
			// thrown.
			try { conn.close(); } catch (SQLException e) {}
		}
	}
}
