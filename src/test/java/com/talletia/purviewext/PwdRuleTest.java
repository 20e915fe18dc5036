/*
 * Runs PwdRule and Purview password operations against the seeded database: adding, updating and
 * deleting rules and levels with duplicate keys refused, generating initial passwords, checking
 * password changes against a history of usednum entries, and expiry driven by pwdmustchange,
 * pwdchangedate and nextupdpwd. Names come from TestSupport.uniq so that runs don't collide.
 */
package com.talletia.purviewext;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.TestSupport;
import com.talletia.zxywpub.Purview;
import com.talletia.zxywpub.ZXYWException;
import com.talletia.zxywpub.encrypt;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class PwdRuleTest {

	/**
	 * The tests compare this value with plain text, so OPERPWD comes back decrypted.
	 */
	private static String pwdOf(String operid) throws Exception {
		return (String) new Purview().getOperInformation(operid).get("OPERPWD");
	}

	/**
	 * Seven keys stay empty so that their stored defaults apply; levelindex and targetindex are
	 * both set to level, and maxlen is fixed at 16.
	 */
	private static HashMap rule(String level, String minlen) {
		HashMap m = new HashMap();
		for (String k : new String[] {"defaultpwd", "updateflag", "maxwrglog", "pwdmaxday", "usednum", "checkflag", "prerequisite"})
			m.put(k, "");
		m.put("levelindex", level);
		m.put("targetindex", level);
		m.put("minlen", minlen);
		m.put("maxlen", "16");
		m.put("chrtype", "0");
		m.put("createtype", "2");
		m.put("hintflag", "1");
		m.put("description", "operator's rule");
		return m;
	}

	@Test
	void rulesAndLevels() throws Exception {
		PwdRule r = new PwdRule();
		// floorMod gives 0 to 799999, so level falls in 100000 to 899999, away from seeded levels
		// such as 1.
		String level = String.valueOf(100000 + (int) Math.floorMod(System.nanoTime(), 800000L));
		// param carries an apostrophe, so the level lookups below also show that such keys
		// round-trip.
		String param = TestSupport.uniq("p'"), sk = TestSupport.uniq("k");
		try {
			HashMap policy = r.getPolicy(false); // seed level 1
			assertEquals("6", policy.get("Minimum length"));
			assertEquals("3", policy.get("Number of passwords remembered"));
			assertTrue(r.getAllRule().stream().anyMatch(m -> "1".equals(((HashMap) m).get("purview.levelindex"))));

			r.addSafeRule(rule(level, "8"));
			HashMap got = r.getSafeRule(level);
			assertEquals("8", got.get("minlen"));
			assertEquals("operator's rule", got.get("description")); // quotes are kept as typed
			assertEquals("123456", got.get("defaultpwd")); // empty values take their defaults
			assertEquals("90", got.get("pwdmaxday"));
			assertEquals("1", got.get("usednum"));
			r.updateSafeRule(rule(level, "10"));
			assertEquals("10", r.getSafeRule(level).get("minlen"));
			assertTrue(r.getSafeRule().stream().anyMatch(m -> level.equals(((HashMap) m).get("levelindex"))));
			// a level index or param already in use is refused, not dropped silently
			assertThrows(ZXYWException.class, () -> r.addSafeRule(rule("1", "8")));
			// Moving the test rule onto level 1, which the seed already holds, must fail as well.
			HashMap taken = rule(level, "12");
			taken.put("levelindex", "1");
			assertThrows(ZXYWException.class, () -> r.updateSafeRule(taken));

			r.addSafeLevel(param, "Test param", sk, level, "1", "o'brien's level");
			assertThrows(ZXYWException.class, () -> r.addSafeLevel(param, "Again", sk, level, "1", "test"));
			assertEquals(level, r.getSafeLevel(sk, param).get("value"));
			// param and sk are given as both the current key and the new one, so only the name
			// changes.
			r.updateSafeLevel(param, sk, param, "Renamed", sk, level, level, "test");
			assertEquals("Renamed", r.getSafeLevel(sk, param).get("paramname"));
			// Moving the level onto operatorpwd with service key 0 must throw, like the other
			// duplicate cases.
			assertThrows(ZXYWException.class, () -> r.updateSafeLevel(param, sk, "operatorpwd", "Taken", "0", level, level, "test"));
			assertTrue(r.getSafeLevel().stream().anyMatch(m -> sk.equals(((HashMap) m).get("servicekey"))));
			r.delSafeLevel(param, sk);
			// A deleted level or rule reads back as an empty map, not null.
			assertTrue(r.getSafeLevel(sk, param).isEmpty());
			r.delSafeRule(level);
			assertTrue(r.getSafeRule(level).isEmpty());

			// createtype 2: random password of minlen with a digit and a letter; else the default one
			HashMap p = new HashMap();
			p.put("Creation type", "2");
			p.put("Character type", "0");
			p.put("Minimum length", "8");
			// The spaces around the default show that it is returned trimmed.
			p.put("Default password", " 654321 ");
			assertTrue(r.getInitPassword(p).matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]{8}"));
			p.put("Character type", "1");
			// Character type 1 restricts the random password to digits.
			assertTrue(r.getInitPassword(p).matches("\\d{8}"));
			p.put("Creation type", "0");
			assertEquals("654321", r.getInitPassword(p));
		} finally {
			// The deletes repeat here so that a failed assertion leaves no rows; after a passing
			// run they hit rows that are already gone and must not throw.
			r.delSafeLevel(param, sk);
			r.delSafeRule(level);
		}
	}

	@Test
	void changePasswordAndHistory() throws Exception {
		Purview p = new Purview();
		PwdRule r = new PwdRule();
		String name = TestSupport.uniq("pw");
		String id = String.valueOf(TestSupport.addOper(name, "first1"));

		p.changePwd(id, "second2");
		assertEquals("second2", pwdOf(id));
		// History reads back quoted, comma-joined and newest first.
		assertTrue(r.getHistoryPwd(id, true).startsWith("\"second2\""));
		Exception used = assertThrows(Exception.class, () -> p.changePwd(id, "second2"));
		assertEquals("password already used.", used.getMessage());

		// the history keeps usednum (3) passwords: after three more changes the first is free again
		for (String pwd : new String[] {"third3", "fourth4", "fifth5"}) {
			Thread.sleep(1100); // history is ordered by a time to the second
			p.changePwd(id, pwd);
		}
		// Of second2 and the three later passwords, only the newest three remain, so second2 can
		// be reused on the next change.
		assertEquals("\"fifth5\",\"fourth4\",\"third3\"", r.getHistoryPwd(id, true));
		p.changePwd(id, "second2");
		assertEquals("second2", pwdOf(id));

		HashMap edit = new HashMap();
		edit.put("operid", id);
		edit.put("opername", name);
		edit.put("newpass", "sixth6");
		// editOperPassword needs oldpass and checks it against the stored password before setting
		// newpass.
		assertEquals("Please enter the original password.", assertThrows(ZXYWException.class, () -> p.editOperPassword(edit)).getMessage());
		edit.put("oldpass", "wrong1");
		assertEquals("The original password is wrong.", assertThrows(ZXYWException.class, () -> p.editOperPassword(edit)).getMessage());
		edit.put("oldpass", "second2");
		p.editOperPassword(edit);
		assertEquals("sixth6", pwdOf(id));

		HashMap upd = new HashMap();
		upd.put("OPERID", id);
		upd.put("OPERNAME", name);
		upd.put("OPERPWD", "seventh7");
		// No old password is given here: updateOperPass sets OPERPWD directly.
		p.updateOperPass(upd);
		assertEquals("seventh7", pwdOf(id));

		r.delPwdHistory(id);
		assertEquals("", r.getHistoryPwd(id, true));
		// Takes the operator name and an already encrypted value; the appended 11 does not show
		// when the history is read.
		r.putPwdInHistory(name, encrypt.VarLenEncrypt("eighth8" + "11", 30), null);
		assertEquals("\"eighth8\"", r.getHistoryPwd(id, true));
	}

	@Test
	void expiredPasswordMustBeChanged() throws Exception {
		Purview p = new Purview();
		HashMap m = TestSupport.operMap(TestSupport.uniq("ex"), "first1");
		m.put("PWDMUSTCHANGE", "30");
		String id = String.valueOf(p.addOper(m));
		assertFalse(p.pwdNeedChange(id));
		// Right after creation, VALIDDAYS equals the full PWDMUSTCHANGE of 30.
		assertEquals("30", new PwdRule().alertValidDays(true, id).get("VALIDDAYS"));

		// A change date far in the past makes the password due and VALIDDAYS negative.
		TestSupport.update("update zxinsys.oper_information2 set pwdchangedate = '2020.01.01 00:00:00' where operid = " + id);
		assertTrue(p.pwdNeedChange(id));
		assertTrue(Integer.parseInt((String) new PwdRule().alertValidDays(true, id).get("VALIDDAYS")) < 0);
		// changePwd sets a new change date, so nothing is due afterwards.
		p.changePwd(id, "second2");
		assertFalse(p.pwdNeedChange(id));

		// 0 days = never expires; nextupdpwd 1 = change at next login, reset by changePwd
		TestSupport.update("update zxinsys.oper_information2 set pwdmustchange = 0, pwdchangedate = '2020.01.01 00:00:00' where operid = " + id);
		assertFalse(p.pwdNeedChange(id));
		TestSupport.update("update zxinsys.oper_information2 set nextupdpwd = 1 where operid = " + id);
		assertTrue(p.pwdNeedChange(id));
		p.changePwd(id, "third3");
		assertFalse(p.pwdNeedChange(id));
	}
}
