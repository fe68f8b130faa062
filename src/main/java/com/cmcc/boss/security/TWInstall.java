/*
 * Installs and maintains a properties-based security configuration from the console. On "setup" it
 * loads a packet properties file and has checkPacketFile validate it and confirm the private-key
 * password. It then merges the packet into the config file at configFile: it prompts for a main
 * key and log path if missing, re-encrypts the private key under a key derived from the main key,
 * and keeps only peer certificates signed by the root certificate. "ua" and "us" rewrite the
 * validkeytime of every peer or of one node. After any successful operation main calls initiate on
 * the RMI security server, if one is returned.
 */
package com.cmcc.boss.security;

import com.trustwork.crypto.engines.IDEAEngine;
import com.trustwork.crypto.modes.CBCBlockCipher;
import com.trustwork.crypto.paddings.PaddedBufferedBlockCipher;
import com.trustwork.crypto.params.KeyParameter;
import com.trustwork.jce.provider.TrustWorkProvider;
import com.trustwork.openssl.PEMReader;
import com.trustwork.openssl.PasswordFinder;
import com.trustwork.util.encoders.Base64;
import com.trustwork.util.encoders.Hex;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class TWInstall
{

   /**
    * Name of the environment variable holding the install directory that the config path is built
    * from.
    */
   private static String TWHOME = "TWSECU_HOME";
   /**
    * Evaluated when the class loads, so the variable must already be set; getenv returns null
    * otherwise and concat throws NullPointerException before main runs.
    */
   private static String configFile = System.getenv(TWHOME).concat("/config/security.conf");
   /**
    * Default validity in seconds given to peers that a packet adds for the first time; existing
    * peers keep their stored value.
    */
   private static long validTime = 300L;
   /**
    * Eight characters long, so joined with the 8-character main key it gives the 16 characters
    * that encryptPIN requires.
    */
   private static String halfTop = "Truework";

   /**
    * Supplies a fixed password to PEMReader so it can decrypt an encrypted PEM private key; the
    * array is kept by reference, not copied.
    */
   private static class Password implements PasswordFinder {

      char[] password;

      public char[] getPassword(){
         return password;
      }

      Password(char[] word){
         password = word;
      }
   }

   private static void usage()
   {
      System.out.println("setup ------ install packet file");
      System.out.println("ua    ------ update valid time of old key");
      System.out.println("us    ------ update valid time of old key by node id");

   }

   /**
    * Dispatches on the first argument. With no arguments it prints usage and exits with -1; an
    * unknown operation prints usage but returns normally. Only a return of 0 from the chosen
    * operation counts as success.
    */
   public static void main(String args[])
      throws Exception, IOException
   {
      if (args.length < 1) {
         usage();
         System.exit(-1);
      }
      String operate = args[0];

      if (operate.equals("setup")) {
         if (installPacket() == 0) {
            System.out.println("install success");
            // initiate is reached only after the config file has been written; a null server is
            // skipped without error.
            SecurityServer server = CenterSecurity.getRMIServer();
            if (server != null) {
               server.initiate();
            }

         }

      } else if (operate.equals("ua")) {
         if (updateAllValidTime() == 0) {
            System.out.println("update valid time success");
            SecurityServer server = CenterSecurity.getRMIServer();
            if (server != null) {
               server.initiate();
            }
         }
      } else if (operate.equals("us")) {
         if (updateValidTime() == 0) {
            System.out.println("update valid time success");
            SecurityServer server = CenterSecurity.getRMIServer();
            if (server != null) {
               server.initiate();
            }
         }
      } else {
         usage();
      }
   }

   /**
    * Returns 0 once the config is written, or -1 on failure; the private-key encryption step exits
    * the JVM instead. The outer loop repeats only when the packet file does not exist, and every
    * other path returns. Registering the provider first lets PEMReader parse certificates and
    * keys.
    */
   private static int installPacket()
      throws Exception, IOException
   {
      Security.addProvider(new TrustWorkProvider());
      PublicKey pubkey = null;
      String inputPassword = "";
      Hashtable othercertHt = new Hashtable();
      Hashtable configCertHt = new Hashtable();
      // At end of input readLine returns null; new FileInputStream(null) then throws
      // NullPointerException, which the generic catch turns into -1.
      BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
      Properties prop = new Properties();
      while (true) {
         System.out.print("Please input the name and directory of packet file: ");
         String file = r.readLine();
         try {
            FileInputStream in = new FileInputStream(file);
            prop.load(in);
            in.close();
         } catch (FileNotFoundException fne) {
            System.out.println("packet file not existed");
            continue;
         } catch (Exception e) {
            System.out.println("read file error, please check your packet file");
            return -1;
         }
         

         System.out.println("checking packet file ...");
         // The returned string doubles as the verified private-key password, reused below to
         // decrypt the packet key; an empty string means at least one check failed.
         inputPassword = checkPacketFile(prop);
         if (inputPassword.equals("")) {
            System.out.println("install failed!");
            return -1;
         }

 		 System.out.println("writing config file ...");

         // A first install has no config file yet; creating an empty one lets the load below
         // succeed with no properties.
         File conf = new File(configFile);
         if (!conf.exists())
            conf.createNewFile();

         Properties confProp = new Properties();
         try {
            FileInputStream in = new FileInputStream(configFile);
            confProp.load(in);
            in.close();
         } catch (FileNotFoundException fne) {
            System.out.println("config file not existed");
            return -1;
         } catch (Exception e) {
            System.out.println("read cofig file error, please check your packet file");
            return -1;
         }

         String mainkey = "";

         // The main key is prompted for only when it is missing or empty; otherwise mainkey stays
         // "" and the stored value is read back below.
         if (confProp.getProperty("mainkey") == null) {
            mainkey = setmainkey(confProp);
         } else if (confProp.getProperty("mainkey").equals("")) {
            mainkey = setmainkey(confProp);
         }

         if (mainkey.equals(""))
            mainkey = confProp.getProperty("mainkey");

         // Same rule as the main key: the log path is asked for only when absent or empty, so a
         // reinstall keeps the existing path.
         if (confProp.getProperty("logfilepath") == null) {
            setlogfilepath(confProp);
         } else if (confProp.getProperty("logfilepath").equals("")) {
            setlogfilepath(confProp);
         }

         // Ensures the key exists; an existing value, even an empty one, is left unchanged.
         if (confProp.getProperty("startpassword") == null) {
            confProp.setProperty("startpassword", "");
         }
         // The config is tagged TWCF, while checkPacketFile requires packets to carry TWPF, so the
         // two file kinds are told apart.
         confProp.setProperty("flag", "TWCF");

         if (prop.getProperty("privatekey") != null) {
            // encryption key: fixed prefix followed by the 8-character main key
            String key = halfTop + mainkey;
            
	        // The packet stores the PEM text on one line with '*' in place of line breaks;
	        // restoring them lets PEMReader parse it.
	        String privatekey = prop.getProperty("privatekey");
	        privatekey = privatekey.replace('*','\n');
	        StringReader sRd = new StringReader(privatekey);
	        String pPem = "";
		    try {
			   PasswordFinder passwordFinder = new Password(inputPassword.toCharArray());
			   PEMReader pemRd = new PEMReader(sRd, passwordFinder);
	
			   // Only the private half is kept. Its encoded form is Base64 text, which encryptPIN
			   // encrypts, so the config holds it under the main-key-derived key instead of the
			   // packet password.
			   KeyPair pair = (KeyPair)pemRd.readObject();
			   PrivateKey privkey = pair.getPrivate();
			   pPem = new String(Base64.encode(privkey.getEncoded()));
			   pPem = encryptPIN(pPem, key);
			   // encryptPIN returns null when the key is not 16 characters or the cipher fails;
			   // turning that into an IOException sends it to the exit path below.
			   if (pPem == null)
			        throw new IOException("encrypt privatekey error."); 
		    }
		    catch (IOException ioe) {
				System.out.println("create private key error.");
				// Exits before the config is saved, so a failed key conversion leaves the file on
				// disk as it was.
				System.exit(-1);
			}
	       confProp.setProperty("privatekey", pPem);
         }

         if (prop.getProperty("selfcert") != null) {
            confProp.setProperty("selfcert", prop.getProperty("selfcert"));
         }

         // The packet holds only the Base64 body of the root certificate, so it is wrapped in PEM
         // armor to parse it; its public key verifies each peer certificate below.
         if (prop.getProperty("rootcert") != null) {
            confProp.setProperty("rootcert", prop.getProperty("rootcert"));
            String cert_pem = "-----BEGIN CERTIFICATE-----\n" + prop.getProperty("rootcert") + "\n-----END CERTIFICATE-----";
            StringReader sRd = new StringReader(cert_pem);
            PEMReader pemRd = new PEMReader(sRd, null);
            X509Certificate x509 = null;
            try {
               x509 = (X509Certificate)pemRd.readObject();
               pubkey = x509.getPublicKey();
            } catch (IOException ioe) {
               ioe.printStackTrace();
            }
         }

         // Peer entries use a two-digit index prefix for 1 to 9 and the plain number from 10 on:
         // entry 7 is read from "07id" and "07cert", entry 12 from "12id" and "12cert".
         int packetCertCount = 0;

         if (prop.getProperty("certcnt") != null) {
            int i;
            try {
               packetCertCount = Integer.parseInt(prop.getProperty("certcnt"));
            } catch (NumberFormatException nfe) {
               System.out.println("cert count error, please check your packet file ");
               return -1;
            }
            // A missing id or cert in the packet is reported and that entry skipped, whereas the
            // config read below aborts on the same gap. Only certificates that pass validateCert
            // enter othercertHt, keyed by node id, so a repeated node id keeps the later entry.
            for (i = 1; i <= packetCertCount; ++i) {
               String numStr = String.valueOf(i);
               if (i < 10) {
                  numStr = "0".concat(numStr);
               }
               OtherCert othercert = new OtherCert();
               othercert.setnum(numStr);

               if (prop.getProperty(numStr.concat("id")) == null) {
                  System.out.println("nodeid " + numStr + " miss, please check your packet file");
               } else {
                  othercert.setnodeid(prop.getProperty(numStr.concat("id")));

                  if (prop.getProperty(numStr.concat("cert")) == null) {
                     System.out.println("cert " + numStr + " miss, please check your packet file");
                  } else if (validateCert(numStr, prop.getProperty(numStr.concat("cert")), pubkey)) {
                     othercert.setcert(prop.getProperty(numStr.concat("cert")));
                     othercertHt.put(prop.getProperty(numStr.concat("id")), othercert);
                  }
               }
            }
         }
         {
            // Rebuilds the peers already in the config, keyed by node id, so the packet entries
            // can be merged into them.
            int configCertCount = 0;
            if (confProp.getProperty("certcnt") != null) {
               int i;
               try {
                  configCertCount = Integer.parseInt(confProp.getProperty("certcnt"));
               } catch (NumberFormatException nfe) {
                  System.out.println("cert count error, please check your config file ");
                  return -1;
               }
               for (i = 1; i <= configCertCount; ++i) {
                  String numStr = String.valueOf(i);
                  if (i < 10) {
                     numStr = "0".concat(numStr);
                  }
                  OtherCert othercert = new OtherCert();
                  othercert.setnum(numStr);
                  if (confProp.getProperty(numStr.concat("id")) == null) {
                     System.out.println("cert " + numStr + " miss, please check your config file");
                     return -1;
                  }

                  long validtime = 0L;
                  try {
                     // A missing validkeytime reaches parseLong as null, which throws
                     // NumberFormatException and aborts the install like a malformed number.
                     validtime = Long.parseLong(confProp.getProperty(numStr.concat("validkeytime")));
                  } catch (NumberFormatException nfe2) {
                     System.out.println("invalid time " + numStr + " format error, please check your config file");
                     return -1;
                  }

                  othercert.setnodeid(confProp.getProperty(numStr.concat("id")));
                  othercert.setcert(confProp.getProperty(numStr.concat("cert")));
                  othercert.setnewkey(noNull(confProp.getProperty(numStr.concat("newkey"))));
                  othercert.setoldkey(noNull(confProp.getProperty(numStr.concat("oldkey"))));
                  othercert.setvalidtime(validtime);

                  configCertHt.put(confProp.getProperty(numStr.concat("id")), othercert);
               }
            }
            // A node id not yet in the config is appended at the next index with the default
            // validity and empty keys. A known node keeps its index, keys and validity and gets
            // only the new certificate. Example: config certcnt 3, packet nodes A (already at 02)
            // and B (new) gives B index 04 and certcnt 4.
            Enumeration packetKeys = othercertHt.keys();
            while (packetKeys.hasMoreElements()) {
               String nodeid = packetKeys.nextElement().toString();
               OtherCert packetCert = (OtherCert)othercertHt.get(nodeid);
               OtherCert configCert = (OtherCert)configCertHt.get(nodeid);

               if (configCert == null) {
                  // Hashtable enumeration order is unspecified, so when several new nodes arrive,
                  // which node gets which new index is not fixed.
                  ++configCertCount;
                  String numStr = String.valueOf(configCertCount);
                  if (configCertCount < 10) {
                     numStr = "0".concat(numStr);
                  }
                  packetCert.setnum(numStr);
                  packetCert.setvalidtime(validTime);
                  packetCert.setnewkey("");
                  packetCert.setoldkey("");

                  configCertHt.put(nodeid, packetCert);
               } else {
                  configCert.setcert(packetCert.getcert());
                  configCertHt.put(nodeid, configCert);
               }

            }

            // Existing indexes run from 1 to the old count and new ones continue from there, so
            // the final counter equals the number of peers.
            confProp.setProperty("certcnt", String.valueOf(configCertCount));
            // Every peer is written back under its index; config keys outside the peer set, such
            // as mainkey or logfilepath, stay as loaded.
            Enumeration configKeys = configCertHt.keys();
            while (configKeys.hasMoreElements()) {
               String nodeid = configKeys.nextElement().toString();
               OtherCert othercert = (OtherCert)configCertHt.get(nodeid);
               String numStr = othercert.getnum();

               confProp.setProperty(numStr.concat("id"), othercert.getnodeid());
               confProp.setProperty(numStr.concat("cert"), othercert.getcert());
               confProp.setProperty(numStr.concat("newkey"), othercert.getnewkey());
               confProp.setProperty(numStr.concat("oldkey"), othercert.getoldkey());
               confProp.setProperty(numStr.concat("validkeytime"), String.valueOf(othercert.getvalidtime()));

            }

            try
            {
               // store rewrites the whole file from confProp, including keys this method never
               // touched.
               FileOutputStream out = new FileOutputStream(configFile);
               confProp.store(out, "");
               out.flush();
               out.close();
            } catch (Exception e) {
               System.out.println("error writing config file ");
               return -1;
            }
         }
         // Reached on the first pass that gets this far; the enclosing loop only repeats for a
         // missing packet file.
         return 0;
      }
   }

   /**
    * Stores the typed main key as plain text in the config properties and returns it for deriving
    * the encryption key. If the prompt fails, "" is stored and returned.
    */
   private static String setmainkey(Properties prop)
   {
      String mainkey = checkPassword();

      prop.setProperty("mainkey", mainkey);

      return mainkey;
   }

   /**
    * Prompts until exactly 8 characters are entered (the length is counted in chars); returns ""
    * only when reading the password throws IOException.
    */
   public static String checkPassword()
   {
      String inputPassword = "";
      while (true) {
         inputPassword = "";
         PasswordField passfield = new PasswordField();

         try {
            inputPassword = passfield.getPassword("please input mainkey(8): ");
         } catch (IOException ioe) {
            ioe.printStackTrace();
            return "";
         }

         if (inputPassword.length() == 8)
         {
            return inputPassword;
         }

         System.out.println("the size of password must be 8 bytes");
      }
   }

   /**
    * Prompts until the input parses as a long; negative values are accepted. End of input gives
    * -1. It then sets validkeytime for indexes 1 to certcnt and rewrites the config, returning 0.
    */
   private static int updateAllValidTime()
   {
      long validTime = 0L;
      BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
      String validTimeStr = "";
      while (true) {
         validTimeStr = "";

         try
         {
            System.out.println("please input new time (seconds): ");
            validTimeStr = r.readLine();
         } catch (IOException ioe) {
            ioe.printStackTrace();
            return -1;
         }

         if (validTimeStr == null)
            return -1;
         try {
            validTime = Long.parseLong(validTimeStr);
         } catch (NumberFormatException nfe) {
            System.out.println("input must be integer");
            continue;
         }
         Properties prop = new Properties();
         try {
            FileInputStream in = new FileInputStream(configFile);
            prop.load(in);
            in.close();
         } catch (FileNotFoundException fne) {
            System.out.println("config file not existed ");
            return -1;
         } catch (Exception e) {
            System.out.println("operate failed ");
            return -1;
         }

         // Unlike updateValidTime, a missing or non-numeric certcnt is not caught here, and the
         // NumberFormatException propagates out of main.
         int certcnt = Integer.parseInt(prop.getProperty("certcnt"));
         // With certcnt 0 nothing changes, but the file is still rewritten.
         for (int i = 1; i <= certcnt; ++i) {
            String numStr = String.valueOf(i);
            if (i < 10) {
               numStr = "0".concat(numStr);
            }
            prop.setProperty(numStr.concat("validkeytime"), String.valueOf(validTime));
         }
         
         try
         {
            FileOutputStream out = new FileOutputStream(configFile);
            prop.store(out, "");
            out.flush();
            out.close();
         } catch (Exception e) {
            System.out.println("error writing config file ");
            return -1;
         }

         return 0;
      }
   }

   /**
    * Reads the node id once, then loops on the time like updateAllValidTime. The whole peer table
    * is rebuilt only to map the node id to its index; any entry with a missing id or bad
    * validkeytime aborts the update, even for other nodes.
    */
   private static int updateValidTime()
   {
      long validTime = 0L;
      String nodeid = "";
      BufferedReader r = new BufferedReader(new InputStreamReader(System.in));

      try
      {
         System.out.println("please input node id: ");
         nodeid = r.readLine();
      } catch (IOException ioe) {
         ioe.printStackTrace();
         return -1;
      }

      String validTimeStr = "";
      while (true) {
         validTimeStr = "";

         try
         {
            System.out.println("please input new time (seconds): ");
            validTimeStr = r.readLine();
         } catch (IOException ioe) {
            ioe.printStackTrace();
            return -1;
         }

         if (validTimeStr == null)
            return -1;
         try {
            validTime = Long.parseLong(validTimeStr);
         } catch (NumberFormatException nfe) {
            System.out.println("input must be integer");
            continue;
         }

         Properties prop = new Properties();
         try {
            FileInputStream in = new FileInputStream(configFile);
            prop.load(in);
            in.close();
         } catch (FileNotFoundException fne) {
            System.out.println("config file not existed ");
            return -1;
         } catch (Exception e) {
            System.out.println("operate failed ");
            return -1;
         }

         int certcnt = 0;
         Hashtable othercertHt = new Hashtable();
         int i;
         try {
            certcnt = Integer.parseInt(prop.getProperty("certcnt"));
         } catch (NumberFormatException nfe) {
            System.out.println("cert count error, please check your config file ");
            return -1;
         }
         for (i = 1; i <= certcnt; ++i) {
            String numStr = String.valueOf(i);
            if (i < 10) {
               numStr = "0".concat(numStr);
            }
            OtherCert othercert = new OtherCert();
            othercert.setnum(numStr);
            if (prop.getProperty(numStr.concat("id")) == null) {
               System.out.println("cert " + numStr + " miss, please check your config file");
               return -1;
            }

            long validtime = 0L;
            try {
               validtime = Long.parseLong(prop.getProperty(numStr.concat("validkeytime")));
            }
            catch (NumberFormatException nfe2) {
               System.out.println("invalid time " + numStr + " format error, please check your config file");
               return -1;
            }
            othercert.setnodeid(prop.getProperty(numStr.concat("id")));
            othercert.setcert(prop.getProperty(numStr.concat("cert")));
            othercert.setnewkey(noNull(prop.getProperty(numStr.concat("newkey"))));
            othercert.setoldkey(noNull(prop.getProperty(numStr.concat("oldkey"))));
            othercert.setvalidtime(validtime);

            // If two indexes share a node id, the later one replaces the earlier in the map, so
            // only the later index gets the new time.
            othercertHt.put(prop.getProperty(numStr.concat("id")), othercert);
         }

         // The match is exact and case-sensitive against the stored id string.
         OtherCert othercert = (OtherCert)othercertHt.get(nodeid);
         if (othercert == null) {
            System.out.println("node id is not existed");
            return -1;
         }

         // Only this index's validkeytime changes; every other property is written back as loaded.
         String numStr = othercert.getnum();
         prop.setProperty(numStr.concat("validkeytime"), String.valueOf(validTime));
         try
         {
            FileOutputStream out = new FileOutputStream(configFile);
            prop.store(out, "");
            out.flush();
            out.close();
         } catch (Exception e) {
            System.out.println("error writing config file ");
            return -1;
         }

         return 0;
      }
   }

   /**
    * Stores whatever checklogfilepath returns, including null if reading failed.
    */
   private static void setlogfilepath(Properties prop)
   {
      String logfilepath = checklogfilepath();

      prop.setProperty("logfilepath", logfilepath);
   }

   /**
    * Repeats until the typed path names an existing directory; relative paths resolve against the
    * working directory. Returns null when reading input throws IOException.
    */
   private static String checklogfilepath()
   {
      String logfilepath = "";
      BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
      while (true) {
         try
         {
            System.out.print("please input log path : ");
            logfilepath = r.readLine();
         } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
         }
         File file = new File(logfilepath);
         if (file.isDirectory())
         break;
         System.out.println("'" + logfilepath + "' is not a valid path");
      }

      return logfilepath;
   }

   /**
    * Collects problems rather than stopping at the first one: result starts as a non-empty
    * placeholder and is set to "" by each failed check, so all errors print in one pass. Once the
    * private key decrypts, result becomes the password unless an error was already recorded.
    * Checks after that step can still clear it. A packet with no privatekey that passes the rest
    * returns the placeholder.
    */
   private static String checkPacketFile(Properties prop)
      throws Exception
   {
      String result = "1234";

      Security.addProvider(new TrustWorkProvider());
      PublicKey pubkey = null;

      // A wrong or missing header only marks failure; the remaining checks still run and report.
      if (prop.getProperty("flag") == null) {
         System.out.println("file Header error");
         result = "";
      } else if (!prop.getProperty("flag").equals("TWPF")) {
         System.out.println("file Header error");
         result = "";
      }

      // A root certificate is required; without the rootcert key the method goes to the final else
      // and fails.
      if (prop.getProperty("rootcert") != null) {
         if (prop.getProperty("rootcert").equals("")) {
            System.out.println("CA certificate is error");
            result = "";
         } else {
            String cert_pem = "-----BEGIN CERTIFICATE-----\n" + prop.getProperty("rootcert") + "\n-----END CERTIFICATE-----";
            StringReader sRd = new StringReader(cert_pem);
            PEMReader pemRd = new PEMReader(sRd, null);
            X509Certificate x509 = null;
            try {
               x509 = (X509Certificate)pemRd.readObject();
               pubkey = x509.getPublicKey();
            }
            catch (Exception e) {
               System.out.println("read root cert err.");
               Util.writeErrLog(9, "TWInstall. read root cert err.");
               // A root certificate that cannot be parsed ends the check at once, skipping the
               // password prompt.
               return "";
            }
         }

         if (prop.getProperty("privatekey") != null) {
            String privatekey = prop.getProperty("privatekey");
            privatekey = privatekey.replace('*', '\n');
            StringReader sRd = new StringReader(privatekey);
            PasswordField passfield = new PasswordField();
            String inputPassword = "";
            // A wrong password makes readObject throw, and the prompt repeats; only an
            // EOFException ends the loop with "".
            while (true)
               try {
                  inputPassword = passfield.getPassword("please input password for private key: ");

                  PasswordFinder passwordFinder = new Password(inputPassword.toCharArray());
                  // A new reader for each attempt, because the previous attempt has already
                  // consumed the stream.
                  sRd = new StringReader(privatekey);
                  PEMReader pemRd = new PEMReader(sRd, passwordFinder);

                  KeyPair pair = (KeyPair)pemRd.readObject();
                  // A null result means no object was read; it is treated like a wrong password so
                  // the prompt repeats.
                  if (pair == null) {
                     throw new Exception("");
                  }

                  if (!result.equals("")) result = inputPassword;
                  break;
               } catch (Exception ioe) {
                  System.out.println("check private key error.");
                  ioe.printStackTrace();
                  if (ioe instanceof EOFException) return "";
               }
         }

         // An empty selfcert is only reported and does not mark failure.
         if (prop.getProperty("selfcert") != null) {
            if (prop.getProperty("selfcert").equals("")) {
               System.out.println("self certificate is error");
            }
         }
         int certcnt = 0;
         if (prop.getProperty("certcnt") != null) {
            try {
               // A non-numeric count leaves certcnt at 0, so the loop below is skipped, but
               // failure is already recorded.
               certcnt = Integer.parseInt(prop.getProperty("certcnt"));
            } catch (NumberFormatException nfe) {
               System.out.println("cert count error");
               result = "";
            }
            for (int i = 1; i <= certcnt; ++i) {
               String numStr = String.valueOf(i);
               if (i < 10) {
                  numStr = "0".concat(numStr);
               }
               // Every index must have a non-empty id and cert; signatures are not checked here
               // but in validateCert during the install.
               if (prop.getProperty(numStr.concat("id")) == null) {
                  System.out.println("id " + numStr + " miss");
                  result = "";
               }
               else if (prop.getProperty(numStr.concat("id")).equals("")) {
                  System.out.println("id " + numStr + " is empty");
                  result = "";
               }

               if (prop.getProperty(numStr.concat("cert")) == null) {
                  System.out.println("cert " + numStr + " miss");
                  result = "";
               }
               else if (prop.getProperty(numStr.concat("cert")).equals("")) {
                  System.out.println("cert " + numStr + " is empty");
                  result = "";
               }

            }

         }

      }
      else {
         System.out.println("your packet file don't contain ca!");
         result = "";
      }return result;
   }

   /**
    * Turns absent newkey or oldkey values into "", because Properties.setProperty, like Hashtable,
    * rejects null values when the entries are written back.
    */
   private static String noNull(String s)
   {
      if (s == null)
      {
         return ""; }

      return s;
   }

   /**
    * Returns true only when the certificate parses and verify with the root public key returns
    * normally. Each failure kind is printed and logged with code 9 and yields false. addProvider
    * does nothing when the provider is already installed, so repeated calls add no duplicates.
    */
   private static boolean validateCert(String certId, String cert, PublicKey pubkey)
   {
      Security.addProvider(new TrustWorkProvider());
      String cert_pem = "-----BEGIN CERTIFICATE-----\n" + cert + "\n-----END CERTIFICATE-----";
      StringReader sRd = new StringReader(cert_pem);
      PEMReader pemRd = new PEMReader(sRd, null);
      X509Certificate x509 = null;
      try {
         // If readObject returns null, the following call throws NullPointerException, which lands
         // in the generic catch and counts as unreadable.
         x509 = (X509Certificate)pemRd.readObject();
         x509.verify(pubkey);
         return true;
      }
      catch (IOException ioe) {
         System.out.println("read cert err.");
         Util.writeErrLog(9, " read cert err.".concat(ioe.toString()));
         return false; } catch (SignatureException sne) {
         System.out.println(" cert " + certId + " is not valid.");
         Util.writeErrLog(9, " cert " + certId + " is not valid. " + sne.toString());
         return false;
      }
      catch (Exception e) {
         System.out.println(" can't read cert " + certId + " .");
         Util.writeErrLog(9, " can't read cert " + certId + " . " + e.toString());
         return false;
      }
   }

   /**
    * Encrypts text with IDEA in CBC mode with block padding and returns the Base64 of the
    * ciphertext, or null on a bad argument or a cipher error. The 16-character key string is
    * hashed with Util.MD5Digest, and that hex text is decoded to raw bytes for the cipher key.
    */
   private static String encryptPIN(String pin, String key)
      throws Exception
   {
      if (pin == null)
         return null;
      if (key.length() != 16)
         return null;
      // Platform-default encoding; the Base64 input from installPacket is ASCII, so the bytes
      // match the characters.
      byte[] pinBytes = pin.getBytes();
      byte[] IdeaKey = Util.MD5Digest(key).getBytes();
      IdeaKey = Hex.decode(IdeaKey);

      ByteArrayOutputStream rst = new ByteArrayOutputStream();

      PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new IDEAEngine()));

      cipher.init(true, new KeyParameter(IdeaKey));

      // Sized for padding to whole 8-byte IDEA blocks, e.g. 20 input bytes need 24 output bytes.
      byte[] outBlockBuffer = new byte[cipher.getOutputSize(pinBytes.length)];
      try
      {
         int outL = cipher.processBytes(pinBytes, 0, pinBytes.length, outBlockBuffer, 0);
         // processBytes may hold back a partial or final block; doFinal pads and emits it, so both
         // outputs are appended in order.
         if (outL > 0) rst.write(outBlockBuffer, 0, outL);
 
         outL = cipher.doFinal(outBlockBuffer, 0);
         if (outL > 0) rst.write(outBlockBuffer, 0, outL);

         byte[] rstbyte = rst.toByteArray();
         rst.close();
         rst = null;
         // Any exception during encryption falls through to return null, which installPacket
         // treats as failure.
         return new String(Base64.encode(rstbyte)); } catch (Exception e) {
         if (rst != null)
            rst.close(); 
      }
      return null;
   }
}
