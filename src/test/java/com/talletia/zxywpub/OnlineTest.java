/*
 * Checks how online sessions are tracked and ended. After a login, the online table, Purview's
 * online queries and nowoperqry all see the operator; kicking out, logging off, exiting and
 * signing out each remove it and leave the expected log rows. The last test covers session
 * bookkeeping: putting a UserInfoInMem into a servlet session registers the session in the
 * context's LoginUsers map, and invalidating it removes the entry and writes a log-in and a
 * log-off line to the service's security log file.
 */
package com.talletia.zxywpub;

import static com.talletia.TestSupport.*;
import static com.talletia.zxywpub.LoginTest.PWD;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

class OnlineTest {

	private static boolean online(int id) throws Exception {
		return one("select operid from zxinsys.oper_online where operid=" + id) != null;
	}

	private static String logCount(String where) throws Exception {
		return one("select count(*) from zxin.oper_all_log" + Purview.getTime(1) + " where " + where);
	}

	@Test
	void onlineOperatorsAndKickOut() throws Exception {
		String name = uniq("on");
		int id = LoginTest.loginOper(name);
		login l = new login();
		assertTrue(l.checkOper(name, PWD, "10.1.0.1", "all"));
		assertTrue(l.isOnLine(id + "", "all", "10.1.0.1"));
		// The login's isOnLine also matches the host, so another host gives false.
		assertFalse(l.isOnLine(id + "", "all", "10.1.0.9"));

		Purview p = new Purview();
		assertTrue(p.isOnLine(id + "", "all"));
		assertTrue(p.listOnlines().contains(id + ""));
		assertTrue(p.listOnlines("all").contains(id + ""));
		assertEquals(1, p.getOnlineByID(id).size());
		Map m = (Map) p.getOnlineByID(id + "").get(0);
		assertEquals("all", m.get("SERVICEKEY"));
		assertEquals("Operations console", m.get("DESCRIPTION"));

		Vector mine = l.nowoperqry(name); // a plain operator sees only itself
		assertEquals(Arrays.asList(id + "", "all", name), mine.subList(0, 3));
		assertEquals("10.1.0.1", mine.get(4));
		// For a plain operator the vector holds a single five-field entry: id, service, name, a
		// field not checked here, and the host.
		assertEquals(5, mine.size());
		Vector all = l.nowoperqry("admin"); // the super operator sees everyone
		// In the admin's list the operator's name sits two places after its id.
		assertEquals(name, all.get(all.indexOf(id + "") + 2));

		// nowoperdel removes the online row, sets loginstatus to 2 and blanks hostname; an empty
		// service key fails with 813.
		assertTrue(l.nowoperdel(id + "", "all"));
		assertFalse(p.isOnLine(id + "", "all"));
		assertFalse(p.listOnlines().contains(id + ""));
		assertEquals("2", LoginTest.col(id, "loginstatus"));
		assertEquals("", LoginTest.col(id, "hostname").trim());
		assertFalse(l.nowoperdel(id + "", ""));
		assertEquals(813, l.getErrCode());
	}

	@Test
	void logOffExitAndSignOut() throws Exception {
		String name = uniq("lo");
		int id = LoginTest.loginOper(name);
		login l = new login();
		String host = "10.1.1.1";

		assertTrue(l.checkOper(name, PWD, host, "all"));
		// logOff with a service key logs result 1, without one result 0; both end the session.
		assertTrue(l.logOff(name, host, "all"));
		assertFalse(online(id));
		assertEquals("1", logCount("operid=" + id + " and opertype=2 and result=1"));

		assertTrue(l.checkOper(name, PWD, host, "all"));
		assertTrue(l.logOff(name, host));
		assertFalse(online(id));
		assertEquals("1", logCount("operid=" + id + " and opertype=2 and result=0"));

		assertTrue(l.checkOper(name, PWD, host, "all"));
		assertTrue(l.operexit(name, host, "all"));
		assertFalse(online(id));
		LoginTest.set(id, "loginstatus=1");
		// With a null name operexit still succeeds, and this operator's loginstatus, set to 1 just
		// before, becomes 0.
		assertTrue(l.operexit(null, host, "all"));
		assertEquals("0", LoginTest.col(id, "loginstatus"));

		assertTrue(l.checkOper(name, PWD, host, "all"));
		HashMap map = new HashMap();
		map.put("OPERID", id + "");
		map.put("SERVICEKEY", "all");
		map.put("OPERNAME", name);
		map.put("SESSIONOPERID", "1");
		map.put("SESSIONOPERNAME", "admin");
		// signOut ends the target operator's session on behalf of the session operator (id 1,
		// admin) and logs type 6 under the session operator, with the target's name in para1.
		new Purview().signOut(map);
		assertFalse(online(id));
		assertEquals("1", logCount("operid=1 and opertype=6 and para1='" + name + "'"));
	}

	/** The session's log-in and log-off records reach the security log file. */
	@Test
	void userInfoInMemInTheSession() throws Exception {
		String sk = uniq("sk");
		String name = uniq("um");
		UserInfoInMem u = new UserInfoInMem();
		u.setOperID(name + "id");
		u.setOperName(name);
		u.setHostName("10.1.2.1");
		u.setServiceKey(sk);
		MockServletContext ctx = new MockServletContext();
		MockHttpSession s = new MockHttpSession(ctx);
		s.setAttribute("UserInfoInMem", u);
		// Setting the attribute alone registers the session in the context's LoginUsers map, keyed
		// by the operator id.
		Map users = (Map) ctx.getAttribute("LoginUsers");
		assertSame(s, users.get(name + "id"));

		s.invalidate();
		assertFalse(users.containsKey(name + "id"));
		// Columns 1 to 5 of each tab-separated line hold service, name, host, 1 and a counter that
		// is 1 on the log-in line and 2 on the log-off line.
		File f = new File("target/seclog/secu_" + sk + ".log");
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals(2, lines.size());
		for (int i = 0; i < 2; i++) {
			String[] col = lines.get(i).split("\t");
			assertEquals(Arrays.asList(sk, name, "10.1.2.1", "1", (i + 1) + ""), Arrays.asList(col).subList(1, 6));
		}
		f.delete();
	}
}
