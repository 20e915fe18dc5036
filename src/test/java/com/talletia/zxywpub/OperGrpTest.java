/*
 * These tests cover operator groups in Purview against the database: creating a group, attaching
 * roles, granting it to operators, revoking grants, renaming and deleting. The static helpers
 * addGroup, grantMap, grant, operatorWith and grants build fixtures that PurviewCheckTest also
 * calls. Every fixture gets a unique name from TestSupport.uniq, because rows stay in shared
 * tables and addGroup finds its new group by name. Steps have to run in order: a role before the
 * group that holds it, the group before the grant, and grants revoked before the group can be
 * deleted.
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.TestSupport;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Operator groups (oper_virtual_grpscript / oper_virtual_grpdef) and granting them (oper_rights2). */
class OperGrpTest {

	/** Adds an operator group with area levels "p1,p2,p3,p4" holding the given roles, created by creator; returns its id. */
	static String addGroup(String name, String params, String creator, String... roleIds) throws Exception {
		// The base map comes from RoleTest.session(), and SESSIONOPERID is then set to creator so
		// the group is recorded as that operator's. findOperGrpByCreator relies on this in
		// grantLimitedToCreatorsFunctionsAndCreatorsGroups.
		HashMap m = RoleTest.session();
		m.put("SESSIONOPERID", creator);
		m.put("GRPSCRIPT", name);
		m.put("GRPDETAIL", name + " detail");
		// params needs at least four comma-separated values, one for each area level. For example,
		// "10,20,0,0" gives PARAM1=10, PARAM2=20, PARAM3=0 and PARAM4=0. Fewer values throw
		// ArrayIndexOutOfBoundsException, and values after the fourth are ignored.
		String[] p = params.split(",");
		for (int i = 0; i < 4; i++) m.put("PARAM" + (i + 1), p[i]);
		Purview pv = new Purview();
		pv.addOperGrp(m);
		// The new id is not returned by addOperGrp here, so it is read back by the group's name,
		// which only works if the name is unique.
		String id = TestSupport.one("select v_opergrpid from zxinsys.oper_virtual_grpscript where v_grpscript='" + name + "'");
		// When no role ids are passed, the group is left with no roles, as PurviewCheckTest does
		// for its g10 and g11 groups.
		for (String r : roleIds) {
			HashMap g = RoleTest.session();
			g.put("OPERGRPID", id);
			g.put("ROLEID", r);
			assertTrue(pv.addRolesToOperGrp(g));
		}
		return id;
	}

	/**
	 * The operator id is turned into a String, so callers may pass either the int from addOper or
	 * a String.
	 */
	static HashMap grantMap(Object operId, String grpId) {
		HashMap m = RoleTest.session();
		m.put("OPERID", String.valueOf(operId));
		m.put("OPERGRPID", grpId);
		return m;
	}

	/**
	 * This returns Purview's own verdict, which is false when the grant is refused (see the
	 * creator-limit test).
	 */
	static boolean grant(Object operId, String grpId) throws Exception {
		return new Purview().authorizeOperGrp(grantMap(operId, grpId));
	}

	/** A new operator created by admin holding a new group (area levels params) with one role of the given functions. */
	static int operatorWith(String rgstr, String params) throws Exception {
		// The chain is: a role with the functions in rgstr (for example "1_1|3_2"), then a group
		// created by operator "1" holding that role, then a fresh operator, and finally the grant.
		String role = RoleTest.addRole(TestSupport.uniq("r"), rgstr);
		String grp = addGroup(TestSupport.uniq("g"), params, "1", role);
		int op = TestSupport.addOper(TestSupport.uniq("op"), "abc123");
		assertTrue(grant(op, grp));
		return op;
	}

	static int grants(Object operId) throws Exception {
		// This counts the operator's rows in oper_rights2, the grant table, so a test can see
		// whether a grant or a revoke took effect.
		return Integer.parseInt(TestSupport.one("select count(*) from zxinsys.oper_rights2 where operid=" + operId));
	}

	@Test
	void grantAndDismiss() throws Exception {
		Purview p = new Purview();
		String rname = TestSupport.uniq("role"), gname = TestSupport.uniq("grp");
		String role = RoleTest.addRole(rname, "1_1|1_2");
		String grp = addGroup(gname, "0,0,0,0", "1", role);
		// The role must already be linked to the group, or get(0) on the empty list throws.
		assertEquals(rname, ((Map) p.getRolesByGrpIdAndService(grp, "all").get(0)).get("ROLESCRIPT"));
		int op = TestSupport.addOper(TestSupport.uniq("op"), "abc123");
		assertTrue(grant(op, grp));

		List rights = p.getRights(op);
		assertEquals(1, rights.size());
		assertEquals(gname, ((Map) rights.get(0)).get("GRPSCRIPT"));
		// getRights reports OPERGRPID as the group id, a "|", and the four area levels joined by
		// commas, for example "42|0,0,0,0".
		assertEquals(grp + "|0,0,0,0", ((Map) rights.get(0)).get("OPERGRPID"));
		List ops = p.getOperIDByGrp("all", Integer.parseInt(grp));
		assertEquals(op + "", ((Map) ops.get(0)).get("OPERID"));
		assertEquals(grp, ((Map) p.getGroupByService(op, "all").get(0)).get("OPERGRPID"));
		assertEquals(rname, ((Map) p.getallocatedRoles("all", op + "").get(0)).get("GRPSCRIPT"));
		Vector seen = p.oper_grpscriptqry("all", op + "");
		// oper_grpscriptqry returns a flat Vector, and its first two entries are the group's id
		// and its name.
		assertEquals(Arrays.asList(grp, gname), seen.subList(0, 2));
		// a non-super operator sees the roles of its groups
		assertEquals(Arrays.asList(role, rname), p.getRoles("all", op + "").subList(0, 2));

		// The revoke map is the grant map plus OPERNAME.
		HashMap d = grantMap(op, grp);
		d.put("OPERNAME", "x");
		p.dismissOperGrpMap(d);
		assertTrue(p.getRights(op).isEmpty());
		assertTrue(p.getOperIDByGrp("all", Integer.parseInt(grp)).isEmpty());
	}

	@Test
	void everyDismissFormRevokes() throws Exception {
		Purview p = new Purview();
		String grp = addGroup(TestSupport.uniq("grp"), "0,0,0,0", "1", RoleTest.addRole(TestSupport.uniq("role"), "4_1"));
		int op = TestSupport.addOper(TestSupport.uniq("op"), "abc123");
		// Each revoke form starts from a fresh grant, because the form before it removed the row.
		assertTrue(grant(op, grp));
		p.dismissOperGrp(op + "", "all", grp);
		assertEquals(0, grants(op));
		assertTrue(grant(op, grp));
		p.dismissOperGrp(op, "all", Integer.parseInt(grp), "1", "admin");
		assertEquals(0, grants(op));
		assertTrue(grant(op, grp));
		p.deleteAllRightsFromOperGrp(op + "", "all");
		assertEquals(0, grants(op));
	}

	@Test
	void groupNamesUpdateAndDelete() throws Exception {
		Purview p = new Purview();
		String role = RoleTest.addRole(TestSupport.uniq("role"), "4_1");
		String name = TestSupport.uniq("grp");
		String grp = addGroup(name, "0,0,0,0", "1", role);
		HashMap ex = RoleTest.session();
		ex.put("OPERATION", "add");
		ex.put("GRPSCRIPT", name);
		// With OPERATION "add", any group already holding the name counts as existing.
		assertTrue(p.isExistOperGrp(ex));
		ex.put("GRPSCRIPT", name + "new");
		assertFalse(p.isExistOperGrp(ex));
		ex.put("OPERATION", "mod");
		ex.put("GRPSCRIPT", name);
		// With OPERATION "mod", the group named by OPERGRPID (in the id|levels form that getRights
		// returns) is left out, so keeping a group's own name is not a clash.
		ex.put("OPERGRPID", grp + "|0,0,0,0");
		assertFalse(p.isExistOperGrp(ex)); // its own name

		HashMap mod = RoleTest.session();
		mod.put("OPERGRPID", grp + "|0,0,0,0");
		// The apostrophes in the new name and detail check that the update and its log row quote
		// text correctly.
		mod.put("GRPSCRIPT", "night shift's " + name);
		mod.put("GRPDETAIL", "the night shift's group");
		for (int i = 1; i <= 4; i++) mod.put("PARAM" + i, i + "");
		p.updateOperGrp(mod);
		Map g = null;
		// The group is not granted to anyone yet, and it is picked out of the list by id. If it
		// were missing, g would stay null and the next line would throw.
		for (Object o : p.getUnusedGroupByService("all", "0")) if (grp.equals(((Map) o).get("OPERGRPID"))) g = (Map) o;
		assertEquals("night shift's " + name, g.get("GRPSCRIPT"));
		assertEquals("the night shift's group", g.get("GRPDETAIL"));
		assertTrue(p.getGroupByService("all").contains(g));
		// The log table name ends in Purview.getTime(1). In the SQL literal the quote is doubled,
		// so the query matches the stored name "night shift's ...".
		assertEquals("1", TestSupport.one("select count(*) from zxin.oper_all_log" + Purview.getTime(1)
				+ " where opertype=11 and para1='night shift''s " + name + "'"));

		// a group still granted cannot be deleted
		int op = TestSupport.addOper(TestSupport.uniq("op"), "abc123");
		assertTrue(grant(op, grp));
		HashMap del = RoleTest.session();
		del.put("OPERGRPID", grp);
		// The failed delete must also leave the grant in place, as the next line checks.
		assertThrows(ZXYWException.class, () -> p.delOperGrp(del));
		assertEquals(1, grants(op));
		p.deleteAllRightsFromOperGrp(op + "", "all");
		p.delOperGrp(del);
		// TestSupport.one gives null when no row matches, which here means the group row is gone.
		assertNull(TestSupport.one("select v_grpscript from zxinsys.oper_virtual_grpscript where v_opergrpid=" + grp));
		assertTrue(p.getRolesByGrpIdAndService(grp, "all").isEmpty());

		// removing a role from a group
		String grp2 = addGroup(TestSupport.uniq("grp"), "0,0,0,0", "1", role);
		HashMap rm = RoleTest.session();
		rm.put("OPERGRPID", grp2);
		rm.put("ROLEID", role);
		// Only the role link is removed. The role itself is still used by grp2's creation and by
		// other tests.
		assertTrue(p.removeRoleFromOperGrp(rm));
		assertTrue(p.getRolesByGrpIdAndService(grp2, "all").isEmpty());
	}

	@Test
	void grantLimitedToCreatorsFunctionsAndCreatorsGroups() throws Exception {
		Purview p = new Purview();
		// The creator holds only function 1_2, with all four area levels at 0.
		int creator = operatorWith("1_2", "0,0,0,0");
		String own = TestSupport.uniq("own");
		String ownGrp = addGroup(own, "0,0,0,0", creator + "", RoleTest.addRole(TestSupport.uniq("role"), "1_2"));
		// 3-1 is missing to the creator
		String wider = addGroup(TestSupport.uniq("wide"), "0,0,0,0", "1", RoleTest.addRole(TestSupport.uniq("role"), "1_2|3_1"));
		HashMap om = TestSupport.operMap(TestSupport.uniq("sub"), "abc123");
		om.put("CREATORID", creator + "");
		// The sub-operator is created through Purview.addOper with CREATORID set, so what it can
		// be granted is limited by that creator's rights.
		int sub = p.addOper(om);

		// The wider group also holds 3_1, which the creator lacks, so the grant is refused.
		assertFalse(grant(sub, wider));
		// 1-1 is missing to the creator, though it holds 1-2 of the same function group
		String sameGrp = addGroup(TestSupport.uniq("same"), "0,0,0,0", "1", RoleTest.addRole(TestSupport.uniq("role"), "1_1|1_2"));
		assertFalse(grant(sub, sameGrp));
		assertEquals(0, grants(sub));
		assertTrue(grant(sub, ownGrp));
		assertEquals(1, grants(sub));

		// groups created by the creator (and its sub-operators), filtered by name prefix for the console
		List byCreator = p.findOperGrpByCreator(creator + "", "all");
		// Only ownGrp was created by this creator. The other groups in this test were created by
		// operator "1".
		assertEquals(1, byCreator.size());
		assertEquals(ownGrp, ((Map) byCreator.get(0)).get("OPERGRPID"));
		// oper_grpscriptqryByName returns a flat list of group id, name, creator id and "0". A
		// name that no group starts with, such as own+"z", gives an empty list.
		assertEquals(Arrays.asList(ownGrp, own, creator + "", "0"), p.oper_grpscriptqryByName("all", creator + "", own));
		assertTrue(p.oper_grpscriptqryByName("all", creator + "", own + "z").isEmpty());
	}
}
