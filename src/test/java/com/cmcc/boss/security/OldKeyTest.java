/*
 * Starts the server from a config that holds fixed new and old keys for node1. Checks that data
 * under the old key is accepted until its 5-second valid time ends, and refused after that.
 */
package com.cmcc.boss.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** node1 starts with a new key and an old key that stays valid for 5 seconds. */
public class OldKeyTest {
	// "123456" encrypted under the old key; the new key's padding check refuses it
	private static final String PIN = "7Pax4f2iCUY=";

	@BeforeClass
	public static void start() throws Exception {
		Home.setup(1);
		Properties conf = Home.config();
		conf.setProperty("01oldkey", "00112233445566778899aabbccddeeff");
		conf.setProperty("01newkey", "ffeeddccbbaa99887766554433221100");
		conf.setProperty("01validkeytime", "5");
		FileOutputStream out = new FileOutputStream(Home.CONFIG);
		conf.store(out, "");
		out.close();
		Home.start();
	}

	@Test
	public void aPinAndACheckValueUnderTheOldKeyHoldUntilItsValidTimeEnds() throws Exception {
		// The center's check value: hex SHA-1 of the data followed by the old key.
		String mac = Home.sha1("record00112233445566778899aabbccddeeff");
		assertEquals("123456", CenterSecurity.decryptPIN(PIN, "node1"));
		assertTrue(CenterSecurity.isValidSha("record", mac, "node1"));
		// After 6 seconds the old key is cleared, leaving no fallback for either the PIN or the
		// check value.
		Thread.sleep(6000);
		assertFalse(CenterSecurity.isValidSha("record", mac, "node1"));
		assertEquals("", CenterSecurity.getRMIServer().getoldkey("node1"));
		try {
			CenterSecurity.decryptPIN(PIN, "node1");
			fail("the old key was cleared");
		} catch (Exception expected) {
		}
	}
}
