/*
 * Tests Purview's role handling end to end against the database. Each test adds roles through
 * addRole, reads the new id back by name, and sets functions through grp_rightsmod using a mock
 * HTTP request. It then checks the listings, renames, deletes, the operation log table and the
 * security log file. Every Purview call is given a fresh session map from session(), so keys added
 * in one call stay out of the others.
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.TestSupport;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Roles (oper_grpscript2) and their functions (oper_grpdef). */
class RoleTest {

	/**
	 * Builds a new map on each call, so callers can put REQUEST, OPERGRPID and similar keys
	 * without affecting other calls.
	 */
	static HashMap session() {
		HashMap m = new HashMap();
		m.put("SERVICEKEY", "all");
		m.put("SESSIONOPERID", "1");
		m.put("SESSIONOPERNAME", "admin");
		return m;
	}

	/** Sets a role's functions ("fg_f|fg_f") as the console's role page does. */
	static boolean setFunctions(String roleId, String rgstr) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setParameter("servicekey", "all");
		req.setParameter("roleID", roleId);
		req.setParameter("rgstr", rgstr);
		// The security log check in grpRightsmodReplacesFunctionsAndLogs looks for this address.
		req.setRemoteAddr("10.1.2.3");
		HashMap m = session();
		m.put("REQUEST", req);
		return new Purview().grp_rightsmod(m);
	}

	/** Adds a role through Purview.addRole, with the given functions when rgstr is not null; returns its id. */
	static String addRole(String name, String rgstr) throws Exception {
		HashMap m = session();
		m.put("GRPSCRIPT", name);
		m.put("GRPSCRIPTDETAIL", name + " detail");
		new Purview().addRole(m);
		// addRole returns nothing, so the id is found by name; this only works because
		// TestSupport.uniq names are not reused.
		String id = TestSupport.one("select opergrpid from zxinsys.oper_grpscript2 where grpscript='" + name + "'");
		if (rgstr != null) assertTrue(setFunctions(id, rgstr));
		return id;
	}

	static List<String> roleIds(List roles) {
		List<String> ids = new ArrayList<>();
		// Each role entry is a map whose ROLEID value must be a String, otherwise the cast throws.
		for (Object o : roles) ids.add((String) ((Map) o).get("ROLEID"));
		return ids;
	}

	@Test
	void roleLifecycle() throws Exception {
		Purview p = new Purview();
		String name = TestSupport.uniq("role");
		String id = addRole(name, "2_1|2_2");
		assertTrue(roleIds(p.getRoleByService("all")).contains(id));
		assertTrue(roleIds(p.getRoleByService("all", "0")).contains(id));
		// The pairs "2_1|2_2" come back flattened as group, function, group, function: 2, 1, 2, 2.
		assertEquals(Arrays.asList("2", "1", "2", "2"), p.oper_grpdef(id, "all"));
		List funcs = p.getFuncByOperGrpID(Integer.parseInt(id), "all");
		assertEquals(2, funcs.size());
		assertEquals("roleedit", ((Map) funcs.get(1)).get("FUNCNAME"));

		// admin (creator 0) sees every role
		Vector roles = p.getRoles("all", "1");
		int at = roles.indexOf(id);
		// getRoles returns a flat Vector with five values per role, id first and name second, so
		// the id must sit at an index that is a multiple of 5.
		assertTrue(at >= 0 && at % 5 == 0);
		assertEquals(name, roles.get(at + 1));
		assertTrue(p.roleScriptQry("all", "1").contains(id));

		HashMap mod = session();
		// The apostrophe exercises quoting; the log query below doubles it to '' so the SQL
		// literal matches.
		String renamed = "night shift's role " + name;
		mod.put("OPERGRPID", id);
		mod.put("GRPSCRIPT", renamed);
		mod.put("GRPSCRIPTDETAIL", "changed");
		// -1 means the update was applied; roleNamesStayUnique shows that 1 means the name is
		// already held and 0 means the role is unknown.
		assertEquals(-1, p.updateRole(mod));
		assertTrue(p.roleInf("all", id));
		assertEquals(renamed, p.getGrpscript());
		assertTrue(p.opergrpinf("all", id));
		assertEquals(renamed, p.getGrpscript());
		assertEquals("1", TestSupport.one("select count(*) from zxin.oper_all_log" + Purview.getTime(1)
				+ " where opertype=11 and para1='" + renamed.replace("'", "''") + "'"));

		HashMap del = session();
		del.put("OPERGRPID", id);
		del.put("GRPSCRIPT", renamed);
		p.delRole(del);
		assertFalse(p.roleInf("all", id));
		// Deleting a role also removes its function rows.
		assertTrue(p.oper_grpdef(id, "all").isEmpty());
		assertFalse(roleIds(p.getRoleByService("all")).contains(id));
	}

	@Test
	void roleNamesStayUnique() throws Exception {
		Purview p = new Purview();
		String a = TestSupport.uniq("roleA"), b = TestSupport.uniq("roleB");
		addRole(a, null);
		String idB = addRole(b, null);
		HashMap dup = session();
		dup.put("GRPSCRIPT", a);
		dup.put("GRPSCRIPTDETAIL", "dup");
		// The duplicate name is refused by an exception, and the count below shows no second row
		// was written.
		assertThrows(ZXYWException.class, () -> p.addRole(dup));
		assertEquals("1", TestSupport.one("select count(*) from zxinsys.oper_grpscript2 where grpscript='" + a + "'"));

		// renaming b to a's name is refused with the count of holders; an unknown role gives 0
		HashMap mod = session();
		mod.put("OPERGRPID", idB);
		mod.put("GRPSCRIPT", a);
		mod.put("GRPSCRIPTDETAIL", "");
		assertEquals(1, p.updateRole(mod));
		assertTrue(p.roleInf("all", idB));
		assertEquals(b, p.getGrpscript());
		mod.put("OPERGRPID", "99999999");
		assertEquals(0, p.updateRole(mod));
	}

	@Test
	void functionCatalogue() throws Exception {
		Purview p = new Purview();
		List grps = p.getFuncGrp("all");
		// The counts and names fix the exact catalogue for service "all"; any change to that data
		// breaks these checks.
		assertEquals(5, grps.size());
		assertEquals("rolemanage", ((Map) grps.get(1)).get("FUNCGRPNAME"));
		assertEquals(grps, p.getFuncGrp("all", "0"));
		assertTrue(p.getFuncGrp("all", "1").isEmpty());
		List f3 = p.getFuncByFuncGrpID(3, "all");
		assertEquals(3, f3.size());
		assertEquals("groupgrant", ((Map) f3.get(2)).get("FUNCNAME"));
		Vector g = p.oper_funcgrpqry("all");
		assertEquals(Arrays.asList("1", "Operator management"), g.subList(0, 2));
		// Groups are flattened as id and name pairs, so 10 values means five groups, matching the
		// getFuncGrp size.
		assertEquals(10, g.size());
		assertEquals(Arrays.asList("4", "2", "Delete operation logs"), p.oper_functionqry("all", "4").subList(3, 6));
	}

	// grp_rightsmod replaces the role's functions and writes its operation and file log
	@Test
	void grpRightsmodReplacesFunctionsAndLogs() throws Exception {
		String name = TestSupport.uniq("rolelog");
		String id = addRole(name, "1_1|1_2");
		assertTrue(setFunctions(id, "3_1|3_3"));
		assertEquals(Arrays.asList("3", "1", "3", "3"), new Purview().oper_grpdef(id, "all"));

		String table = "zxin.oper_all_log" + Purview.getTime(1);
		// Two rows are expected: one from the functions set inside addRole and one from the call
		// above.
		assertEquals("2", TestSupport.one("select count(*) from " + table
				+ " where opertype=11 and result=1 and operid=1 and para1='" + name + "'"));
		// secu_all.log is LogImpl's default folder plus the service key "all".
		List<String> lines = Files.readAllLines(new File("target/seclog/secu_all.log").toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.stream().anyMatch(l -> l.contains("\t10.1.2.3\t1\t11\t") && l.contains("{ " + name + " }")));

		// without a role id nothing changes
		assertFalse(setFunctions("", "2_1"));
		// The four values left over from "3_1|3_3" show that the failed call removed nothing.
		assertEquals(4, new Purview().oper_grpdef(id, "all").size());
	}

	// a role without functions is deleted, one with functions stays
	@Test
	void delBlankOperGrpDeletesRolesWithoutFunctions() throws Exception {
		String blank = addRole(TestSupport.uniq("blank"), null);
		String full = addRole(TestSupport.uniq("full"), "5_1");
		ArrayList list = new ArrayList();
		for (String id : new String[] {blank, full}) {
			HashMap m = new HashMap();
			m.put("OPERGRPID", id);
			list.add(m);
		}
		Purview p = new Purview();
		// Each list entry is a map that carries only OPERGRPID.
		p.delBlankOperGrp(list, "all");
		assertFalse(p.roleInf("all", blank));
		assertTrue(p.roleInf("all", full));
		assertEquals(Arrays.asList("5", "1"), p.oper_grpdef(full, "all"));
	}
}
