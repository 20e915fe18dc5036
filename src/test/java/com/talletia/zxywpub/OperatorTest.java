/*
 * These tests cover the operator account through Purview: adding, reading, updating and deleting
 * it, registration codes, name uniqueness, blacklist and lock status, child-operator listings, and
 * owner-code relations. The oper() helper builds addOper maps whose SERFLAG and SERINDEX come back
 * as the operator's type and owner code. Names and codes are made unique so rows left in the
 * shared tables do not clash.
 */
package com.talletia.zxywpub;

import static com.talletia.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Operator accounts and registration codes; operator-owner relations. */
class OperatorTest {

	/** addOper map of an operator made by creator, of type serflag with owner code serindex */
	private static HashMap oper(String name, int creator, String serflag, String serindex) {
		HashMap m = operMap(name, "Abc123");
		m.put("CREATORID", creator + "");
		m.put("SERFLAG", serflag);
		m.put("SERINDEX", serindex);
		return m;
	}

	/** digits no other test uses (owner codes, registration codes) */
	private static String code() {
		// For a non-negative value, the remainder modulo 900000000 is below 900000000, so adding
		// 100000000 gives a nine-digit string.
		return "" + (100000000 + Math.abs(uniq("").hashCode() ^ System.nanoTime()) % 900000000);
	}

	private static boolean exists(int id) throws Exception {
		return "1".equals(one("select count(*) from zxinsys.oper_information2 where operid = " + id));
	}

	/**
	 * This collects the OPERID of each result map so that lists of operators can be compared by id
	 * and order.
	 */
	private static List<String> ids(List l) {
		List<String> r = new ArrayList<>();
		for (Object o : l) r.add((String) ((Map) o).get("OPERID"));
		return r;
	}

	private static List<String> ids(int... id) {
		List<String> r = new ArrayList<>();
		for (int i : id) r.add(i + "");
		return r;
	}

	@Test
	void operatorAccount() throws Exception {
		Purview p = new Purview();
		// The quote in the name tests quoting in the insert, in the lookups and in the log rows.
		String name = uniq("o'acc"), reg = code();
		HashMap m = oper(name, 1, "1", "4242");
		m.put("REGCODE", reg);
		m.put("OPERDESCRIPTION", "operator's account");
		m.put("OPERALLNAME", "Pat O'Brien");
		int id = p.addOper(m);
		assertTrue(id > 1);
		assertEquals(id + "", p.getOperIDByOperName(name));
		HashMap info = p.getOperInformation(id);
		assertEquals("Pat O'Brien", info.get("OPERALLNAME"));
		assertEquals("operator's account", info.get("OPERDESCRIPTION"));
		// The creator id 1 is reported by the name admin.
		assertEquals("admin", info.get("CREATORNAME"));
		assertEquals(reg, info.get("REGCODE"));
		// getPasswordByID returns the password exactly as it was given to addOper.
		assertEquals("Abc123", p.getPasswordByID(id));
		assertEquals(1, p.getOperSerType(id + ""));
		// The owner code comes back as a long, read for operator type "1".
		assertEquals(4242L, p.getOperSerIndex(id + "", "1"));
		assertEquals(reg, p.getOperRegCode(id + "").get("REGCODE"));
		assertTrue(ids(p.getAllOperators()).contains(id + ""));

		// The add map is reused for the update, with OPERID added and a new password and full
		// name.
		m.put("OPERID", id + "");
		m.put("OPERPWD", "Xyz789");
		m.put("OPERALLNAME", "Pat O'Neil");
		p.updateOper(m);
		assertEquals("Pat O'Neil", p.getOperInformation(id).get("OPERALLNAME"));
		assertEquals("Xyz789", p.getPasswordByID(id));
		// the add and the update are logged with the operator's name
		assertEquals("2", one("select count(*) from zxin.oper_all_log" + Purview.getTime(1)
				+ " where opertype in (3, 5) and para1 = '" + name.replace("'", "''") + "'"));

		// delOper removes both the oper_information2 row and the oper_service row, and
		// getOperInformation then throws for the id.
		p.delOper(m);
		assertFalse(exists(id));
		assertNull(one("select operid from zxinsys.oper_service where operid = " + id));
		assertThrows(ZXYWException.class, () -> p.getOperInformation(id));
	}

	@Test
	void nameRegCodeBlacklistAndLockRules() throws Exception {
		Purview p = new Purview();
		String name = uniq("dup"), reg = code();
		HashMap m = oper(name, 1, "0", "0");
		m.put("REGCODE", reg);
		int id = p.addOper(m);
		// a name in use is refused on add and on update, nothing is written
		assertThrows(ZXYWException.class, () -> p.addOper(oper(name, 1, "0", "0")));
		assertEquals("1", one("select count(*) from zxinsys.oper_information2 where opername = '" + name + "'"));
		HashMap other = oper(uniq("dup"), 1, "0", "0");
		// A second operator is added and then renamed to the name already taken.
		other.put("OPERID", p.addOper(other) + "");
		other.put("OPERNAME", name);
		assertThrows(ZXYWException.class, () -> p.updateOper(other));
		assertEquals("1", one("select count(*) from zxinsys.oper_information2 where opername = '" + name + "'"));
		// the name looked up within a service key (reserve3)
		assertEquals("", p.getOperIDByNameAndKey(name, "all"));
		update("update zxinsys.oper_information2 set reserve3 = 'all' where operid = " + id);
		assertEquals(id + "", p.getOperIDByNameAndKey(name, "all"));
		assertEquals("", p.getOperIDByNameAndKey(name, "other"));

		// a registration code in use is refused
		assertFalse(p.checkRegCode(reg));
		assertTrue(p.checkRegCode(code()));
		List<String> regs = new ArrayList<>();
		for (Object o : p.getAllRegCode()) regs.add((String) ((Map) o).get("REGCODE"));
		assertTrue(regs.contains(reg));
		// its status and activation time are updated for its operator alone
		HashMap rc = new HashMap();
		rc.put("OPERID", id + "");
		// STATUS is passed as an Integer and read back as the String "1".
		rc.put("STATUS", 1);
		rc.put("ACTIVETIME", "2024.05.06 07:08:09");
		p.updateOperRegCode(rc);
		HashMap got = p.getOperRegCode(id + "");
		assertEquals(Arrays.asList(reg, "1", "2024.05.06 07:08:09"), Arrays.asList(got.get("REGCODE"), got.get("STATUS"), got.get("ACTIVETIME")));
		// The second operator's registration code keeps status "0".
		assertEquals("0", p.getOperRegCode((String) other.get("OPERID")).get("STATUS"));

		// operstatus 10 = blacklisted
		assertFalse(p.isBlacklist(id));
		update("update zxinsys.oper_information2 set operstatus = 10 where operid = " + id);
		assertTrue(p.isBlacklist(id));
		// unlocking clears the status and the wrong-try count
		update("update zxinsys.oper_information2 set operstatus = 13, wrglogined = 3 where operid = " + id);
		HashMap u = new HashMap();
		u.put("OPERID", id + "");
		u.put("SESSIONOPERID", "1");
		p.unlockOper(u);
		// concat reads both columns in one query.
		assertEquals("0 0", one("select concat(operstatus, ' ', wrglogined) from zxinsys.oper_information2 where operid = " + id));
	}

	@Test
	void unlockUnknownOperatorThrows() throws Exception {
		// with the security file log on, unlockOper looks the operator up first: check the count check with it off
		Path cfg = Files.createTempFile("config", ".xml");
		String old = System.getProperty("zxywpub.config");
		try {
			String xml = new String(Files.readAllBytes(Paths.get(getClass().getResource("/config.xml").toURI())), "UTF-8");
			// The test config is copied with log2file set to 0 and the property is pointed at the
			// copy. The finally block restores the old property, or clears it if it was unset.
			Files.write(cfg, xml.replace("<log2file>1</log2file>", "<log2file>0</log2file>").getBytes("UTF-8"));
			System.setProperty("zxywpub.config", cfg.toString());
			Purview p = new Purview();
			HashMap u = new HashMap();
			// The id -1 belongs to no operator.
			u.put("OPERID", "-1");
			assertThrows(ZXYWException.class, () -> p.unlockOper(u));
		} finally {
			if (old == null) System.clearProperty("zxywpub.config");
			else System.setProperty("zxywpub.config", old);
			Files.delete(cfg);
		}
	}

	@Test
	void childOperators() throws Exception {
		Purview p = new Purview();
		String root = uniq("root"), kid = uniq("kid");
		// the root's type (3) differs from admin's (0)
		int r = p.addOper(oper(root, 1, "3", "0"));
		int a = p.addOper(oper(kid + "a", r, "0", "0"));
		int b = p.addOper(oper(kid + "b", r, "1", "77"));
		int g = p.addOper(oper(uniq("grand"), a, "0", "0"));

		// all descendants sorted by name, then the root starred, with its own type
		ArrayList l = p.sortChildOperators(r + "");
		// The expected order is g, a, b, then r last. This order comes from the names given by
		// uniq("grand") and kid.
		assertEquals(ids(g, a, b, r), ids(l));
		HashMap last = (HashMap) l.get(3);
		assertEquals("*" + root, last.get("OPERNAME"));
		assertEquals("3", last.get("SERFLAG"));
		// The int overload gives the same list.
		assertEquals(ids(g, a, b, r), ids(p.sortChildOperators(r)));
		// Filtering by type "1" and owner code "77" keeps only b, with the root still at the end.
		assertEquals(ids(b, r), ids(p.sortChildOperators(r + "", "1", "77")));

		// direct children by name prefix and type; a null name means any name
		assertEquals(ids(a, b, r), ids(p.sortChildOperators2(r + "", null, "-1")));
		assertEquals(ids(a, b, r), ids(p.sortChildOperators2(r + "", kid, "-1")));
		assertEquals(ids(b, r), ids(p.sortChildOperators2(r + "", kid, "1")));
		// No child name starts with "zz", which leaves only the root.
		assertEquals(ids(r), ids(p.sortChildOperators2(r + "", "zz", "-1")));
	}

	@Test
	void ownerRelations() throws Exception {
		Purview p = new Purview();
		String code = code();
		int a = p.addOper(oper(uniq("own"), 1, "0", "0"));
		int b = p.addOper(oper(uniq("own"), 1, "0", "0"));
		// Both operators are linked to the same owner code under owner type 7.
		p.setOwnerOperatorRelation(7, code, a, "all");
		p.setOwnerOperatorRelation(7, code, b, "all");
		assertEquals(code, p.getOwnerCodeByOperId(a).get("7"));
		// The map also holds "0" under key "0", from the SERFLAG 0 and SERINDEX 0 given to
		// addOper.
		assertEquals("0", p.getOwnerCodeByOperId(a).get("0"));
		assertEquals(code, p.getOwnerCodeByTypeAndOperId(7, a, "all"));
		// An owner type with no relation gives "" rather than null.
		assertEquals("", p.getOwnerCodeByTypeAndOperId(8, a, "all"));
		assertEquals(new HashSet<>(ids(a, b)), new HashSet<>(ids(p.getOperInfoByOwnerCode(7, code, "all"))));

		// dropping a relation drops the operator
		p.deleteRecordsByTypeAndOperId(7, a, "all");
		assertFalse(exists(a));
		assertEquals(ids(b), ids(p.getOperInfoByOwnerCode(7, code, "all")));
		p.deleteRecordsByOperId(b, "all");
		assertFalse(exists(b));
		assertNull(one("select operid from zxinsys.oper_service where operid = " + b));
	}

	@Test
	void deleteByOwnerCodeDeletesItsOperators() throws Exception {
		Purview p = new Purview();
		String code = code();
		int a = p.addOper(oper(uniq("oc"), 1, "0", "0"));
		int b = p.addOper(oper(uniq("oc"), 1, "0", "0"));
		int other = p.addOper(oper(uniq("oc"), 1, "0", "0"));
		p.setOwnerOperatorRelation(7, code, a, "all");
		p.setOwnerOperatorRelation(7, code, b, "all");
		p.setOwnerOperatorRelation(8, code, other, "all");
		// This signature takes the code before the type, and takes the type as a String.
		p.deleteRecordsByTypeAndCode(code, "7", "all");
		assertFalse(exists(a));
		assertFalse(exists(b));
		assertTrue(exists(other));
		// No type-7 row is left for the code in oper_service.
		assertEquals("0", one("select count(*) from zxinsys.oper_service where serflag = 7 and serindex = " + code));
	}
}
