/*
 * Serves key material over RMI from a properties config file under the TWSECU_HOME directory: the
 * decrypted private key, its own and the root certificate, and per-node certificates with a
 * newkey/oldkey pair, kept in a table keyed by node id. Every getter first compares the file's
 * modification time with the one recorded at load and reloads through initiate when they differ.
 * getGenerateKey makes a transfer key for a node, records it through refreshWait, and returns it
 * with its SHA1 digest, RSA-encrypted under the node's certificate; getSetKey decrypts such a
 * value with the own private key and stores it for the center entry. Reads and writes of the
 * config file are serialized through the pv flag.
 */
package com.cmcc.boss.security;

import com.trustwork.crypto.Digest;
import com.trustwork.crypto.digests.SHA1Digest;
import com.trustwork.crypto.engines.IDEAEngine;
import com.trustwork.crypto.modes.CBCBlockCipher;
import com.trustwork.crypto.paddings.PaddedBufferedBlockCipher;
import com.trustwork.crypto.params.KeyParameter;
import com.trustwork.jce.provider.TrustWorkProvider;
import com.trustwork.openssl.PEMReader;
import com.trustwork.util.encoders.Base64;
import com.trustwork.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import javax.crypto.Cipher;

public class SecurityServerImpl extends UnicastRemoteObject implements SecurityServer {
	private static final long serialVersionUID = 708956153633218763L;
	/**
	 * Node id matched case-insensitively; lookups with it take whatever element the table's
	 * enumeration yields first, not a keyed entry.
	 */
	private String		center			= "center";
	private String		TWHOME			= "TWSECU_HOME";
	/**
	 * Key returned by the previous getGenerateKey call, mixed into the next key seed.
	 */
	private String		LastGenerateKey	= "01234567890abcdef";
	/**
	 * 0 while the config file is free, 1 while a caller reads or writes it.
	 */
	private AtomicInteger	pv				= new AtomicInteger(0);
	/**
	 * True only during the first initiate call, so ProcessOldKey threads are started from initiate
	 * only at startup, not on later reloads.
	 */
	private boolean		first			= true;
	private String		privatekey;
	private String		selfcert;
	private String		rootcert;
	private String		mainkey;
	private String		logfilepath;
	/**
	 * Maps node id to OtherCert; stays null when the config has no certcnt entry.
	 */
	private Hashtable	othercertHt;
	/**
	 * Modification time of the config file at the last load, compared by ifRefresh.
	 */
	private long		configDate;
	/**
	 * System.getenv returns null for an unset variable, so construction fails with a
	 * NullPointerException when TWSECU_HOME is not set.
	 */
	private String		configFile		= System.getenv(TWHOME).concat("/config/security.conf");

	public SecurityServerImpl() throws RemoteException {
		System.out.println("config file.." + configFile);
		initiate();
	}

	/**
	 * Clears the cached values first so nothing from a previous load survives, then reloads
	 * everything; any read or format error ends the JVM through System.exit, including when
	 * reached from ifRefresh at runtime.
	 */
	public void initiate() throws RemoteException {
		privatekey = null;
		selfcert = null;
		rootcert = null;
		mainkey = null;
		othercertHt = null;
		Properties prop = new Properties();
		FileInputStream in = null;
		try {
			// Polls every 5 ms for the flag to be free; setpv(1) then claims it atomically.
			while (getpv() != 0)
				Thread.sleep(5);
			setpv(1);
			in = new FileInputStream(configFile);
			prop.load(in);
			in.close();
			setpv(0);
			// Opening a FileOutputStream truncates the file, so a reader can see an empty file
			// while refreshWait or rollbackkey is rewriting it; this loop rereads every 100 ms
			// until the length is nonzero.
			File file = new File(configFile);
			configDate = file.lastModified();
			long fileLength = file.length();
			while (fileLength == 0) {
				Thread.sleep(100);
				in = new FileInputStream(configFile);
				prop.load(in);
				in.close();
				file = new File(configFile);
				fileLength = file.length();
				configDate = file.lastModified();
			}
		} catch (FileNotFoundException fne) {
			System.out.println("config file not existed ");
			System.exit(-1);
		} catch (Exception e) {
			System.out.println("operate failed ");
			System.exit(-1);
		}
		// check the file
		System.out.println("checking config file ...");
		if (!isValidFile(prop)) System.exit(-1);
		// ok, let's go !
		String halfBottom = prop.getProperty("mainkey");
		setmainkey(halfBottom);
		try {
			// mainkey must make decryptPIN's key 16 characters long; a wrong length or failed
			// decryption yields a null private key rather than an exception.
			setprivatekey(decryptPIN(prop.getProperty("privatekey"), halfBottom));
		} catch (Exception e) {
			System.out.println("get privatekey error, please check your config file");
			System.exit(-1);
		}
		setselfcert(prop.getProperty("selfcert"));
		setrootcert(prop.getProperty("rootcert"));
		setlogfilepath(prop.getProperty("logfilepath"));

		if (prop.getProperty("certcnt") != null) {
			othercertHt = new Hashtable();
			int certcnt = 0;
			try {
				certcnt = Integer.parseInt(prop.getProperty("certcnt"));
			} catch (NumberFormatException nfe) {
				System.out.println("cert count error, please check your config file ");
				System.exit(-1);
			}
			// Entries carry a two-digit prefix: i = 3 gives "03", so the keys read are "03id",
			// "03cert", "03newkey", "03oldkey" and "03validkeytime"; i = 12 stays "12".
			for (int i = 1; i <= certcnt; i++) {
				String numStr = String.valueOf(i);
				if (i < 10) numStr = "0".concat(numStr);
				OtherCert othercert = new OtherCert();
				othercert.setnum(numStr);
				if (prop.getProperty(numStr.concat("id")) == null) {
					System.out.println("cert " + numStr + " miss, please check your config file");
					System.exit(-1);
				}
				long validtime = 0;
				try {
					// A missing validkeytime makes parseLong receive null, which also throws
					// NumberFormatException and exits.
					validtime = Long.parseLong(prop.getProperty(numStr.concat("validkeytime")));
				} catch (NumberFormatException nfe2) {
					System.out.println("invalid time " + numStr + " format error, please check your config file");
					System.exit(-1);
				}
				othercert.setnodeid(prop.getProperty(numStr.concat("id")));
				othercert.setcert(prop.getProperty(numStr.concat("cert")));
				// Missing key entries become "" so later equals calls never see null.
				String newkey = noNull(prop.getProperty(numStr.concat("newkey")));
				String oldkey = noNull(prop.getProperty(numStr.concat("oldkey")));
				othercert.setnewkey(newkey);
				othercert.setoldkey(oldkey);
				othercert.setvalidtime(validtime);
				// Both keys set on the first load means a rotation is pending, so ProcessOldKey is
				// started with that node's oldkey entry name and valid time.
				if (!newkey.equals("") && !oldkey.equals("") && first) {
					ProcessOldKey process = new ProcessOldKey(prop,
							numStr.concat("oldkey"), validtime, configFile);
					Thread thread = new Thread(process);
					thread.start();
				}

				// A duplicate id replaces the earlier entry in the table.
				othercertHt.put(prop.getProperty(numStr.concat("id")), othercert);
			}
		}
		first = false;
	}

	public String getprivatekey() throws RemoteException {
		ifRefresh();
		return privatekey;
	}

	public String getselfcert() throws RemoteException {
		ifRefresh();
		return selfcert;
	}

	public String getrootcert() throws RemoteException {
		ifRefresh();
		return rootcert;
	}

	public String getmainkey() throws RemoteException {
		ifRefresh();
		return mainkey;
	}

	/**
	 * An id not in the table gives null from get, and the call ends in a NullPointerException; the
	 * same holds for the three key and time getters below.
	 */
	public String getcert(String nodeid) throws RemoteException {
		ifRefresh();
		OtherCert othercert = null;
		if (nodeid.equalsIgnoreCase(center)) {
			Enumeration e = othercertHt.elements();
			othercert = (OtherCert) e.nextElement();
		} else
			othercert = (OtherCert) othercertHt.get(nodeid);
		return othercert.getcert();
	}

	public String getnewkey(String nodeid) throws RemoteException {
		ifRefresh();
		OtherCert othercert = null;
		if (nodeid.equalsIgnoreCase(center)) {
			Enumeration e = othercertHt.elements();
			othercert = (OtherCert) e.nextElement();
		} else
			othercert = (OtherCert) othercertHt.get(nodeid);
		return othercert.getnewkey();
	}

	public String getoldkey(String nodeid) throws RemoteException {
		ifRefresh();
		OtherCert othercert = null;
		if (nodeid.equalsIgnoreCase(center)) {
			Enumeration e = othercertHt.elements();
			othercert = (OtherCert) e.nextElement();
		} else
			othercert = (OtherCert) othercertHt.get(nodeid);
		return othercert.getoldkey();
	}

	public long getvalidtime(String nodeid) throws RemoteException {
		ifRefresh();
		OtherCert othercert = null;
		if (nodeid.equalsIgnoreCase(center)) {
			Enumeration e = othercertHt.elements();
			othercert = (OtherCert) e.nextElement();
		} else
			othercert = (OtherCert) othercertHt.get(nodeid);
		return othercert.getvalidtime();
	}

	public String getlogfilepath() throws RemoteException {
		ifRefresh();
		return logfilepath;
	}

	/**
	 * Rotates a node's keys: the current newkey becomes oldkey and the argument becomes newkey,
	 * e.g. newkey "A" and argument "B" leave oldkey "A" and newkey "B". The file is written before
	 * memory, so a failed write throws RemoteException and leaves the table unchanged.
	 */
	public synchronized void refreshWait(String newkey, String nodeid, boolean refresh) throws RemoteException {
		OtherCert othercert = null;
		if (nodeid.equalsIgnoreCase(center)) {
			Enumeration e = othercertHt.elements();
			othercert = (OtherCert) e.nextElement();
		} else
			othercert = (OtherCert) othercertHt.get(nodeid);
		// Replaces "center" with the entry's real id so the table put and the log use the stored
		// key.
		nodeid = othercert.getnodeid();
		Properties prop = new Properties();
		try {
			while (getpv() != 0)
				Thread.sleep(5);
			setpv(1);
			FileInputStream in = new FileInputStream(configFile);
			prop.load(in);
			in.close();
			setpv(0);
		} catch (FileNotFoundException fne) {
			System.out.println("config file not existed ");
			System.exit(-1);
		} catch (Exception e) {
			System.out.println("operate failed");
			System.exit(-1);
		}
		String numStr = othercert.getnum();
		String newKeyTitle = numStr.concat("newkey");
		String oldKeyTitle = numStr.concat("oldkey");
		prop.setProperty(oldKeyTitle, othercert.getnewkey());
		prop.setProperty(newKeyTitle, newkey);
		FileOutputStream out = null;
		try {
			while (getpv() != 0)
				Thread.sleep(5);
			setpv(1);
			out = new FileOutputStream(configFile);
			// Writing changes the file's modification time, so the next getter reloads through
			// initiate; because first is false by then, that reload starts no thread, hence the
			// one started below.
			prop.store(out, "");
			out.flush();
			out.close();
			setpv(0);
			if (CenterSecurity.getRMIServer() != null) Util.writeOperateLog("set validtime for " + nodeid + " success");
		} catch (Exception e) {
			System.out.println("error writing config file ");
			try {
				if (out != null) out.close();
			} catch (Exception ce) {
			}
			setpv(0);
			throw new RemoteException("error writing config file", e);
		}

		othercert.setoldkey(othercert.getnewkey());
		othercert.setnewkey(noNull(newkey));
		othercertHt.put(nodeid, othercert);
		// refresh is false when the node had no previous key, so no oldkey needs expiring.
		if (refresh) {
			ProcessOldKey process = new ProcessOldKey(prop, oldKeyTitle, othercert.getvalidtime(), configFile);
			Thread thread = new Thread(process);
			thread.start();
		}
	}

	public int getpv() throws RemoteException {
		return pv.get();
	}

	// setting 1 takes the flag: it waits until the flag is 0, so only one caller at a time reads or writes the config file
	public void setpv(int pv) {
		// Setting 0 stores 0 without waiting or checking who holds the flag; setting 1 parks
		// 5,000,000 ns (5 ms) between compare-and-set attempts.
		while (pv == 1 && !this.pv.compareAndSet(0, 1))
			LockSupport.parkNanos(5000000L);
		this.pv.set(pv);
	}

	/**
	 * Returns the hex RSA ciphertext of a 32-character key followed by its 40-character SHA1
	 * digest, 72 characters of plaintext in all, or null on a null id or unexpected lengths. Node
	 * data is read through the server from CenterSecurity.getRMIServer(), which must be non-null
	 * here.
	 */
	public String getGenerateKey(String recvnodeid) throws RemoteException {
		SecurityServer server = CenterSecurity.getRMIServer();
		Security.addProvider(new TrustWorkProvider());
		boolean refresh = true;
		String transfersKey = null;
		long currentSystemTime = System.currentTimeMillis();
		String keySeed = null;
		if (recvnodeid == null) {
			Util.writeErrLog(9, "generateKey " + recvnodeid);
			return null;
		}
		// unpredictable part of the seed for a new transfer key
		byte[] seedBytes = new byte[16];
		new SecureRandom().nextBytes(seedBytes);
		// Seed is node id, current millis, the previous key and 32 hex characters from 16 random
		// bytes.
		keySeed = recvnodeid + currentSystemTime + LastGenerateKey + new String(Hex.encode(seedBytes));
		// check oldkey , newkey;
		String oldkey = server.getoldkey(recvnodeid);
		String newKey = server.getnewkey(recvnodeid);
		// if oldkey not null ,use newkey only
		if (!oldkey.equals("")) {
			transfersKey = server.getnewkey(recvnodeid);
		} else // otherwise ,get a new transfersKey
		{
			transfersKey = Util.MD5Digest(keySeed);
		}

		// save the new key,if oldkey is null and newKey is not null
		if (oldkey.equals("") & !newKey.equals("")) {
			server.refreshWait(transfersKey, recvnodeid, refresh);
		}
		// save the new key,if oldkey is null and newKey is null
		if (oldkey.equals("") & newKey.equals("")) {
			refresh = false;
			server.refreshWait(transfersKey, recvnodeid, refresh);
		}

		// MD5Digest output is expected to be 32 characters; this is checked only after the key has
		// been stored.
		if (transfersKey.length() != 32) {
			Util.writeErrLog(11, "generateKey transfersKey");
			return null;
		}
		String sha1Digest = SHA1Digest(transfersKey);
		if (sha1Digest.length() != 40) {
			Util.writeErrLog(11, "generateKey transfersKey");
			return null;
		}
		String cert_pem = server.getcert(recvnodeid);
		// The config keeps only the certificate body, so the PEM armour is added here for
		// PEMReader.
		cert_pem = "-----BEGIN CERTIFICATE-----\n" + cert_pem + "\n-----END CERTIFICATE-----";

		String pPem = null;
		try {
			// On an encryption failure the trace is printed and null is returned, while
			// LastGenerateKey is still updated below.
			pPem = EncryptWithCert(transfersKey + sha1Digest, cert_pem);
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (LastGenerateKey) {
			LastGenerateKey = transfersKey;
		}
		return pPem;
	}

	/**
	 * Returns 0 when the key is stored for the center entry, -1 when decryption, the digest or the
	 * length check fails, and -2 when the center entry already has an oldkey, in which case
	 * nothing changes.
	 */
	public int getSetKey(String enckey) throws RemoteException {
		boolean refresh = true;
		Security.addProvider(new TrustWorkProvider());
		SecurityServer server = CenterSecurity.getRMIServer();
		String privatekey = server.getprivatekey();
		// The stored private key is Base64 PKCS#8 DER, decoded here for the RSA KeyFactory.
		byte[] prvkbyte = Base64.decode(privatekey);
		PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(prvkbyte);
		byte[] out = null;
		try {
			KeyFactory fact = KeyFactory.getInstance("RSA", "TW");
			PrivateKey privKey = fact.generatePrivate(priPKCS8);
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "TW");
			if (c == null) {
				return -1;
			}
			c.init(Cipher.DECRYPT_MODE, privKey);
			out = c.doFinal(Hex.decode(enckey.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (out == null) return -1;
		String keyanddig = new String(out);
		int len = keyanddig.length();
		// the decrypted text is the key followed by its 40-char SHA1 digest
		if (len < 40) return -1;
		// For 72 decrypted characters, the first 32 are the key and the last 40 the digest
		// compared below.
		String newKey = keyanddig.substring(0, len - 40);
		String newDigest = keyanddig.substring(len - 40);
		String sha1Digest = SHA1Digest(newKey);
		if (!sha1Digest.equals(newDigest)) {
			Util.writeErrLog(11, "setKey compare Digest");
			System.out.println("error22!");
			return -1;
		}
		if (newKey.length() != 32) return -1;

		String oldkey = server.getoldkey(center);
		String storedNewKey = server.getnewkey(center);
		// Same three cases as getGenerateKey, but a pending rotation is refused instead of reused.
		if (!oldkey.equals("")) {
			return -2;
		} else if (oldkey.equals("") & !storedNewKey.equals("")) {
			server.refreshWait(newKey, center, refresh);
		} else if (oldkey.equals("") & storedNewKey.equals("")) {
			refresh = false;
			server.refreshWait(newKey, center, refresh);
		}
		return 0;
	}

	/**
	 * Undoes a rotation in the file: oldkey "A" with newkey "B" becomes oldkey "" with newkey "A";
	 * with an empty oldkey the file is rewritten unchanged. Returns 0 or -1, and reloads memory
	 * through initiate on the server instead of editing the table.
	 */
	public int rollbackkey(String nodeid) throws RemoteException {
		OtherCert othercert = null;
		if (nodeid.equalsIgnoreCase(center)) {
			Enumeration e = othercertHt.elements();
			othercert = (OtherCert) e.nextElement();
		} else
			othercert = (OtherCert) othercertHt.get(nodeid);
		nodeid = othercert.getnodeid();
		Properties prop = new Properties();
		try {
			// Claims the flag directly; setpv(1) waits until it is free.
			setpv(1);
			FileInputStream in = new FileInputStream(configFile);
			prop.load(in);
			in.close();
		} catch (FileNotFoundException fne) {
			setpv(0);
			System.out.println("rollbackkey: config file not existed ");
			return -1;
		} catch (Exception e) {
			setpv(0);
			System.out.println("rollbackkey: operate failed");
			return -1;
		}
		String numStr = othercert.getnum();
		String newKeyTitle = numStr.concat("newkey");
		String oldKeyTitle = numStr.concat("oldkey");
		try {
			SecurityServer server = CenterSecurity.getRMIServer();
			// The output stream is opened only after the file has been read, because opening it
			// truncates the file.
			FileOutputStream out = new FileOutputStream(configFile);
			String oldkey = noNull(prop.getProperty(oldKeyTitle));
			if (!oldkey.equals("")) {
				prop.setProperty(oldKeyTitle, "");
				prop.setProperty(newKeyTitle, oldkey);
			}
			prop.store(out, "");
			out.flush();
			out.close();
			setpv(0);
			if (server != null) {
				Util.writeOperateLog("rollbackkey for key " + newKeyTitle + " finished!");
				server.initiate();
			}
		} catch (Exception e) {
			setpv(0);
			Util.writeOperateLog("rollbackkey: write config file error");
			return -1;
		}
		return 0;
	}

	private void setprivatekey(String privatekey) {
		this.privatekey = privatekey;
	}

	private void setselfcert(String selfcert) {
		this.selfcert = selfcert;
	}

	private void setrootcert(String rootcert) {
		this.rootcert = rootcert;
	}

	private void setmainkey(String mainkey) {
		this.mainkey = mainkey;
	}

	private void setlogfilepath(String logfilepath) {
		this.logfilepath = logfilepath;
	}

	/**
	 * Reads the certificate from PEM and encrypts with its public key in a single RSA PKCS#1 v1.5
	 * block, so the input must be at least 11 bytes shorter than the modulus; the ciphertext is
	 * hex-encoded.
	 */
	private String EncryptWithCert(String keystr, String cert_pem) throws Exception {
		StringReader sRd = new StringReader(cert_pem);
		PEMReader pemRd = new PEMReader(sRd, null);
		X509Certificate x509 = (X509Certificate) pemRd.readObject();
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "TW");
		if (c == null) return null;
		c.init(Cipher.ENCRYPT_MODE, x509);
		byte[] out = c.doFinal(keystr.getBytes());
		return new String(Hex.encode(out));
	}

	/**
	 * SHA1 gives 20 bytes, which hex-encode to the 40 characters checked by callers; the source
	 * string is encoded with the platform default charset.
	 */
	private String SHA1Digest(String src) {
		Digest digest = new SHA1Digest();
		byte[] resBuf = new byte[digest.getDigestSize()];
		byte[] bytes = src.getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);
		return new String(Hex.encode(resBuf));
	}

	/*
	 * decrypt the pin by specified key
	 */
	private String decryptPIN(String encpin, String halfBottom) throws Exception {
		// The key must be 16 characters, so the mainkey part must be 8; a null mainkey makes a
		// 12-character key and the method returns null.
		String key = "Truework" + halfBottom;
		String result = null;
		if (encpin == null) return null;
		if (key.length() != 16) return null;
		// convert the encoded pin to byte[]
		byte[] encpinfs = Base64.decode(encpin);
		// Hex-decoding the 32-character MD5 string gives 16 raw bytes, the 128-bit key IDEA needs.
		byte[] IdeaKey = Util.MD5Digest(key).getBytes();
		IdeaKey = Hex.decode(IdeaKey);
		ByteArrayOutputStream rst = new ByteArrayOutputStream();
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new IDEAEngine()));
		cipher.init(false, new KeyParameter(IdeaKey));

		// The buffer is sized for the whole input; doFinal reuses it from offset 0 after the first
		// part has been copied out.
		byte[] bsDecrypted = new byte[cipher.getOutputSize(encpinfs.length)];
		try {
			int outL = cipher.processBytes(encpinfs, 0, encpinfs.length, bsDecrypted, 0);
			if (outL > 0) {
				rst.write(bsDecrypted, 0, outL);
			}
			outL = cipher.doFinal(bsDecrypted, 0);
			if (outL > 0) {
				rst.write(bsDecrypted, 0, outL);
			}
			byte rstbyte[] = rst.toByteArray();
			rst.close();
			rst = null;
			result = new String(rstbyte);
		} catch (Exception e) {
			e.printStackTrace();
			if (rst != null) {
				rst.close();
			}
			return result;
		}
		return result;
	}

	private String noNull(String s) {
		if (s == null) s = "";
		return s;
	}

	private void ifRefresh() throws RemoteException {
		if ((new File(configFile)).lastModified() != configDate) initiate();
	}

	/**
	 * Requires flag equal to "TWCF" and a logfilepath naming an existing directory. rootcert,
	 * selfcert and mainkey are rejected only when present but empty; an empty privatekey only
	 * prints a warning.
	 */
	private boolean isValidFile(Properties prop) {
		if (prop.getProperty("flag") == null) {
			System.out.println("miss file header, please check your config file ");
			return false;
		}
		if (prop.getProperty("logfilepath") == null) {
			System.out.println("miss log path, please check your config file ");
			return false;
		}
		if (!prop.getProperty("flag").equals("TWCF")) {
			System.out.println("file header format error, please check your config file ");
			return false;
		}
		if (prop.getProperty("rootcert") != null && prop.getProperty("rootcert").length() == 0) {
			System.out.println("root cert is empty, please check your config file");
			return false;
		}
		if (prop.getProperty("privatekey") != null && prop.getProperty("privatekey").length() == 0)
			System.out.println("private key is empty, please check your config file");

		if (prop.getProperty("selfcert") != null && prop.getProperty("selfcert").length() == 0) {
			System.out.println("your cert is empty, please check your config file ");
			return false;
		}
		if (prop.getProperty("mainkey") != null && prop.getProperty("mainkey").length() == 0) {
			System.out.println("key for private key is empty, please check your config file");
			return false;
		}
		if (prop.getProperty("logfilepath") != null) {
			File file = new File(prop.getProperty("logfilepath"));
			if (!file.isDirectory()) {
				System.out.println("log path is not a valid path");
				return false;
			}
		}

		return true;
	}
}
