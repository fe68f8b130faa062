/*
 * Exercises TWInstall's setup, ua and us operations on a fresh install before each test, checking
 * the config they write and how they treat bad, unknown and missing input.
 */
package com.cmcc.boss.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class TWInstallTest {
	@Before
	public void install() throws Exception {
		Home.setup(2);
	}

	private static String twinstall(String input, String operate) throws Exception {
		return Home.run(input, () -> TWInstall.main(new String[] { operate }));
	}

	@Test
	public void setupWritesTheConfigFromThePacket() throws Exception {
		Properties conf = Home.config();
		Properties packet = Home.packet();
		assertEquals("TWCF", conf.getProperty("flag"));
		// mainkey and logfilepath come from the second and fourth lines that Home.install answers;
		// a node's new key stays empty until one is generated, and its valid time defaults to 300.
		assertEquals("abcd1234", conf.getProperty("mainkey"));
		assertEquals(Home.LOGS.toString(), conf.getProperty("logfilepath"));
		assertFalse(conf.getProperty("privatekey").contains("PRIVATE KEY"));
		assertEquals(packet.getProperty("02cert"), conf.getProperty(Home.title("node2", "cert")));
		assertEquals("", conf.getProperty(Home.title("node2", "newkey")));
		assertEquals("300", conf.getProperty(Home.title("node1", "validkeytime")));
	}

	@Test
	public void setupRefusesAPacketWithAWrongHeader() throws Exception {
		byte[] before = Files.readAllBytes(Home.CONFIG.toPath());
		Properties packet = Home.packet();
		packet.setProperty("flag", "XXXX");
		assertTrue(Home.install(packet).contains("install failed!"));
		// A refused packet leaves the config byte for byte as it was.
		assertArrayEquals(before, Files.readAllBytes(Home.CONFIG.toPath()));
	}

	@Test
	public void setupUaAndUsEndAtTheEndOfInput() throws Exception {
		// In its own JVM standard input really ends, so each run must stop without reporting
		// success and exit with 0 within 20 seconds.
		assertTrue(Home.alone(new File(Home.HOME, "packet") + "\n", "TWInstall", "setup").contains("install failed!"));
		assertFalse(Home.alone("", "TWInstall", "ua").contains("success"));
		assertFalse(Home.alone("node2\n", "TWInstall", "us").contains("success"));
	}

	@Test
	public void uaSetsEveryNodesValidTime() throws Exception {
		// The non-integer line is refused, and 7 then applies to both nodes.
		assertTrue(twinstall("x\n7\n", "ua").contains("input must be integer"));
		assertEquals("7", Home.config().getProperty("01validkeytime"));
		assertEquals("7", Home.config().getProperty("02validkeytime"));
	}

	@Test
	public void usSetsOneNodesValidTimeAndRefusesAnUnknownNode() throws Exception {
		// An unknown node is refused, and setting node2 to 9 leaves node1 at 300.
		assertTrue(twinstall("node3\n5\n", "us").contains("node id is not existed"));
		twinstall("node2\n9\n", "us");
		assertEquals("9", Home.config().getProperty(Home.title("node2", "validkeytime")));
		assertEquals("300", Home.config().getProperty(Home.title("node1", "validkeytime")));
	}
}
