/*
 * Runs ConfigManager's password, start and stop commands in this JVM against one fresh install.
 * The tests run in name order because they share the server that test2 starts, test3 borrows and
 * test4 stops.
 */
package com.cmcc.boss.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigManagerTest {
	@BeforeClass
	public static void install() throws Exception {
		Home.setup(1);
	}

	private static String configManager(String input, String... args) throws Exception {
		return Home.run(input, () -> ConfigManager.main(args));
	}

	@Test
	public void test1PasswordIsStoredOnlyWhenConfirmed() throws Exception {
		// A mismatched confirmation and an empty password are both refused, and the stored
		// password stays empty until a confirmed one is written as its MD5 digest.
		assertTrue(configManager("\nsecret\nother\n", "password").contains("confirm password is diffirent"));
		assertTrue(configManager("\n\n\n", "password").contains("password can't be empty"));
		assertEquals("", Home.config().getProperty("startpassword"));
		assertTrue(configManager("\nsecret\nsecret\n", "password").contains("update password success"));
		assertEquals(Util.MD5Digest("secret"), Home.config().getProperty("startpassword"));
		assertTrue(configManager("", "restart").contains("update password"));
	}

	@Test
	public void test2StartAsksThePasswordAndStartsOnce() throws Exception {
		// Three wrong lines followed by the right password leave no server bound.
		configManager("a\nb\nc\nsecret\n", "start");
		assertNull(CenterSecurity.getRMIServer());
		configManager("secret\n", "start");
		assertNotNull(CenterSecurity.getRMIServer());
		assertTrue(Home.log("operate").contains("server start"));
		assertTrue(configManager("secret\n", "start").contains("server has been started"));
	}

	@Test
	public void test3LoggingEndsWhenTheServerNoLongerAnswers() throws Exception {
		SecurityServer server = CenterSecurity.getRMIServer();
		// A fresh server object is bound under the name and then unexported, so lookup succeeds
		// but calls on it fail; the finally block puts the real server back for test4.
		SecurityServerImpl gone = new SecurityServerImpl();
		Naming.rebind("//localhost:1181/ConfigRMIServer", gone);
		UnicastRemoteObject.unexportObject(gone, true);
		try {
			assertTrue(Home.run("", () -> Util.writeOperateLog("no answer")).contains("write operate log err."));
		} finally {
			Naming.rebind("//localhost:1181/ConfigRMIServer", server);
		}
	}

	@Test
	public void test4StopUnbindsTheServer() throws Exception {
		configManager("secret\n", "stop");
		assertNull(CenterSecurity.getRMIServer());
		assertTrue(configManager("secret\n", "stop").contains("server not started"));
		// With no server bound, the menu reports that it cannot connect.
		assertTrue(Home.twsecu("").contains("can't connect to RMIServer"));
	}
}
