/*
 * Checks the password notice sent when an operator is created. Notices are read from the outbox
 * file, one line per message, and only the bytes appended since the test object was built are
 * read, then lines are matched by a marker unique to the operator. One test checks the SMS and
 * mail lines for a new operator; the other checks subject and body per operator type, and that
 * switching notify off in global.properties sends nothing.
 */
package com.talletia.zxywpub;

import static com.talletia.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Password notice to a new operator (outbox of the notify stand-in). */
class NotifyTest {
	private static final Path OUTBOX = Paths.get("target/notify-outbox.txt");

	/** outbox size before the test: earlier runs' lines are not looked at */
	private final long start = size();

	private static long size() {
		// File.length gives 0 for a missing file, so start is 0 on a first run.
		return OUTBOX.toFile().length();
	}

	/** outbox lines written since start that hold marker */
	private List<String> sent(String marker) throws Exception {
		List<String> r = new ArrayList<>();
		// The whole file is read and only the part after byte offset start is decoded; a missing
		// file is read as empty.
		byte[] all = Files.exists(OUTBOX) ? Files.readAllBytes(OUTBOX) : new byte[0];
		String text = new String(all, (int) start, all.length - (int) start, StandardCharsets.UTF_8);
		for (String l : text.split("\n"))
			if (l.contains(marker)) r.add(l);
		return r;
	}

	@Test
	void newOperatorGetsPasswordBySmsAndMail() throws Exception {
		Purview p = new Purview();
		// Notify type 1 comes from the shipped settings; with it addOper sends the password both
		// as an SMS (type=1, to the phone) and as a mail (type=3), in that order.
		assertEquals(1, p.getNotifyType());
		// The phone number is 139 followed by the digits of the unique name, so it is unique as
		// well.
		String name = uniq("ntf"), phone = "139" + name.replaceAll("\\D", ""), mail = name + "@example.com";
		HashMap m = operMap(name, "Pw1234");
		m.put("PHONENUMBER", phone);
		m.put("EMAIL", mail);
		int id = p.addOper(m);
		List<String> l = sent("User name: " + name + ",");
		assertEquals(2, l.size());
		String body = "\tsubject=System operator account\tbody=Your system operator account is ready. User name: "
				+ name + ", password: Pw1234";
		assertTrue(l.get(0).endsWith("\ttype=1\tfrom=\tto=" + phone + body), l.get(0));
		assertTrue(l.get(1).endsWith("\ttype=3\tfrom=\tto=" + mail + body), l.get(1));
		HashMap info = p.getOperInformation(id);
		assertEquals(phone, info.get("PHONENUMBER"));
		assertEquals(mail, info.get("EMAIL"));
	}

	@Test
	void noticeTextPerOperatorTypeAndSwitchOff() throws Exception {
		Purview p = new Purview();
		String[][] cases = { // SERFLAG, YWYY_CODE_ATTRIBUTE, expected text
				{ "1", "SP9", "Operator account\tbody=Your operator account for service SP9 is ready. User name: " },
				{ "1", "0", "Operator account\tbody=Your operator account with registration code {4711} is ready. User name: " },
				{ "3", "G7", "Group operator account\tbody=Your group operator account for service G7 is ready. User name: " },
				{ "4", "0", "Channel operator account\tbody=Your channel operator account is ready. User name: " } };
		// SERFLAG picks the account title; for SERFLAG 1, a code attribute of "0" switches the
		// body from the service to the registration code in braces, while SERFLAG 4 names neither.
		for (String[] c : cases) {
			String name = uniq("ntt");
			HashMap m = operMap(name, "Pw1234");
			m.put("SERFLAG", c[0]);
			m.put("YWYY_CODE_ATTRIBUTE", c[1]);
			m.put("REGCODE", "4711");
			m.put("EMAIL", name + "@example.com");
			p.sendPassword2Operator(m);
			List<String> l = sent("to=" + name + "@example.com");
			assertEquals(1, l.size(), c[0]);
			assertTrue(l.get(0).endsWith("\tsubject=" + c[2] + name + ", password: Pw1234"), l.get(0));
		}

		// purview.notify=0: no notice
		Path dir = Files.createTempDirectory("notify");
		Path f = dir.resolve("zteconfig/global.properties");
		Files.createDirectories(f.getParent());
		// Copies the packaged settings with notify set to 0 into a temp directory and points the
		// configuration directory property at it; the same Purview then reports 0, so the setting
		// is read when asked for, not at construction.
		String text = new String(Files.readAllBytes(Paths.get(getClass().getResource("/zteconfig/global.properties").toURI())),
				StandardCharsets.UTF_8);
		Files.write(f, text.replace("purview.notify=1", "purview.notify=0").getBytes(StandardCharsets.UTF_8));
		String old = System.getProperty("zteconfig.dir");
		try {
			System.setProperty("zteconfig.dir", dir.toString());
			assertEquals(0, p.getNotifyType());
			String name = uniq("nto");
			HashMap m = operMap(name, "Pw1234");
			m.put("EMAIL", name + "@example.com");
			p.addOper(m);
			assertEquals(0, sent(name + "@example.com").size());
		} finally {
			if (old == null) System.clearProperty("zteconfig.dir");
			else System.setProperty("zteconfig.dir", old);
			// The file goes first, then its directories, because a directory must be empty to be
			// deleted.
			Files.delete(f);
			Files.delete(f.getParent());
			Files.delete(dir);
		}
	}
}
