/*
 * Runs an interactive console menu for the PIN encryption, MAC, key and file operations that
 * CenterSecurity and NodeSecurity provide. main first checks that the RMI server can be reached,
 * then loops forever: it prints the menu, reads one line and dispatches on it. Each action reads
 * its own inputs line by line from the same Scanner, calls one security method and prints the
 * result. Exceptions from those calls are caught inside each action and printed, so a failing
 * operation returns to the menu; only q or end of input ends the program.
 */
package com.cmcc.boss.security;

import java.util.Scanner;

public class twsecu {
	/**
	 * One Scanner serves the whole program because a Scanner reads ahead from System.in, and a
	 * second one over the same stream could swallow lines the first had buffered. At end of input
	 * nextLine throws NoSuchElementException, which no method here catches.
	 */
	private static Scanner in = new Scanner(System.in);

	public static void main(String[] args) {
		// The server reference is used only as a reachability check; the actions go through static
		// methods of CenterSecurity and NodeSecurity.
		SecurityServer server = CenterSecurity.getRMIServer();
		if (server == null) {
			System.out.println("can't connect to RMIServer, please contact your system manager. ");
			return;
		}
		while (true) {
			usage();
			String choice = in.nextLine();
			// Choices are matched exactly and case-sensitively, so " 1" or "A" match nothing and
			// the menu is simply shown again.
			if (choice.equals("1"))
				encrypt();
			else if (choice.equals("2"))
				decrypt();
			else if (choice.equals("3"))
				generateSHA();
			else if (choice.equals("4"))
				validateSHA();
			else if (choice.equals("5"))
				generateKey();
			else if (choice.equals("6"))
				rollbackKey();
			else if (choice.equals("7"))
				setKey();
			else if (choice.equals("8"))
				switchPIN();
			else if (choice.equals("9"))
				switchSHA();
			else if (choice.equals("a"))
				encryptFile();
			else if (choice.equals("b"))
				decryptFile();
			else if (choice.equals("v"))
				version();
			else if (choice.equals("q"))
				System.exit(0);
		}

	}

	/**
	 * Reads node id, source name and destination name in that order, each as one whole line, and
	 * leaves the file work to CenterSecurity.encryptFile; on failure the message is printed and
	 * finish. is still shown.
	 */
	private static void encryptFile() {
		System.out.println("encrypt file ...");
		System.out.println("please input node id: ");
		String nodeId = in.nextLine();
		System.out.println("please input source file name: ");
		String sourceFile = in.nextLine();
		System.out.println("please input dest file name: ");
		String destFile = in.nextLine();
		try {
			CenterSecurity.encryptFile(sourceFile, destFile, nodeId);
		} catch (Exception e) {
			System.out.println("error while encrypt data [" + e.getMessage() + "]");
		}
		System.out.println("finish.");

	}

	/**
	 * Takes the same three inputs in the same order as encryptFile and hands them to
	 * CenterSecurity.decryptFile.
	 */
	private static void decryptFile() {
		System.out.println("encrypt file ...");
		System.out.println("please input node id: ");
		String nodeId = in.nextLine();
		System.out.println("please input source file name: ");
		String sourceFile = in.nextLine();
		System.out.println("please input dest file name: ");
		String destFile = in.nextLine();
		try {
			CenterSecurity.decryptFile(sourceFile, destFile, nodeId);
		} catch (Exception e) {
			System.out.println("error while encrypt data [" + e.getMessage() + "]");
		}
		System.out.println("finish.");

	}

	private static void encrypt() {
		System.out.println("encrypt ...");
		System.out.println("please input node id: ");
		String nodeId = in.nextLine();
		System.out.println("please input string for encrypt: ");
		StringBuffer srcData = new StringBuffer();
		// Data may span several lines: lines are read until an empty one and joined with no
		// separator, so ab, cd and an empty line give abcd, while an empty first line sends the
		// empty string.
		String temp = in.nextLine();
		while (!temp.equals("")) {
			srcData.append(temp);
			temp = in.nextLine();
		}
		System.out.println("read = [" + srcData + "]");
		try {
			// If encryptPIN returns null, concat throws NullPointerException, which the catch
			// below reports like any other failure.
			System.out.println("result: ".concat(CenterSecurity.encryptPIN(srcData.toString(), nodeId)));
		} catch (Exception e) {
			System.out.println("error while encrypt data [" + e.getMessage() + "]");
		}
		System.out.println("finish.");
	}

	/**
	 * Mirrors encrypt, with the same multi-line reading, but passes the joined text to
	 * CenterSecurity.decryptPIN.
	 */
	private static void decrypt() {
		System.out.println("decrypt ...");
		System.out.println("please input node id: ");
		String nodeId = in.nextLine();
		System.out.println("please input string for decrypt: ");
		StringBuffer srcData = new StringBuffer();
		String temp = in.nextLine();
		while (!temp.equals("")) {
			srcData.append(temp);
			temp = in.nextLine();
		}
		System.out.println("read = [" + srcData + "]");
		try {
			System.out.println("result: ".concat(CenterSecurity.decryptPIN(srcData.toString(), nodeId)));
		} catch (Exception e) {
			System.out.println("error while decrypt data [" + e.getMessage() + "]");
		}
		System.out.println("finish.");
	}

	private static void generateSHA() {
		System.out.println("generate SHA ...");
		System.out.println("please input node id: ");
		String nodeid = in.nextLine();
		System.out.println("please input string for SHA: ");
		// Unlike the PIN actions, the data here is a single line, so it may be empty.
		String srcData = in.nextLine();
		try {
			System.out.println("result: ".concat(CenterSecurity.generateSha(srcData, nodeid)));
		} catch (Exception e) {
			System.out.println("error while decrypt data [" + e.getMessage() + "]");
		}
		System.out.println("finish.");
	}

	private static void validateSHA() {
		System.out.println("validate SHA ...");
		System.out.println("please input node id: ");
		String nodeid = in.nextLine();
		System.out.println("please input string for SHA: ");
		String srcData = in.nextLine();
		System.out.println("please input your MAC: ");
		String mac = in.nextLine();
		try {
			// The boolean verdict is turned into the text true or false before concatenation.
			System.out.println("result: ".concat(String.valueOf(CenterSecurity.isValidSha(srcData, mac, nodeid))));
		} catch (Exception e) {
			System.out.println("error while decrypt data [" + e.getMessage() + "]");
		}
		System.out.println("finish.");
	}

    private static void generateKey() {
	System.out.println("generate key ...");
	System.out.println("please input node id: ");
	String nodeid = in.nextLine();
	try {
	    // The returned string is printed in full, then a success line; this action prints no
	    // finish. line.
	    System.out.println("return String: ".concat(CenterSecurity.generateKey(nodeid)));
	    System.out.println("generate key success");
	} catch (Exception e) {
	    System.out.println("error while generating key [" + e.getMessage() + "]");
	}
    }

    private static void setKey() {
	System.out.println("set key ...");
	System.out.println("please input String from center: ");
	String src = in.nextLine();

	try {
	    // Only this action calls NodeSecurity rather than CenterSecurity; the line read is passed
	    // unchanged and whatever setKey returns is printed.
	    System.out.println(NodeSecurity.setKey(src));
	} catch (Exception e) {
	    System.out.println("error while set key [" + e.getMessage() + "]");
	}
	System.out.println("finish.");
    }

	/**
	 * Reads source node, target node, data and existing MAC in that order and prints the string
	 * CenterSecurity.switchSHA returns; on failure only a fixed message is printed, without the
	 * exception's text.
	 */
	private static void switchSHA() {
		System.out.println("switch SHA ...");
		System.out.println("please input node id (from): ");
		String nodeidFrom = in.nextLine();
		System.out.println("please input node id (to): ");
		String nodeidTo = in.nextLine();
		System.out.println("please input string for switch: ");
		String srcData = in.nextLine();
		System.out.println("please input old mac string: ");
		String macData = in.nextLine();
		try {
			System.out.println("result: ".concat(CenterSecurity.switchSHA(srcData, macData, nodeidFrom, nodeidTo)));
		} catch (Exception e) {
			System.out.println("error while switch data");
		}
		System.out.println("finish.");
	}

	/**
	 * Like switchSHA but with no MAC input, calling CenterSecurity.switchPIN with data, source
	 * node and target node.
	 */
	private static void switchPIN() {
		System.out.println("switch PIN ...");
		System.out.println("please input node id (from): ");
		String nodeidFrom = in.nextLine();
		System.out.println("please input node id (to): ");
		String nodeidTo = in.nextLine();
		System.out.println("please input string for switch: ");
		String srcData = in.nextLine();
		try {
			System.out.println("result: ".concat(CenterSecurity.switchPIN(srcData, nodeidFrom, nodeidTo)));
		} catch (Exception e) {
			System.out.println("error while encrypt data");
		}
		System.out.println("finish.");
	}

	private static void rollbackKey() {
		System.out.println("rollback Key ...");
		System.out.println("please input node id : ");
		String nodeid = in.nextLine();
		try {
			// String.valueOf turns whatever rollbackKey returns into text, so the result can be
			// concatenated whatever its type.
			System.out.println("result: ".concat(String.valueOf(CenterSecurity.rollbackKey(nodeid))));
		} catch (Exception e) {
			System.out.println("error while encrypt data");
		}
		System.out.println("finish.");
	}

	private static void version() {
		System.out.println("twsecu 1.2.1");
	}

	/**
	 * Entries must stay in step with the choices main tests: 1 to 9 for the key and data actions,
	 * a and b for files, v and q.
	 */
	private static void usage() {
		System.out.println("---------------------");
		System.out.println(" 1 ------ encrypt pin");
		System.out.println(" 2 ------ decrypt pin");
		System.out.println(" 3 ------ generate SHA");
		System.out.println(" 4 ------ validate SHA");
		System.out.println(" 5 ------ generate key");
		System.out.println(" 6 ------ rollback key");
		System.out.println(" 7 ------ set Key");
		System.out.println(" 8 ------ switch PIN");
		System.out.println(" 9 ------ switch SHA");
		System.out.println(" a ------ encrypt file");
		System.out.println(" b ------ decrypt file");
		System.out.println(" v ------ version");
		System.out.println(" q ------ exit");
		System.out.println("---------------------");
	}
}
