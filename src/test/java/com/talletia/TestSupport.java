package com.talletia;

import com.talletia.zxywpub.Purview;
import com.talletia.zxywpub.zxdb_access;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/** Shared test data: the seeded database (scripts/db-start) holds admin (operid 1), role and group 5100. */
public final class TestSupport {
    /**
     * Shared by every caller of uniq; the method is synchronized so two threads never read the
     * same value.
     */
    private static int seq;

    private TestSupport() {
    }

    /** A name no other test uses. */
    public static synchronized String uniq(String prefix) {
        // For example, a clock ending in 78901 with seq at 4 gives uniq("pw") = "pw78901_4". The
        // counter separates calls within one millisecond; the clock part separates runs, because
        // seq restarts at 0 in each JVM.
        return prefix + (System.currentTimeMillis() % 100000) + "_" + (seq++);
    }

    /** The map the console hands to Purview.addOper for an unrestricted operator created by admin. */
    public static HashMap operMap(String name, String pwd) {
        HashMap m = new HashMap();
        m.put("OPERNAME", name);
        m.put("OPERPWD", pwd);
        m.put("OPERDESCRIPTION", "test operator");
        m.put("OPERALLNAME", name + " full");
        m.put("OPERSTATUS", "0");
        m.put("NEXTUPDPWD", "0");
        m.put("PWDNEVERUPD", "0");
        m.put("PWDMUSTCHANGE", "0");
        m.put("USEDATE", "999");
        m.put("MAXNOUSEDAYS", "0");
        m.put("MAXWRGLOG", "3");
        m.put("WORKDAY", "1111111");
        m.put("BEGINTIME", "999");
        m.put("ENDTIME", "999");
        m.put("REGISTRYCODE", "0");
        m.put("CREATORID", "1");
        m.put("IPLIST", new ArrayList());
        m.put("SERFLAG", "0");
        m.put("SERINDEX", "0");
        m.put("REGCODE", "");
        m.put("PHONENUMBER", "");
        m.put("EMAIL", "");
        m.put("YWYY_CODE_ATTRIBUTE", "0");
        m.put("SESSIONOPERID", "1");
        m.put("SESSIONOPERNAME", "admin");
        return m;
    }

    /** Adds an operator through Purview.addOper and returns its id. */
    public static int addOper(String name, String pwd) throws Exception {
        return new Purview().addOper(operMap(name, pwd));
    }

    /** First column of the first row, or null. */
    public static String one(String sql) throws Exception {
        // Each call opens its own connection and closes it in finally, so the row is read before
        // the connection goes away.
        Connection c = new zxdb_access().dbconn("test");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the affected row count. The SQL is used exactly as given, so callers must double any
     * quote inside a literal themselves.
     */
    public static int update(String sql) throws Exception {
        Connection c = new zxdb_access().dbconn("test");
        try {
            return c.createStatement().executeUpdate(sql);
        } finally {
            c.close();
        }
    }
}
