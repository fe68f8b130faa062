/*
 * Starts one server whose certificate list holds only node1, so it serves as both center and node.
 * Checks that the node side and the center side accept each other's PIN ciphertext, check values
 * and files.
 */
package com.cmcc.boss.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** One server as center and node: its certificate list holds node1's own certificate. */
public class NodeTest {
	private static String hex;

	@BeforeClass
	public static void start() throws Exception {
		Home.setup(1);
		Home.start();
		hex = CenterSecurity.generateKey("node1");
	}

	@Test
	public void setKeyTakesTheCentersKeyOnce() throws Exception {
		// Flipping the first hex digit between 0 and 1 damages the key.
		String damaged = (hex.charAt(0) == '0' ? "1" : "0") + hex.substring(1);
		String out = Home.twsecu("7\n" + damaged + "\n7\n" + hex + "\n7\n" + hex + "\nq\n");
		// Only the lines that are whole integers are kept: the damaged key gives -1, the good one
		// 0, and setting the same key again -2.
		assertEquals(Arrays.asList("-1", "0", "-2"), out.lines().filter(s -> s.matches("-?\\d+")).toList());
	}

	@Test
	public void nodeSecurityAgreesWithTheCenter() throws Exception {
		assertEquals("123456", NodeSecurity.decryptPIN(CenterSecurity.encryptPIN("123456", "node1")));
		assertEquals("654321", CenterSecurity.decryptPIN(NodeSecurity.encryptPIN("654321"), "node1"));
		String mac = NodeSecurity.generateSha("record");
		assertTrue(CenterSecurity.isValidSha("record", mac, "node1"));
		assertFalse(NodeSecurity.isValidSha("recorD", mac));
		File src = new File(Home.HOME, "bill.txt");
		Files.write(src.toPath(), "a bill\n".getBytes());
		NodeSecurity.encryptFile(src.toString(), Home.HOME + "/bill.enc", "center");
		CenterSecurity.decryptFile(Home.HOME + "/bill.enc", Home.HOME + "/bill.out", "node1");
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(Home.HOME, "bill.out").toPath()));
	}
}
