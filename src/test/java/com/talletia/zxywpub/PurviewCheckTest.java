/*
 * These tests cover what an operator may do once a group is granted: the function keys from
 * Manager.getPurview and Purview.getPurview, function names by function group, the per-function
 * properties of oper_grpdefqry, area matching by oper_grpfuncareachk and CheckOperatorFunction,
 * registry area and global rights, and checkRegistry. Fixtures come from RoleTest.addRole and
 * OperGrpTest.
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.TestSupport;
import com.talletia.purviewext.Manager;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Permission checks and data scope of an operator. */
class PurviewCheckTest {

	@Test
	void purviewHoldsExactlyTheRolesFunctions() throws Exception {
		Purview p = new Purview();
		String role = RoleTest.addRole(TestSupport.uniq("role"), "1_1|3_2");
		String grp = OperGrpTest.addGroup(TestSupport.uniq("grp"), "0,0,0,0", "1", role);
		int op = TestSupport.addOper(TestSupport.uniq("op"), "abc123");
		assertTrue(OperGrpTest.grant(op, grp));

		// For role "1_1|3_2" the key set holds the exact keys "1-1" and "3-2" plus "1-x" and
		// "3-x", one for each function group held.
		Set<String> keys = new HashSet<>(Arrays.asList("1-x", "1-1", "3-x", "3-2"));
		assertEquals(keys, new Manager().getPurview(op + "").keySet());
		assertEquals(keys, new Manager().getPurview(op + "", "all").keySet());
		assertEquals(keys, p.getPurview(op + "", "all").keySet());
		assertEquals(2, p.getFuncByOperID(op, "all").size());
		HashMap names = p.listFuncGrpandFuncName(op + "", "all");
		// Each function group name maps to the names of the functions held in it, and only the two
		// granted functions appear.
		assertEquals(Collections.singleton("operquery"), ((Map) names.get("opermanage")).keySet());
		assertEquals(Collections.singleton("groupedit"), ((Map) names.get("groupmanage")).keySet());
		assertEquals(2, names.size());
		HashMap gm = RoleTest.session();
		gm.put("OPERGRPID", grp);
		HashMap byGrp = p.getFunGrpAndFuncByOperGrpId(gm);
		// This maps each function group of the group's roles to its function: group 1 to function
		// 1, and group 3 to function 2.
		assertEquals("1", byGrp.get("1"));
		assertEquals("2", byGrp.get("3"));
		// The group ids are returned with a trailing comma, for example "42,".
		assertEquals(role + ",", p.getOperGrpId(op + "", "all"));

		Properties props = p.oper_grpdefqry(op + "", "all");
		// Keys take the form service-functiongroup-function. A granted function's value is "1|"
		// followed by its area levels joined with "_", and an ungranted function's value is "0".
		assertEquals("1|0_0_0_0", props.getProperty("all-1-1"));
		assertEquals("0", props.getProperty("all-2-1"));
		// The group's area levels are all 0, so any area values pass for a granted function.
		assertTrue(p.CheckOperatorFunction(op + "", 3, 2, "7", "7", "7", "7"));
		assertFalse(p.CheckOperatorFunction(op + "", 2, 1, "7", "7", "7", "7"));
		assertTrue(new Manager().getPurview(TestSupport.addOper(TestSupport.uniq("none"), "abc123") + "").isEmpty());
	}

	@Test
	void areaCheckRules() {
		Purview p = new Purview();
		assertFalse(p.oper_grpfuncareachk("0", "1", "2", "3", "4")); // function not granted
		assertTrue(p.oper_grpfuncareachk("1|10_20_30_40", "10", "20", "30", "40"));
		assertFalse(p.oper_grpfuncareachk("1|10_20_30_40", "10", "20", "30", "41"));
		assertTrue(p.oper_grpfuncareachk("1|10_20_0_0", "10", "20", "5", "6")); // 0 = any value
		assertFalse(p.oper_grpfuncareachk("1|10_20_0_0", "10", "21", "5", "6"));
		assertTrue(p.oper_grpfuncareachk("1|10_20_30_40", "10", "-2", "9", "9")); // -2 = not asked
		// Several area sets may follow the leading "1", and matching any one of them is enough.
		assertTrue(p.oper_grpfuncareachk("1|11_0_0_0|12_5_0_0", "12", "5", "1", "1"));
		assertFalse(p.oper_grpfuncareachk("1|11_0_0_0|12_5_0_0", "12", "6", "1", "1"));
	}

	@Test
	void groupAreaLimitsScope() throws Exception {
		Purview p = new Purview();
		int op = OperGrpTest.operatorWith("1_1", "10,20,0,0");
		// The group's levels 10,20,0,0 reach the property as "10_20_0_0".
		assertEquals("1|10_20_0_0", p.oper_grpdefqry(op + "", "all").getProperty("all-1-1"));
		assertTrue(p.CheckOperatorFunction(op + "", 1, 1, "10", "20", "3", "4"));
		assertFalse(p.CheckOperatorFunction(op + "", 1, 1, "10", "21", "3", "4"));
		List area = p.getRegistryArea(op + "", "all");
		assertEquals(1, area.size());
		// Entries join the area levels with "#". Only the first three are checked here.
		assertTrue(((String) area.get(0)).startsWith("10#20#0#"));
		HashMap u = p.getUniqueRegistryArea(op + "", "all");
		assertEquals(Arrays.asList("2", "10", "20"), Arrays.asList(u.get("ValidScope"), u.get("Param1Code"), u.get("Param2Code")));
		assertFalse(p.hasGlobalRights(op + "", "all"));

		int global = OperGrpTest.operatorWith("1_1", "0,0,0,0");
		assertTrue(p.hasGlobalRights(global + ""));
		assertEquals("0", p.getUniqueRegistryArea(global + "", "all").get("ValidScope"));

		// registry code of the operator against the group's first level; <= 0 fits any group
		String g10 = OperGrpTest.addGroup(TestSupport.uniq("g"), "10,0,0,0", "1");
		String g11 = OperGrpTest.addGroup(TestSupport.uniq("g"), "11,0,0,0", "1");
		HashMap chk = new HashMap();
		chk.put("OPERID", op + "");
		chk.put("OPERGRPID", g11);
		// The operator has no registry code yet, so it fits any group.
		assertTrue(p.checkRegistry(chk));
		TestSupport.update("update zxinsys.oper_information2 set registrycode='10' where operid=" + op);
		// Registry code 10 does not match group g11's first level of 11.
		assertFalse(p.checkRegistry(chk));
		chk.put("OPERGRPID", g10);
		assertTrue(p.checkRegistry(chk));
	}

	// getGrpdef keeps the grant's area levels apart from the functions it returns
	@Test
	void getGrpdefKeepsParams() throws Exception {
		String role = RoleTest.addRole(TestSupport.uniq("role"), "4_1|4_2");
		int op = TestSupport.addOper(TestSupport.uniq("op"), "abc123");
		// getGrpdef looks the id up in oper_rights2 and oper_grpdef alike; the row goes again, or a later group numbered so would hold op
		TestSupport.update("insert into zxinsys.oper_rights2 values (" + op + ", 'all', " + role + ", 1, 2, 3, 4)");
		try {
			login l = new login();
			// getGrpdef returns each function as a function group and function pair in a flat
			// Vector. The grant's area levels are kept apart and read with getOperparams.
			Vector funcs = l.getGrpdef(op + "", "all", role);
			assertEquals(Arrays.asList("1", "2", "3", "4"), l.getOperparams());
			assertEquals(Arrays.asList("4", "1", "4", "2"), funcs);
		} finally {
			TestSupport.update("delete from zxinsys.oper_rights2 where operid=" + op);
		}
	}
}
