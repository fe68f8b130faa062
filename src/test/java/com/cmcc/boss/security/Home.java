package com.cmcc.boss.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.trustwork.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the TWSECU_HOME that Surefire sets, installed from the test packet
 * (node1's key, root-signed certificates of node1 and node2), and the programs' input and output.
 */
class Home {
	/**
	 * This is null when TWSECU_HOME is unset. The files below are then resolved against the
	 * working directory.
	 */
	static final String HOME = System.getenv("TWSECU_HOME");
	static final File CONFIG = new File(HOME, "config/security.conf");
	static final File LOGS = new File(HOME, "logs");

	interface Program {
		void run() throws Exception;
	}

	/** A fresh config from the test packet with its first certcnt certificates; returns what setup printed. */
	static String setup(int certcnt) throws Exception {
		CONFIG.getParentFile().mkdirs();
		LOGS.mkdirs();
		// The config is deleted so that install writes it afresh.
		CONFIG.delete();
		Properties packet = packet();
		// certcnt limits how many node entries are installed and how many title searches.
		packet.setProperty("certcnt", String.valueOf(certcnt));
		return install(packet);
	}

	static Properties packet() throws Exception {
		Properties packet = new Properties();
		packet.load(Home.class.getResourceAsStream("/node1.packet"));
		return packet;
	}

	static String install(Properties packet) throws Exception {
		File file = new File(HOME, "packet");
		FileOutputStream out = new FileOutputStream(file);
		packet.store(out, "");
		out.close();
		// Answers in prompt order. "abcd1234" becomes the mainkey, as TWInstallTest checks.
		return run(file + "\nnode1pass\nabcd1234\n" + LOGS + "\n", () -> TWInstall.main(new String[] { "setup" }));
	}

	static Properties config() throws Exception {
		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(CONFIG);
		prop.load(in);
		in.close();
		return prop;
	}

	/** The config key of a node's entry, such as "01validkeytime". */
	static String title(String nodeid, String name) throws Exception {
		// Entries are keyed "0" plus the node's index, e.g. node 2's id is "02id". The result is
		// null when no entry among the first certcnt has this id.
		Properties prop = config();
		for (int i = 1; i <= Integer.parseInt(prop.getProperty("certcnt")); i++)
			if (nodeid.equals(prop.getProperty("0" + i + "id")))
				return "0" + i + name;
		return null;
	}

	static String log(String prefix) throws Exception {
		StringBuilder text = new StringBuilder();
		// listFiles gives null if LOGS is missing, and setup creates it. Matching files are
		// concatenated in listing order.
		for (File file : LOGS.listFiles())
			if (file.getName().startsWith(prefix))
				text.append(new String(Files.readAllBytes(file.toPath())));
		return text.toString();
	}

	static String start() throws Exception {
		return run("", () -> ConfigManager.startServer());
	}

	/** Runs a program in this JVM with input as its standard input, handed over one line per read. */
	static String run(String input, Program program) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new Lines(input.getBytes()));
		System.setOut(new PrintStream(buf, true));
		try {
			program.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}

	/** Runs the twsecu menu as a user does, in its own JVM, and checks that it ends cleanly. */
	static String twsecu(String input) throws Exception {
		return alone(input, "twsecu");
	}

	/** Runs a program in its own JVM with input as all of its standard input, and checks that it ends cleanly within 20 seconds. */
	static String alone(String input, String... program) throws Exception {
		// The child uses the same java and classpath as the tests. It inherits TWSECU_HOME from
		// the environment.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.cmcc.boss.security." + program[0]));
		command.addAll(List.of(program).subList(1, program.length));
		File output = new File(HOME, "output");
		// Output goes to a file, replaced on each run, so the child never blocks on a full pipe.
		// Standard error is merged into it.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		p.getOutputStream().write(input.getBytes());
		// Closing stdin gives the program end of input after the last line.
		p.getOutputStream().close();
		if (!p.waitFor(20, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail(program[0] + " did not end");
		}
		String out = new String(Files.readAllBytes(output.toPath()));
		// The output is the message, so a nonzero exit shows what was printed.
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	/** SHA-1 as hex, as the check values are made. */
	static String sha1(String data) throws Exception {
		// getBytes uses the default charset, which is the same for the ASCII data used here.
		return new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(data.getBytes())));
	}

	/** Every text that follows prefix at the start of a line, in order. */
	static List<String> after(String prefix, String out) {
		List<String> found = new ArrayList<String>();
		Matcher m = Pattern.compile("(?m)^" + Pattern.quote(prefix) + "(.*)$").matcher(out);
		while (m.find())
			found.add(m.group(1));
		return found;
	}

	private static class Lines extends InputStream {
		private final byte[] data;
		private int pos;

		Lines(byte[] data) {
			this.data = data;
		}

		public int read() {
			// The mask keeps bytes from 128 upward positive, so they are not mistaken for the -1
			// of end of stream.
			return pos < data.length ? data[pos++] & 0xff : -1;
		}

		public int read(byte[] b, int off, int len) {
			if (len == 0)
				return 0;
			if (pos >= data.length)
				return -1;
			int n = 0;
			// The loop stops once a '\n' has been copied, so a buffering reader gets at most one
			// line per fill and a later reader on System.in still finds the rest. For example,
			// "ab\ncd\n" gives "ab\n" and then "cd\n". The n == 0 test also avoids reading
			// data[-1] on the first byte.
			while (n < len && pos < data.length && (n == 0 || data[pos - 1] != '\n'))
				b[off + n++] = data[pos++];
			return n;
		}
	}
}
