/*
 * Exercises operator, web-group and registered-user login against the database. Each test creates
 * its own operator with a unique name, usually grants it group 5100 so it can log in, then drives
 * the login checks and reads back the operator, online and log tables to see their effects. The
 * set and col helpers wrap SQL on the operator table. refused asserts both the false result and
 * the error code left by that check, so one login object can be reused across many checks in a
 * test.
 */
package com.talletia.zxywpub;

import static com.talletia.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class LoginTest {
	static final String PWD = "Pwd_123a";

	/** A new operator granted group 5100 (all functions of 'all'), so that it can log in. */
	static int loginOper(String name) throws Exception {
		// addOper alone does not allow login: operatorLogin shows such an operator is refused with
		// 905 until the group is granted.
		int id = addOper(name, PWD);
		assertTrue(OperGrpTest.grant(id, "5100"));
		return id;
	}

	static void set(int id, String cols) throws Exception {
		// cols is pasted into the SQL as is, so callers quote string values themselves and double
		// any embedded quote.
		update("update zxinsys.oper_information2 set " + cols + " where operid=" + id);
	}

	static String col(int id, String col) throws Exception {
		return one("select " + col + " from zxinsys.oper_information2 where operid=" + id);
	}

	private static void refused(login l, String name, String pwd, String client, int code) throws Exception {
		assertFalse(l.checkOper(name, pwd, client, "all"), name + " from " + client);
		assertEquals(code, l.getErrCode());
	}

	/**
	 * Returns the current moment moved by amount units of the Calendar field, in the yyyy.MM.dd
	 * HH:mm:ss form the tests write into changetime; for example time(Calendar.DATE, -3) is this
	 * moment three days ago.
	 */
	private static String time(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(c.getTime());
	}

	@Test
	void webGroupLoginAndServices() throws Exception {
		login l = new login();
		// loginselect returns 1 and fills the service list for the right group password, and -1
		// with an empty list for a wrong one.
		assertEquals(1, l.loginselect("webgrp", "web123"));
		assertEquals(Arrays.asList("all", "Operations console"), l.getSerlist());
		assertEquals(-1, l.loginselect("webgrp", "bad"));
		assertTrue(l.getSerlist().isEmpty());
		// getUrl gives the service URL only when group, password and service key all check out;
		// otherwise it returns an empty string, and an empty key leaves error code 813.
		assertEquals("http://127.0.0.1:8080/security/", l.getUrl("webgrp", "web123", "all"));
		assertEquals("", l.getUrl("webgrp", "bad", "all"));
		assertEquals("", l.getUrl("webgrp", "web123", ""));
		assertEquals(813, l.getErrCode());
	}

	@Test
	void webGroupPasswordWithAQuote() throws Exception {
		String grp = uniq("wq");
		// The stored password is o'k123, written with a doubled quote in SQL, so the login code
		// must quote the user's input itself to match it.
		update("insert into zxinsys.zxin_webgroup values('" + grp + "','o''k123','Quoted')");
		update("insert into zxinsys.zxin_webgroupset values('" + grp + "','all')");
		try {
			login l = new login();
			assertEquals(1, l.loginselect(grp, "o'k123"));
			assertEquals("http://127.0.0.1:8080/security/", l.getUrl(grp, "o'k123", "all"));
		} finally {
			update("delete from zxinsys.zxin_webgroupset where groupcode='" + grp + "'");
			update("delete from zxinsys.zxin_webgroup where groupcode='" + grp + "'");
		}
	}

	@Test
	void registeredWebUsers() throws Exception {
		login l = new login();
		// The user code holds a quote, so every query on it must escape it; quoted is the
		// SQL-literal form used for setup and cleanup.
		String user = uniq("w'u"), quoted = user.replace("'", "''");
		update("insert into zxinsys.zxin_webuser values('" + quoted + "','up1','webgrp',0,' ',0)");
		try {
			int plain = addOper(uniq("rg"), PWD);
			assertEquals(Arrays.asList("all", "Operations console"), l.getRegGroup(user, "1"));
			// getRegGroup lists the group's services when asked for operator id 1, but nothing for
			// a newly added plain operator.
			assertTrue(l.getRegGroup(user, plain + "").isEmpty());

			// The user is inserted with status 0, so isRegOper is false; checkRegOper fails with
			// 902 for a wrong password and, for the right one, loads the group's code, name and
			// password.
			assertFalse(l.isRegOper(user, "up1"));
			assertFalse(l.checkRegOper(user, "bad"));
			assertEquals(902, l.getErrCode());
			assertTrue(l.checkRegOper(user, "up1"));
			assertEquals("webgrp", l.getGroupcode());
			assertEquals("Web group", l.getGroupname());
			assertEquals("web123", l.getGrouppwd());
			// After setRegStat the user counts as registered: checkRegOper now refuses it and
			// isRegOper accepts it.
			assertTrue(l.setRegStat(user));
			assertFalse(l.checkRegOper(user, "up1"), "already registered");
			assertTrue(l.isRegOper(user, "up1"));
			Vector v = l.RegOperQry();
			int i = v.indexOf(user);
			// RegOperQry returns a flat vector with four entries per user: code, password, group
			// and status.
			assertEquals(Arrays.asList(user, "up1", "webgrp", "1"), v.subList(i, i + 4));
		} finally {
			update("delete from zxinsys.zxin_webuser where usercode='" + quoted + "'");
		}
	}

	@Test
	void operatorLogin() throws Exception {
		String name = uniq("lg");
		int id = addOper(name, PWD);
		login l = new login();
		// Before the grant the operator has no group and is refused with 905.
		refused(l, name, PWD, "10.0.0.1", 905);
		assertTrue(OperGrpTest.grant(id, "5100"));
		assertTrue(l.checkOper(name, PWD, "10.0.0.1", "all"));
		assertEquals(0, l.getErrCode());
		assertFalse(l.pwdNeedChg());
		assertEquals(id, l.getoperid());
		assertEquals(5100, l.getgrpid());
		// A successful check records the client as hostname, adds an online row for the service,
		// and writes one successful login row (type 1) to the log table whose suffix comes from
		// Purview.getTime(1).
		assertEquals("10.0.0.1", col(id, "hostname"));
		assertEquals("all", one("select servicekey from zxinsys.oper_online where operid=" + id));
		assertEquals("1", one("select count(*) from zxin.oper_all_log" + Purview.getTime(1)
				+ " where operid=" + id + " and opertype=1 and result=1"));
		// An unknown operator name gives 910.
		refused(l, uniq("nobody"), PWD, "10.0.0.1", 910);

		// checkSuper and checkGuest apply the same password rule, with 902 on a mismatch;
		// checkGuest also moves hostname to its client.
		assertTrue(l.checkSuper(name, PWD, "10.0.0.3", "all"));
		assertFalse(l.checkSuper(name, "bad", "10.0.0.3", "all"));
		assertEquals(902, l.getErrCode());
		assertTrue(l.checkGuest(name, PWD, "10.0.0.4", "all"));
		assertEquals("10.0.0.4", col(id, "hostname"));
		assertFalse(l.checkGuest(name, "bad", "10.0.0.4", "all"));
		assertEquals(902, l.getErrCode());
		assertTrue(l.getGuestChk());
		assertEquals("The operator is locked.", l.getStrmsg(901));

		// the console's form: password and servicekey from the request, client from its address
		MockHttpServletRequest r = new MockHttpServletRequest();
		r.setParameter("password", PWD);
		r.setParameter("servicekey", "all");
		r.setRemoteAddr("10.0.0.2");
		assertTrue(l.checkOper(name, r));
		assertEquals("10.0.0.2", col(id, "hostname"));
		r.setParameter("servicekey", "");
		assertFalse(l.checkOper(name, r));
		assertEquals(813, l.getErrCode());
	}

	/** An operator named like o'brien logs in (console form), is refused, logs in as guest and super, is listed online, logs off and exits. */
	@Test
	void operatorNameWithAQuote() throws Exception {
		// plain is the name used to create and later restore the operator; name, with a quote in
		// it, is written straight into the table so that every statement the login code builds
		// must quote it.
		String plain = uniq("qt"), name = uniq("o'brien"), quoted = name.replace("'", "''");
		int id = loginOper(plain);
		set(id, "opername='" + quoted + "'");
		// The query ends with result= so that 0 or 1 can be appended; para1=opername checks that
		// the name is stored the same in both columns.
		String log = "select description from zxin.oper_all_log" + Purview.getTime(1) + " where operid=" + id
				+ " and opertype=1 and opername='" + quoted + "' and para1=opername and result=";
		try {
			login l = new login();
			// A wrong password raises wrglogined and logs a result-0 row whose description holds
			// the name unescaped.
			refused(l, name, "bad", "10.0.7.1", 902);
			assertEquals("1", col(id, "wrglogined"));
			assertEquals("Operator[" + name + "] logged in to [all] from host [10.0.7.1] with an illegal password", one(log + 0));
			MockHttpServletRequest r = new MockHttpServletRequest();
			r.setParameter("password", PWD);
			r.setParameter("servicekey", "all");
			r.setRemoteAddr("10.0.7.2");
			assertTrue(l.checkOper(name, r));
			assertEquals("Operator[" + name + "] logged in to all from [10.0.7.2]", one(log + 1));
			assertTrue(l.checkGuest(name, PWD, "10.0.7.3", "all"));
			assertEquals("10.0.7.3", col(id, "hostname"));
			assertTrue(l.checkSuper(name, PWD, "10.0.7.3", "all"));
			assertTrue(l.isOnLine(id + "", "all", "10.0.7.3"));
			// nowoperqry starts with the operator id, the service and the name.
			assertEquals(Arrays.asList(id + "", "all", name), l.nowoperqry(name).subList(0, 3));
			assertTrue(l.logOff(name, "10.0.7.3", "all"));
			assertFalse(l.isOnLine(id + "", "all", "10.0.7.3"));
			// The three log-off paths are tried in turn, each after a fresh login, and each must
			// remove the online row.
			assertTrue(l.checkOper(name, PWD, "10.0.7.3", "all") && l.logOff(name, "10.0.7.3"));
			assertFalse(l.isOnLine(id + "", "all", "10.0.7.3"));
			assertTrue(l.checkOper(name, PWD, "10.0.7.3", "all") && l.operexit(name, "10.0.7.3", "all"));
			assertFalse(l.isOnLine(id + "", "all", "10.0.7.3"));
			// The quote is doubled here only because the description is matched inside SQL; the
			// stored text holds a single quote.
			assertEquals("2", one("select count(*) from zxin.oper_all_log" + Purview.getTime(1) + " where operid=" + id + " and opertype=2"
					+ " and para1=opername and description='Operator[" + quoted + "] from [all] logged off from host [10.0.7.3]'"));
		} finally {
			set(id, "opername='" + plain + "'");
		}
	}

	@Test
	void wrongPasswordsLockTheOperator() throws Exception {
		String name = uniq("wp");
		int id = loginOper(name);
		login l = new login();
		// One bad password leaves wrglogined at 1, and a good login resets it to 0.
		refused(l, name, "bad", "10.0.1.1", 902);
		assertEquals("1", col(id, "wrglogined"));
		assertTrue(l.checkOper(name, PWD, "10.0.1.1", "all"));
		assertEquals("0", col(id, "wrglogined"), "a good login clears the count");
		// Bad passwords 1, 2 and 3 are each refused with 902 and counted in wrglogined.
		for (int i = 1; i <= 3; i++) { // maxwrglog 3
			refused(l, name, "bad", "10.0.1.1", 902);
			assertEquals(i + "", col(id, "wrglogined"));
		}
		// The fourth bad attempt goes over the limit: the result is 907 and operstatus becomes 10.
		refused(l, name, "bad", "10.0.1.1", 907);
		assertEquals("10", col(id, "operstatus"));
		// Once locked, even the right password gets 901, and getlockid reports status 10.
		refused(l, name, PWD, "10.0.1.1", 901);
		assertEquals(10, l.getlockid());
		set(id, "operstatus=1");
		// Status 1 is refused as locked too (901), not only the status 10 set by the failed
		// attempts.
		refused(l, name, PWD, "10.0.1.1", 901);
	}

	@Test
	void validityDateAndDaysUnused() throws Exception {
		String name = uniq("vd");
		int id = loginOper(name);
		login l = new login();
		set(id, "usedate='2000.01.01'");
		// A past usedate gives 906 and also locks the operator.
		refused(l, name, PWD, "10.0.2.1", 906);
		assertEquals("10", col(id, "operstatus"), "an expired operator is locked");

		set(id, "operstatus=0, usedate='2999.12.31', maxnousedays=2, changetime='" + time(Calendar.DATE, -3) + "'");
		// maxnousedays 2 with the last change three days ago gives 906 even with a far usedate;
		// one day ago passes.
		refused(l, name, PWD, "10.0.2.1", 906);
		set(id, "operstatus=0, changetime='" + time(Calendar.DATE, -1) + "'");
		assertTrue(l.checkOper(name, PWD, "10.0.2.1", "all"));
	}

	@Test
	void workdayAndTimeWindow() throws Exception {
		String name = uniq("wd");
		int id = loginOper(name);
		login l = new login();
		char[] days = "1111111".toCharArray();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so workday index 0 is Sunday; the test clears
		// today's flag, for example on a Wednesday (4) the string becomes 1110111.
		days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = '0';
		set(id, "workday='" + new String(days) + "'");
		refused(l, name, PWD, "10.0.3.1", 908);

		set(id, "workday='1111111', begintime='23:59:59', endtime='23:59:59'");
		refused(l, name, PWD, "10.0.3.1", 908); // before the window
		set(id, "begintime='00:00:00', endtime='00:00:01'");
		refused(l, name, PWD, "10.0.3.1", 908); // after the window
		set(id, "endtime='23:59:59'");
		// A window covering the whole day passes, so the earlier 908 refusals were due to the time
		// rule alone.
		assertTrue(l.checkOper(name, PWD, "10.0.3.1", "all"));
		assertEquals("0", col(id, "operstatus"), "a refused time does not lock");
	}

	@Test
	void ipList() throws Exception {
		String name = uniq("ip");
		int id = loginOper(name);
		login l = new login();
		update("insert into zxinsys.oper_ip values(" + id + ",'10.0.4.1',0)");
		refused(l, name, PWD, "10.0.4.1", 909);
		assertTrue(l.checkOper(name, PWD, "10.0.4.2", "all"), "no allow list yet");

		update("insert into zxinsys.oper_ip values(" + id + ",'10.0.4.3',1)");
		refused(l, name, PWD, "10.0.4.2", 909);
		assertTrue(l.checkOper(name, PWD, "10.0.4.3", "all"));
	}

	@Test
	void oneSessionWhenLoginIsZero() throws Exception {
		String name = uniq("os");
		int id = loginOper(name);
		File cfg = File.createTempFile("config", ".xml");
		String old = System.getProperty("zxywpub.config");
		// Copies the packaged config.xml with <login>0</login> into a temp file and points
		// zxywpub.config at it before the login object is built, restoring the property and
		// deleting the file afterwards.
		try (InputStream in = Config.class.getClassLoader().getResourceAsStream("config.xml")) {
			String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			Files.write(cfg.toPath(), xml.replace("<login>1</login>", "<login>0</login>").getBytes("UTF-8"));
			System.setProperty("zxywpub.config", cfg.getPath());
			login l = new login();
			assertTrue(l.checkOper(name, PWD, "10.0.5.1", "all"));
			// In that mode a second host gets 903 while the operator is online, but the same host
			// may log in again.
			refused(l, name, PWD, "10.0.5.2", 903);
			assertTrue(l.checkOper(name, PWD, "10.0.5.1", "all"), "the same host may log in again");
			set(id, "changetime='" + time(Calendar.MINUTE, -20) + "'");
			// With changetime 20 minutes back the session counts as stale, so the other host takes
			// it over and the online row's service becomes sms.
			assertTrue(l.checkOper(name, PWD, "10.0.5.2", "sms"), "a stale session is taken over");
			assertEquals("sms", one("select servicekey from zxinsys.oper_online where operid=" + id));
		} finally {
			if (old == null)
				System.clearProperty("zxywpub.config");
			else
				System.setProperty("zxywpub.config", old);
			cfg.delete();
		}
	}

	@Test
	void passwordMustBeChanged() throws Exception {
		String name = uniq("pc");
		int id = loginOper(name);
		set(id, "nextupdpwd=1");
		login l = new login();
		assertTrue(l.checkOper(name, PWD, "10.0.6.1", "all"));
		// nextupdpwd=1 still lets the login succeed but leaves error code 9999 and pwdNeedChg
		// true; the message for 9999 is checked for a fixed Chinese phrase rather than English
		// text.
		assertEquals(9999, l.getErrCode());
		assertTrue(l.pwdNeedChg());
		assertTrue(l.getStrmsg(9999).contains("修改密码"));
	}
}
