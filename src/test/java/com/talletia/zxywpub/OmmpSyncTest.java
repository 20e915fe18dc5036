/*
 * Checks that, with portal sync on, adding, updating and deleting an operator is mirrored to a
 * portal service, and that a portal refusal leaves the database unchanged. startPortal runs the
 * portal on a free loopback port and writes a copy of the packaged global.properties, with sync
 * enabled and the portal address, into a temp directory. Before each test the configuration
 * directory property is pointed there, and after each test its old value is restored.
 */
package com.talletia.zxywpub;

import static com.talletia.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.talletia.ommpportal.OmmpPortalStandIn;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;

/** Operators mirrored to the OMMP portal (stand-in on a free port) with purview.ommpdatasync=1. */
class OmmpSyncTest {
	private static Path dir;
	private String oldDir;

	@BeforeAll
	static void startPortal() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed so that the portal
		// can bind the same port.
		try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		OmmpPortalStandIn.start(port);
		Properties pr = new Properties();
		try (InputStream in = OmmpSyncTest.class.getResourceAsStream("/zteconfig/global.properties")) {
			pr.load(in);
		}
		pr.setProperty("purview.ommpdatasync", "1");
		pr.setProperty("purview.ommpserviceadress", "http://127.0.0.1:" + port + OmmpPortalStandIn.PATH);
		dir = Files.createTempDirectory("ommp");
		Files.createDirectories(dir.resolve("zteconfig"));
		try (OutputStream out = Files.newOutputStream(dir.resolve("zteconfig/global.properties"))) {
			pr.store(out, null);
		}
	}

	@AfterAll
	static void stopPortal() throws Exception {
		OmmpPortalStandIn.stop();
		Files.delete(dir.resolve("zteconfig/global.properties"));
		Files.delete(dir.resolve("zteconfig"));
		Files.delete(dir);
	}

	@BeforeEach
	void syncOn() {
		oldDir = System.getProperty("zteconfig.dir");
		System.setProperty("zteconfig.dir", dir.toString());
	}

	@AfterEach
	void restore() {
		if (oldDir == null) System.clearProperty("zteconfig.dir");
		else System.setProperty("zteconfig.dir", oldDir);
	}

	private static String count(String name) throws Exception {
		return one("select count(*) from zxinsys.oper_information2 where opername = '" + name + "'");
	}

	@Test
	void addUpdateDeleteMirrored() throws Exception {
		Purview p = new Purview();
		String name = uniq("om");
		HashMap m = operMap(name, "Abc123");
		int id = p.addOper(m);
		// The portal's display name mirrors OPERALLNAME and its memo mirrors OPERDESCRIPTION, as
		// the update below confirms.
		assertEquals(name + " full", OmmpPortalStandIn.user(name).getDisplayname());
		assertEquals("test operator", OmmpPortalStandIn.user(name).getMemo());

		// updateOper and delOper find the operator by OPERID, so the id returned by addOper is put
		// in the map.
		m.put("OPERID", id + "");
		m.put("OPERALLNAME", "shown");
		m.put("OPERDESCRIPTION", "memo2");
		p.updateOper(m);
		assertEquals("shown", OmmpPortalStandIn.user(name).getDisplayname());
		assertEquals("memo2", OmmpPortalStandIn.user(name).getMemo());

		p.delOper(m);
		assertNull(OmmpPortalStandIn.user(name));
		assertEquals("0", count(name));
	}

	@Test
	void portalRefusalRollsBack() throws Exception {
		Purview p = new Purview();
		// the portal already holds the name: the operator is not added
		String held = uniq("omh");
		// Creating the user on the portal first makes addOper's portal call fail, so addOper
		// throws and no row is left behind.
		assertEquals(OmmpPortalStandIn.DONE, new OMMPWebservice().addAppUser(held, "x", " ", "m").getResult());
		assertThrows(ZXYWException.class, () -> p.addOper(operMap(held, "Abc123")));
		assertEquals("0", count(held));

		// the portal lost the user: update and delete are refused, the operator stays as it was
		String name = uniq("oml");
		HashMap m = operMap(name, "Abc123");
		m.put("OPERID", p.addOper(m) + "");
		// Removing the user only on the portal makes update and delete fail; the row keeps its old
		// OPERALLNAME and the count stays 1.
		assertEquals(OmmpPortalStandIn.DONE, new OMMPWebservice().deleteAppUser(name).getResult());
		m.put("OPERALLNAME", "shown");
		assertThrows(ZXYWException.class, () -> p.updateOper(m));
		assertEquals(name + " full", p.getOperInformation((String) m.get("OPERID")).get("OPERALLNAME"));
		assertThrows(ZXYWException.class, () -> p.delOper(m));
		assertEquals("1", count(name));
	}
}
