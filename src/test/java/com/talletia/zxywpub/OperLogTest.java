/*
 * These tests cover the operation log: writing rows through the three writeLog forms, searching
 * them with both getOperLog forms, looking up operation types, checking dates, and deleting
 * through delOperLog and login.DelLog. Rows are tied to a random operid from newId, so searches
 * and deletions touch only this test's rows. Each test removes its rows in a finally block. The
 * current log table is named zxin.oper_all_log followed by Purview.getTime(1).
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.TestSupport;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.mock.web.MockHttpSession;

class OperLogTest {

	/**
	 * This is the day format that getOperLog and delOperLog take, such as "2024.05.06"; a string
	 * cut short is rejected (see logSearchAndDeleteCheckTheirDates).
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

	/** An operid no operator and no other test uses (getOperLog filters on it). */
	private static String newId() {
		// floorMod keeps the nanoTime remainder in the range 0 to 99999999, so the id falls
		// between 700000000 and 799999999 and still fits in an int.
		return String.valueOf(700000000 + (int) Math.floorMod(System.nanoTime(), 100000000L));
	}

	private static String day(LocalDate d) {
		return d.format(DAY);
	}

	/**
	 * This uses the map form of writeLog. RESULT "1" is reported back as "Success" by getOperLog.
	 */
	private static void write(Purview p, String id, String name, String type, String desc) throws Exception {
		HashMap m = new HashMap();
		m.put("OPERID", id);
		m.put("OPERNAME", name);
		m.put("OPERTYPE", type);
		m.put("RESULT", "1");
		m.put("PARA1", "target");
		m.put("DESCRIPTION", desc);
		p.writeLog(m);
	}

	private static String failure(Executable e) {
		// The exception message is returned so tests can compare the exact error text.
		return assertThrows(ZXYWException.class, e).getMessage();
	}

	@Test
	void writeAndSearchLog() throws Exception {
		Purview p = new Purview();
		String id = newId(), name = TestSupport.uniq("log");
		String today = day(LocalDate.now());
		try {
			write(p, id, name, "5", "edited o'brien's account");
			MockHttpSession s = new MockHttpSession();
			// The session forms of writeLog read the operator's id and name from a UserInfoInMem
			// stored under the attribute "UserInfoInMem".
			UserInfoInMem u = new UserInfoInMem();
			u.setOperID(id);
			u.setOperName(name);
			u.setHostName("127.0.0.1");
			u.setServiceKey("all");
			s.setAttribute("UserInfoInMem", u);
			p.writeLog(s, "7", "0", "");                     // description from the operation type
			p.writeLog("Sign out operator", "1", "signed", s); // type from its name

			// A range from today to today includes all three rows written above.
			List all = p.getOperLog(id, "all", today, today);
			assertEquals(3, all.size(), all.toString());
			HashMap first = null;
			for (Object o : all)
				if ("edited o'brien's account".equals(((HashMap) o).get("desc"))) first = (HashMap) o;
			assertNotNull(first, all.toString());
			assertEquals(name, first.get("opername"));
			assertEquals("Modify operator", first.get("opertypename"));
			assertEquals("Success", first.get("result"));
			assertEquals("target", first.get("para1"));
			assertEquals("", first.get("para2"));
			assertTrue(((String) first.get("opertime")).startsWith(today));

			HashMap q = new HashMap();
			q.put("operator", id);
			// An empty starttime is accepted, so the map form filters here only by operator and
			// type.
			q.put("starttime", "");
			q.put("opertype", "7");
			List unlock = p.getOperLog(q);
			assertEquals(1, unlock.size());
			assertEquals("Failure", ((HashMap) unlock.get(0)).get("result"));
			assertEquals("Operator:" + name + ",type:7,description:Unlock operator", ((HashMap) unlock.get(0)).get("desc"));
			q.put("opertype", "6");
			assertEquals("signed", ((HashMap) p.getOperLog(q).get(0)).get("desc"));

			HashMap flag = new HashMap();
			flag.put("operflag", "0");
			HashMap names = new HashMap();
			for (Object o : p.getOperType(flag))
				names.put(((HashMap) o).get("opertype"), ((HashMap) o).get("opertypename"));
			assertEquals("Delete operation log", names.get("13"));
			// With operflag "0", every type returned is below 1000.
			assertTrue(names.keySet().stream().allMatch(t -> Integer.parseInt((String) t) < 1000), names.toString());
			assertEquals("Operator group", p.getOperTypePara(8).get("para2name"));
			assertEquals("Unlock operator", p.getOperDescription("all", "7"));
			assertEquals(7, p.getOperType("all", "Unlock operator"));
			assertEquals(-1, p.getOperType("all", "no such type"));
			// This adds a type whose name holds a quote, to check that getOperType quotes its
			// lookup. The row is removed in the finally block.
			TestSupport.update("insert into zxin.oper_all_opertype (opertype, opertypename) values (999, 'Reset operator''s password')");
			assertEquals(999, p.getOperType("all", "Reset operator's password"));
			assertTrue(p.getDBDate().matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2}"), p.getDBDate());

			// delOperLog returns the number of rows it deleted.
			assertEquals(3, p.delOperLog(id, "all", today, today));
			assertEquals(0, p.getOperLog(id, "all", today, today).size());
		} finally {
			// Null dates delete every row of the id, so cleanup also works after an assertion
			// failed partway.
			p.delOperLog(id, "all", null, null);
			TestSupport.update("delete from zxin.oper_all_opertype where opertype = 999");
		}
	}

	@Test
	void logSearchAndDeleteCheckTheirDates() {
		Purview p = new Purview();
		LocalDate now = LocalDate.now();
		String today = day(now), yesterday = day(now.minusDays(1));
		// Each of these checks must throw before any row is read or deleted, with exactly the
		// message shown.
		assertEquals("The start time is later than the end time.", failure(() -> p.getOperLog("1", "all", today, yesterday)));
		assertEquals("The start time is later than today.", failure(() -> p.getOperLog("1", "all", day(now.plusDays(1)), day(now.plusDays(2)))));
		assertEquals("Invalid service key: a-b", failure(() -> p.getOperLog("1", "a-b", "", "")));
		// The end date cut to nine characters is not a full day, so it is rejected as invalid.
		assertEquals("The start time or the end time is invalid.", failure(() -> p.delOperLog("1", "all", today, today.substring(0, 9))));
		assertEquals("The start time is later than the end time.", failure(() -> p.delOperLog("1", "all", today, yesterday)));
		assertTrue(failure(() -> p.getMinLogYear("a-b")).startsWith("Invalid service key"));
	}

	@Test
	void oldStartDateKeepsTheEndBound() throws Exception {
		// A start more than three months back is moved to two months before this one; the end
		// date (yesterday) must still bound the search, so today's row stays out. The slip showed
		// from March to December only (in January and February the start year was set anyway).
		Purview p = new Purview();
		String id = newId();
		LocalDate now = LocalDate.now();
		String start = day(now.minusYears(1));
		try {
			write(p, id, TestSupport.uniq("log"), "5", "today");
			// A start date a year back with an end of yesterday must still exclude today's row.
			assertEquals(0, p.getOperLog(id, "all", start, day(now.minusDays(1))).size());
			assertEquals(1, p.getOperLog(id, "all", start, day(now)).size());
		} finally {
			p.delOperLog(id, "all", null, null);
		}
	}

	@Test
	void delLogRemovesOlderRowsAndRecordsItself() throws Exception {
		String id = newId(), name = TestSupport.uniq("old"), table = "zxin.oper_all_log" + Purview.getTime(1);
		// This time is taken before DelLog runs, so the query below counts only the log row
		// written by this deletion.
		String since = Purview.getTime(0);
		try {
			// Two rows are placed on either side of the cutoff day passed to DelLog below, and
			// they are the oldest rows in the table.
			for (String t : new String[] {"2001.01.01 10:00:00", "2001.01.03 10:00:00"})
				TestSupport.update("insert into " + table + " (operid, opername, opertime, opertype, result, description)"
						+ " values (" + id + ", '" + name + "', '" + t + "', 5, 1, 'old')");
			// getMinLogYear gives the year of the oldest log row, which here is one of the two
			// rows just inserted.
			assertEquals(2001, new Purview().getMinLogYear("all"));

			login l = new login();
			// Only the row before the cutoff goes, and the returned 1 matches that single row.
			assertEquals(1, l.DelLog("admin", "127.0.0.1", "2001.01.02", "all"));
			assertEquals("1", TestSupport.one("select count(*) from " + table + " where opername = '" + name + "'"));
			// DelLog also records itself as a type-13 row under the deleting operator's name.
			assertEquals("1", TestSupport.one("select count(*) from " + table + " where opername = 'admin' and opertype = 13"
					+ " and opertime >= '" + since + "' and description like '%deleted the operation log'"));

			// only a super operator (creatorid 0) may delete the log of service 'all'
			String plain = TestSupport.uniq("dl");
			TestSupport.addOper(plain, "abc123");
			// A plain operator (creatorid 1 from addOper) gets -1, and so does an empty service
			// key. The rejected calls must leave the newer row untouched.
			assertEquals(-1, l.DelLog(plain, "127.0.0.1", "2001.01.04", "all"));
			assertEquals(-1, l.DelLog("admin", "127.0.0.1", "2001.01.04", ""));
			assertEquals(813, l.getErrCode());
			assertEquals("1", TestSupport.one("select count(*) from " + table + " where opername = '" + name + "'"));
		} finally {
			TestSupport.update("delete from " + table + " where opername = '" + name + "'");
		}
	}

	/** A super operator named like o'brien deletes the log and the deletion is recorded under its name. */
	@Test
	void delLogByAnOperatorNameWithAQuote() throws Exception {
		String plain = TestSupport.uniq("dq"), name = TestSupport.uniq("o'dl");
		int id = TestSupport.addOper(plain, "abc123");
		// The quote is doubled in the SQL literal, and creatorid 0 makes this operator a super
		// operator.
		TestSupport.update("update zxinsys.oper_information2 set opername='" + name.replace("'", "''") + "', creatorid=0 where operid=" + id);
		try {
			assertEquals(0, new login().DelLog(name, "127.0.0.1", "2000.01.01", "all"));
			// The condition para1=opername checks that the name is stored, quote included, in both
			// columns of the new log row.
			assertEquals("Operator[" + name + "] from [all] deleted the operation log", TestSupport.one("select description from zxin.oper_all_log"
					+ Purview.getTime(1) + " where operid=" + id + " and opertype=13 and para1=opername"));
		} finally {
			// The plain name and creatorid 1 are restored so the operator does not stay a super
			// operator.
			TestSupport.update("update zxinsys.oper_information2 set opername='" + plain + "', creatorid=1 where operid=" + id);
		}
	}
}
