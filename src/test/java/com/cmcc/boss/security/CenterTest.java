/*
 * Tests the center against a key server started in this JVM with node1 and node2 installed, mostly
 * by running the twsecu menu in its own JVM on scripted input and checking its output against
 * direct server calls. The tests run in no fixed order and share the server and its keys, so each
 * one reads the keys it needs when it starts.
 */
package com.cmcc.boss.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** The center with node1 and node2, whose old keys stay valid for 2 seconds. */
public class CenterTest {
	private static SecurityServer server;

	@BeforeClass
	public static void start() throws Exception {
		Home.setup(2);
		// Sets each node's old-key valid time to 2 seconds, which the 4 and 3 second sleeps below
		// outlast.
		Home.run("2\n", () -> TWInstall.main(new String[] { "ua" }));
		Home.start();
		server = CenterSecurity.getRMIServer();
		// After setup a node's new key is empty, which the 32-character key check refuses, so both
		// nodes get one here.
		CenterSecurity.generateKey("node1");
		CenterSecurity.generateKey("node2");
	}

	/**
	 * First text after a line-leading "result: "; throws if the output has none.
	 */
	private static String result(String out) {
		return Home.after("result: ", out).get(0);
	}

	@Test
	public void encryptAndDecryptAPin() throws Exception {
		String pin = result(Home.twsecu("1\nnode1\n123456\n\nq\n"));
		assertNotEquals("123456", pin);
		assertEquals("123456", result(Home.twsecu("2\nnode1\n" + pin + "\n\nq\n")));
	}

	@Test
	public void makeAndValidateACheckValue() throws Exception {
		String mac = result(Home.twsecu("3\nnode1\nrecord\nq\n"));
		// A check value is the hex SHA-1 of the data followed by the node's current new key.
		assertEquals(Home.sha1("record" + server.getnewkey("node1")), mac);
		// One session validates twice, and changing one letter's case makes the second fail.
		String out = Home.twsecu("4\nnode1\nrecord\n" + mac + "\n4\nnode1\nrecorD\n" + mac + "\nq\n");
		assertEquals(Arrays.asList("true", "false"), Home.after("result: ", out));
	}

	@Test
	public void generateKeyKeepsTheOldKeyForItsValidTime() throws Exception {
		String key1 = server.getnewkey("node1");
		// node9 has no certificate, so only node1's request reports success.
		String out = Home.twsecu("5\nnode9\n5\nnode1\nq\n");
		assertEquals(1, Home.after("generate key success", out).size());
		String sent = Home.after("return String: ", out).get(0);
		// 256 lowercase hex digits, that is 128 bytes sent to the node.
		assertTrue(sent.matches("[0-9a-f]{256}"));
		String key2 = server.getnewkey("node1");
		assertNotEquals(key1, key2);
		assertEquals(key1, server.getoldkey("node1"));
		CenterSecurity.generateKey("node2");
		String node2Key = server.getnewkey("node2");
		// Outlasts the 2-second valid time, so the old key is cleared while both nodes' new keys
		// stay.
		Thread.sleep(4000);
		assertEquals("", server.getoldkey("node1"));
		assertEquals(key2, server.getnewkey("node1"));
		assertEquals(node2Key, server.getnewkey("node2"));
	}

	@Test
	public void rollbackKeyRestoresTheOldKey() throws Exception {
		String key1 = server.getnewkey("node1");
		CenterSecurity.generateKey("node1");
		// Rollback prints 0, makes key1 the new key again and leaves no old key.
		assertEquals("0", result(Home.twsecu("6\nnode1\nq\n")));
		assertEquals(key1, server.getnewkey("node1"));
		assertEquals("", server.getoldkey("node1"));
		Thread.sleep(3000);
		assertEquals(key1, server.getnewkey("node1"));
	}

	@Test
	public void rollbackKeyWaitsWhileTheConfigIsHeld() throws Exception {
		long written = Home.CONFIG.lastModified();
		// While setpv(1) holds, the rollback thread must not write the config, so its modification
		// time stays the same for 500 ms; after setpv(0) the thread finishes and writes it.
		server.setpv(1);
		Thread rollback = new Thread(() -> {
			try {
				CenterSecurity.rollbackKey("node2");
			} catch (Exception e) {
			}
		});
		rollback.start();
		Thread.sleep(500);
		assertEquals(written, Home.CONFIG.lastModified());
		server.setpv(0);
		rollback.join();
		assertNotEquals(written, Home.CONFIG.lastModified());
	}

	/**
	 * The timeout catches a rollback that hangs on the missing entry.
	 */
	@Test(timeout = 10000)
	public void rollbackKeyKeepsAConfigWithoutAnOldKeyEntry() throws Exception {
		Properties conf = Home.config();
		conf.remove(Home.title("node2", "oldkey"));
		FileOutputStream out = new FileOutputStream(Home.CONFIG);
		conf.store(out, "");
		out.close();
		assertEquals(0, CenterSecurity.rollbackKey("node2"));
		assertEquals("node2", Home.config().getProperty(Home.title("node2", "id")));
	}

	@Test
	public void switchAPinAndACheckValueToAnotherNode() throws Exception {
		String pin = CenterSecurity.encryptPIN("123456", "node1");
		String mac = CenterSecurity.generateSha("record", "node1");
		String out = Home.twsecu("8\nnode1\nnode2\n" + pin + "\n9\nnode1\nnode2\nrecord\n" + mac
				+ "\n9\nnode1\nnode2\nrecorD\n" + mac + "\nq\n");
		// The third request's altered data fails validation under node1, so it prints an error and
		// no result, which leaves two results.
		List<String> results = Home.after("result: ", out);
		assertEquals("123456", CenterSecurity.decryptPIN(results.get(0), "node2"));
		assertEquals(CenterSecurity.generateSha("record", "node2"), results.get(1));
		assertEquals(2, results.size());
		assertTrue(out.contains("error while switch data"));
	}

	@Test
	public void encryptAndDecryptAFile() throws Exception {
		File src = new File(Home.HOME, "bill.txt");
		Files.write(src.toPath(), "a bill\n".getBytes());
		// Entry a encrypts bill.txt to bill.enc and entry b decrypts that to bill.out, both under
		// node1's keys.
		Home.twsecu("a\nnode1\n" + src + "\n" + Home.HOME + "/bill.enc\nb\nnode1\n" + Home.HOME + "/bill.enc\n" + Home.HOME
				+ "/bill.out\nq\n");
		byte[] encrypted = Files.readAllBytes(new File(Home.HOME, "bill.enc").toPath());
		assertFalse(Arrays.equals(Files.readAllBytes(src.toPath()), encrypted));
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(Home.HOME, "bill.out").toPath()));
	}

	@Test
	public void versionAndQuit() throws Exception {
		assertTrue(Home.twsecu("v\nq\n").contains("twsecu 1.2.1"));
	}
}
