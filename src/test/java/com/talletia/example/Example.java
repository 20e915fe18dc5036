/*
 * The operator id returned by addOper drives the rest of the run: it goes into the grant map and
 * to Manager.getPurview as a string, and every step uses service key all, with admin, seeded as
 * operator 1, as the session operator.
 */
package com.talletia.example;

import com.talletia.purviewext.Manager;
import com.talletia.zxywpub.Purview;
import com.talletia.zxywpub.login;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * What a console page does, against the local MariaDB with the seeded data (README: bash scripts/example):
 * log admin in, add an operator, grant it operator group 5100, print its rights and the log rows, log off.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String client = "127.0.0.1";
        login lg = new login();
        // Whatever the login outcome, the error code is printed alongside it.
        boolean in = lg.checkOper("admin", "admin123", client, "all");
        System.out.println("admin logged in: " + in + " (error code " + lg.getErrCode() + ")");

        // The timestamp modulo 100000 gives a short suffix, so reruns normally pick a new name.
        String name = "demo" + System.currentTimeMillis() % 100000;
        HashMap oper = new HashMap();
        // The limit fields such as USEDATE, WORKDAY, BEGINTIME and ENDTIME match
        // TestSupport.operMap, the map for an unrestricted operator created by admin.
        String[][] fields = {{"OPERNAME", name}, {"OPERPWD", "demo123"}, {"OPERDESCRIPTION", "example operator"},
            {"OPERALLNAME", "Demo Operator"}, {"OPERSTATUS", "0"}, {"NEXTUPDPWD", "0"}, {"PWDNEVERUPD", "0"},
            {"PWDMUSTCHANGE", "0"}, {"USEDATE", "999"}, {"MAXNOUSEDAYS", "0"}, {"MAXWRGLOG", "3"},
            {"WORKDAY", "1111111"}, {"BEGINTIME", "999"}, {"ENDTIME", "999"}, {"REGISTRYCODE", "0"},
            {"CREATORID", "1"}, {"SERFLAG", "0"}, {"SERINDEX", "0"}, {"REGCODE", ""}, {"PHONENUMBER", ""},
            {"EMAIL", ""}, {"YWYY_CODE_ATTRIBUTE", "0"}, {"SESSIONOPERID", "1"}, {"SESSIONOPERNAME", "admin"}};
        for (int i = 0; i < fields.length; i++)
            oper.put(fields[i][0], fields[i][1]);
        // IPLIST holds a list rather than a string, so it is put after the loop over the String
        // table.
        oper.put("IPLIST", new ArrayList());
        Purview purview = new Purview("all");
        int operID = purview.addOper(oper);
        System.out.println("added operator " + name + " with id " + operID);

        HashMap grant = new HashMap();
        grant.put("OPERID", String.valueOf(operID));
        grant.put("OPERNAME", name);
        grant.put("SERVICEKEY", "all");
        grant.put("OPERGRPID", "5100");
        grant.put("SESSIONOPERID", "1");
        grant.put("SESSIONOPERNAME", "admin");
        System.out.println("granted operator group 5100: " + purview.authorizeOperGrp(grant));

        System.out.println("rights of " + name + ": " + new Manager().getPurview(String.valueOf(operID), "all"));

        // Both ends of the range are today's date in yyyy.MM.dd, the date part of the pattern
        // publicfunc prints.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        ArrayList rows = purview.getOperLog("-1", "all", today, today);
        System.out.println("log rows of today:");
        for (int i = 0; i < rows.size(); i++) {
            // Each row is a HashMap keyed by lower-case column names.
            HashMap row = (HashMap) rows.get(i);
            System.out.println("  " + row.get("opertime") + "  " + row.get("opername") + "  " + row.get("opertypename")
                + "  " + row.get("result") + "  " + row.get("desc"));
        }

        // Uses the same client address and service key as the login.
        System.out.println("admin logged off: " + lg.logOff("admin", client, "all"));
    }
}
