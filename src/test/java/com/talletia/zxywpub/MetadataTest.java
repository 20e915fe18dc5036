/*
 * Checks the reference-data lookups behind services, service parameters, cities, service types,
 * registration codes, and the SP, channel, group and SCP lists. Each test inserts its own rows
 * under fresh integer ids and unique codes, checks the lookups, and deletes the rows in finally so
 * that reruns start clean. The helpers build maps from alternating key and value strings and pull
 * one key from each row of a list of maps, which is the shape these lookups return.
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.TestSupport;
import com.talletia.purviewext.ChannelManager;
import com.talletia.purviewext.ManGroup;
import com.talletia.purviewext.manSysPara;
import com.talletia.purviewext.ywaccess;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MetadataTest {

	/** Ids for the test's own reference rows (int keys no other test uses). */
	private static int uid() {
		// nanoTime divided by 10, taken mod 10,000,000 and multiplied by 10, gives a multiple of
		// 10 from 600,000,000 to 699,999,990, leaving the next nine ids free for related rows; for
		// example a remainder of 1234567 gives 612345670, and floorMod keeps a negative nanoTime
		// in range.
		return 600000000 + 10 * (int) Math.floorMod(System.nanoTime() / 10, 10000000L);
	}

	private static void sql(String... stmts) throws Exception {
		for (String s : stmts)
			TestSupport.update(s);
	}

	private static Map map(String... kv) {
		Map m = new HashMap();
		// kv must have even length; with an odd length, reading the value after the last key
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static List<Object> values(List l, String key) {
		List<Object> r = new ArrayList<>();
		// Each element must be a Map, or the cast throws.
		for (Object o : l)
			r.add(((Map) o).get(key));
		return r;
	}

	@Test
	void serviceAndParameterLists() throws Exception {
		Purview p = new Purview();
		String sk = TestSupport.uniq("md");
		int prov = uid(), city = prov + 1;
		try {
			sql("insert into zxinsys.zxin_servicekey values ('" + sk + "', 'Test service')",
				"insert into zxdbm_ismp.ssys_province values (" + prov + ", " + prov + ", 'P" + prov + "')",
				"insert into zxdbm_ismp.ssys_city values (" + city + ", 'A" + city + "', " + prov + "), (" + (city + 1) + ", 'B" + city + "', " + prov + ")",
				"insert into zxinsys.oper_serviceparam values ('" + sk + "', 1, 'zxdbm_ismp.ssys_city', 'cityname', 'city', 'cityid', 'where provindex=@1')");
			// getServiceList(sk) returns just that service as a map with upper-case keys; null
			// lists services that include 'all' and the new one.
			assertEquals(Arrays.asList(map("SERVICEKEY", sk, "DESCRIPTION", "Test service")), p.getServiceList(sk));
			assertTrue(values(p.getServiceList(null), "SERVICEKEY").containsAll(Arrays.asList("all", sk)));

			ArrayList params = p.getServiceParamList(sk);
			assertEquals(1, params.size());
			HashMap hm = (HashMap) params.get(0);
			// Values come back as strings, so PARAMORDER is "1" although it was inserted as a
			// number.
			assertEquals("1", hm.get("PARAMORDER"));
			assertEquals("where provindex=@1", hm.get("SWHERE"));
			// PARAM1 fills the @1 placeholder in SWHERE, limiting cities to the new province; the
			// lookup puts an 'All city' entry with value 0 ahead of the table rows.
			hm.put("PARAM1", String.valueOf(prov));
			ArrayList cities = p.getServiceParamInfo(hm);
			assertEquals(Arrays.asList("All city", "A" + city, "B" + city), values(cities, "NAME"));
			assertEquals(Arrays.asList("0", "" + city, "" + (city + 1)), values(cities, "VALUE"));
			hm.put("PROVINDEX", "provindex");
			// getServiceParamInfo2 also returns, for each row, the column named by PROVINDEX, with
			// 0 for the added entry.
			assertEquals(Arrays.asList("0", "" + prov, "" + prov), values(p.getServiceParamInfo2(hm), "PROVINDEX"));

			HashMap def = new HashMap();
			def.put("tablename", "zxdbm_ismp.ssys_city");
			def.put("fieldname", "cityname");
			def.put("valuefield", "cityid");
			def.put("swhere", "where provindex=@1");
			def.put("pcfieldname", "city");
			// getParamN_Name resolves a value to its name in the defined table, using the province
			// for @1; a value outside that province gives "< >", value 0 gives "All" joined with
			// pcfieldname ("Allcity"), and with an empty definition 0 gives just "All".
			assertEquals("B" + city, p.getParamN_Name(def, "" + (city + 1), "" + prov, null, null));
			assertEquals("< >", p.getParamN_Name(def, "" + (city + 1), "" + (prov + 5), null, null));
			assertEquals("Allcity", p.getParamN_Name(def, "0", "" + prov, null, null));
			assertEquals("All", p.getParamN_Name(new HashMap(), "0", null, null, null));
		} finally {
			sql("delete from zxinsys.zxin_servicekey where servicekey = '" + sk + "'",
				"delete from zxinsys.oper_serviceparam where servicekey = '" + sk + "'",
				"delete from zxdbm_ismp.ssys_city where provindex = " + prov,
				"delete from zxdbm_ismp.ssys_province where provindex = " + prov);
		}
	}

	@Test
	void cityAndServiceTypeListsOfAService() throws Exception {
		// new Purview(sk) scopes the operator's lists to service sk (setServiceKey sets SERVICEKEY)
		String sk = TestSupport.uniq("md");
		// city, type and oper use prov+1 to prov+3, which stay inside the ten ids that uid leaves
		// free.
		int prov = uid(), city = prov + 1, type = prov + 2;
		String oper = String.valueOf(prov + 3);
		try {
			// Resource kinds 1 and 3 both point at the city and kind 2 at the service type, so
			// both city lists and the service-type list each find one entry.
			sql("insert into zxdbm_ismp.ssys_province values (" + prov + ", " + prov + ", 'P" + prov + "')",
				"insert into zxdbm_ismp.ssys_city values (" + city + ", 'C" + city + "', " + prov + ")",
				"insert into zxdbm_ismp.ssys_service_type values (" + type + ", 'T" + type + "')",
				"insert into zxinsys.oper_resource values ('" + sk + "', " + oper + ", 1, " + city + "), ('" + sk + "', " + oper
						+ ", 2, " + type + "), ('" + sk + "', " + oper + ", 3, " + city + ")");
			Purview p = new Purview(sk);
			assertEquals(map("" + city, "C" + city), p.listOperCity(oper));
			assertEquals(map("" + city, "C" + city), p.listOperQueryCity(oper));
			assertEquals(map("" + type, "T" + type), p.listOperServiceType(oper));
			// A Purview without a service key finds none of these rows, so the lists are scoped to
			// the key.
			assertTrue(new Purview().listOperCity(oper).isEmpty());
			assertEquals("C" + city, p.listCity().get("" + city));
			assertEquals("T" + type, p.listServiceType().get("" + type));

			ArrayList reg = new manSysPara().getRegistryCode();
			// The registration code list starts with a global entry whose code is 0, and it also
			// holds the new province index.
			assertEquals("Global operator", ((Map) reg.get(0)).get("regName"));
			assertTrue(values(reg, "regCode").containsAll(Arrays.asList("0", "" + prov)));
		} finally {
			sql("delete from zxinsys.oper_resource where servicekey = '" + sk + "'",
				"delete from zxdbm_ismp.ssys_service_type where servicetype = " + type,
				"delete from zxdbm_ismp.ssys_city where cityid = " + city,
				"delete from zxdbm_ismp.ssys_province where provindex = " + prov);
		}
	}

	@Test
	void spChannelGroupAndScpLists() throws Exception {
		int id = uid();
		String u = TestSupport.uniq("md"), prefix = "9" + id;
		try {
			// Each table gets one row that should be listed and one that should not: a negative SP
			// index, and SCP, channel and corp rows with other status values (10 for SCP and
			// channel, 0 for corp).
			sql("insert into crgw_user.s50spinf values (" + id + ", 'S" + id + "', '" + u + "'), (" + (-id) + ", 'hidden', '" + u + "')",
				"insert into zxdbm_ismp.scp_basic values (" + id + ", '" + u + "', 'X" + id + "', 0), (" + (id + 1) + ", '" + u + "', 'gone', 10)",
				"insert into zxdbm_ismp.channel_basic values (" + id + ", '" + u + "', 'H" + id + "', 9), (" + (id + 1) + ", '" + u + "', 'gone', 10)",
				"insert into zxdbm_ismp.susr_corp values (" + id + ", '" + u + "', 'R" + id + "', 1), (" + (id + 1) + ", '" + u + "', 'gone', 0)",
				"insert into crgw_user.s50groupinf values (" + id + ", '" + u + "')",
				"insert into zxinsys.zxin_device values ('" + u + "', ' 127.0.0.2 ')",
				"insert into zxinsys.zxin_cardprefix values ('all', '" + prefix + "', 'scpA'), ('all', '" + prefix + "1', 'scpB')");
			manSysPara sp = new manSysPara();
			assertTrue(sp.getSPInfo().contains(map("spindex", "" + id, "spname", "S" + id)));
			assertFalse(values(sp.getSPInfo(), "spindex").contains("" + (-id)));
			assertTrue(values(sp.getXsmpSPInfo(), "spname").contains("X" + id));
			assertFalse(values(sp.getXsmpSPInfo(), "spindex").contains("" + (id + 1)));
			List channels = new ChannelManager().getChannelBasicList();
			assertTrue(channels.contains(map("CPINDEX", "" + id, "CPCNSHORTNAME", "H" + id)));
			assertFalse(values(channels, "CPINDEX").contains("" + (id + 1)));

			ManGroup g = new ManGroup();
			assertTrue(g.getGroupInfo().contains(map("CORPID", "" + id, "CORPNAME", "R" + id)));
			assertFalse(values(g.getGroupInfo(), "CORPID").contains("" + (id + 1)));
			// getGrpByid maps a group id to its index and getGrpByindex maps back; an unknown id
			// raises 'Group not existed.', and an index string that is not a number ends in the
			// SQL error message.
			assertEquals("" + id, g.getGrpByid(u));
			assertEquals(u, g.getGrpByindex("" + id));
			assertEquals("Group not existed.", assertThrows(ZXYWException.class, () -> g.getGrpByid(u + "x")).getMessage());
			assertEquals("Execution of sql err.", assertThrows(ZXYWException.class, () -> g.getGrpByindex("1 or 1=1")).getMessage());

			ywaccess y = new ywaccess();
			// The device address is stored with spaces around it and comes back trimmed.
			assertEquals("127.0.0.2", y.getScpIP(u));
			assertEquals("scpB", y.getScpid(prefix + "123")); // the longest matching prefix wins
			// prefix+"9" matches only the shorter prefix, so scpA is chosen.
			assertEquals("scpA", y.getScpid(prefix + "9"));
			// A number with no matching prefix raises an exception whose message names the number.
			assertEquals("No card prefix are matched to x" + u, assertThrows(ZXYWException.class, () -> y.getScpid("x" + u)).getMessage());
		} finally {
			sql("delete from crgw_user.s50spinf where spcode = '" + u + "'",
				"delete from zxdbm_ismp.scp_basic where cpid = '" + u + "'",
				"delete from zxdbm_ismp.channel_basic where cpid = '" + u + "'",
				"delete from zxdbm_ismp.susr_corp where corpid = '" + u + "'",
				"delete from crgw_user.s50groupinf where groupid = '" + u + "'",
				"delete from zxinsys.zxin_device where deviceid = '" + u + "'",
				"delete from zxinsys.zxin_cardprefix where prefix like '" + prefix + "%'");
		}
	}
}
