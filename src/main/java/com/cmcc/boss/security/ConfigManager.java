/*
 * Command-line tool that starts, stops or changes the password of a local RMI security server.
 * main dispatches on the first argument: start and stop must first pass checkPassword, then
 * startServer binds a SecurityServerImpl as ConfigRMIServer in a registry it creates on port 1181,
 * while stopServer removes that binding; password runs updatePassword. The start password is kept
 * as an MD5 digest under the startpassword key of the config file, read by getPassword and written
 * by setPassword, and each typed password is digested the same way before comparing.
 */
package com.cmcc.boss.security;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

public class ConfigManager
{
	private static String TWHOME = "TWSECU_HOME";
	private static int serverPort = 1181;
	/**
	 * Built when the class loads, so TWSECU_HOME must be set then; for a value of /opt/sec the
	 * path is /opt/sec/config/security.conf.
	 */
	private static String configFile = System.getenv(TWHOME).concat("/config/security.conf");
	private static String PWTitle = "startpassword";
	public static void main(String[] args) 
	{
		if(args.length < 1)
		{
			usage();
			return;
		}
		String operate = args[0];
		if(operate.equals("start"))
		{
			if(!checkPassword())
				return;
			startServer();
		}
		else if(operate.equals("stop"))
		{
			if(!checkPassword())
				return;
			stopServer();
		}
		else if(operate.equals("password"))
		{
			updatePassword();
		}
		else
		{
			usage();
		}		
	}
	
	public static void startServer()
	{
		SecurityServer server = null;
		try
		{
			// A successful lookup means something is already bound under that name; any failure,
			// including no registry on the port, counts as not started.
			server = (SecurityServer)Naming.lookup("//localhost:".concat(String.valueOf(serverPort)).concat("/ConfigRMIServer"));
		}
		catch(Exception e)
		{
			server = null;
		}
		if(server != null)
		{
			System.out.println("server has been started");
			return;
		}
		System.out.println("starting server ...");
		try
		{
			// The registry is created inside this JVM, so the binding is reachable only while this
			// process keeps running.
			LocateRegistry.createRegistry(serverPort);
			SecurityServerImpl Server = new SecurityServerImpl();
			Naming.rebind("//localhost:".concat(String.valueOf(serverPort)).concat("/ConfigRMIServer"), Server);
		}
		catch (java.net.MalformedURLException me)
		{
			System.out.println("Malformed URL: ".concat(me.toString()));
		}
		catch (RemoteException re)
		{
			System.out.println("Remote exception: ".concat(re.toString()));
		}
		// The operate log is written only when CenterSecurity.getRMIServer() returns a server.
		if(CenterSecurity.getRMIServer() != null)
			Util.writeOperateLog("server start");
		System.out.println("server started on port ".concat(String.valueOf(serverPort)));
			
	}
	
	private static void stopServer()
	{
		SecurityServer server = null;
		try
		{
			server = (SecurityServer)Naming.lookup("//localhost:".concat(String.valueOf(serverPort)).concat("/ConfigRMIServer"));
		}
		catch(Exception e)
		{
			server = null;
		}
		if(server == null)
		{
			System.out.println("server not started");
			return;
		}
		System.out.println("stopping server ...");
		try
		{
			// Only the registry binding is removed; nothing here ends a process.
			Naming.unbind("//localhost:".concat(String.valueOf(serverPort)).concat("/ConfigRMIServer"));
		}			 
		catch (java.net.MalformedURLException me)
		{
			System.out.println("Malformed URL: ".concat(me.toString()));
		}
		catch (NotBoundException ne)
		{
			System.out.println(ne.toString());
		}
		catch (java.rmi.RemoteException re)
		{
			System.out.println("Remote exception: ".concat(re.toString()));
		}
		System.out.println("server has been stopped");
	}
	
	private static void updatePassword()
	{
		boolean check = false;
		int count = 0;
		final int ACCEPTIPUTCOUNT = 3;
		String password = getPassword(configFile);
		if(password == null)
		{
			System.out.println("error getting password, please check your config file");
			return;
		}
		else if(password.equals(""))
			password = Util.MD5Digest(password);
		String oldPassword = "";
		String newPassword = "";
		String confirmPassword = "";
		PasswordField passfield = new PasswordField();
		// Up to three tries; after the third mismatch the method returns without a message and
		// nothing changes.
		while(count<ACCEPTIPUTCOUNT)
		{
			try
			{
				oldPassword = passfield.getPassword("please input old password : ");
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
			// An IOException leaves the input as the empty string, which is still digested and
			// compared.
			oldPassword = Util.MD5Digest(oldPassword);
			if(oldPassword.equals(password))
			{
				check = true;
				break;
			}
			count++;			
		}
		if(!check)
			return;
		try
		{
			newPassword = passfield.getPassword("please input new password :");
			confirmPassword = passfield.getPassword("please input confirm password : ");
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		if(!newPassword.equals(confirmPassword))
		{
			System.out.println("confirm password is diffirent from new password");
			return;
		}
		if(newPassword.equals(""))
			System.out.println("password can't be empty");
		else
		{
			newPassword = Util.MD5Digest(newPassword);
			// setPassword gives 0 on success and -1 on any read or write failure, in which case
			// only its own error message is printed.
			if(setPassword(newPassword, configFile) == 0)
			{
				System.out.println("");
				if(CenterSecurity.getRMIServer() != null)
					Util.writeOperateLog("update start password success");
				System.out.println("update password success");
		
			}
		}
		
	}
	
	/**
	 * Returns true at once when the stored value is empty, false when the file cannot be read, and
	 * otherwise true only if one of three typed passwords digests to the stored value.
	 */
	private static boolean checkPassword()
	{
		boolean check = false;
		int count = 0;
		final int ACCEPTIPUTCOUNT = 3;
		String password = getPassword(configFile);
		if(password == null)
		{
			System.out.println("error getting password, please check your config file");
			return false;
		}
		else if(password.equals(""))
			return true;
		while(count<ACCEPTIPUTCOUNT)
		{
			String inputPassword = "";
			PasswordField passfield = new PasswordField();
			try
			{
				inputPassword = passfield.getPassword("please input password : ");
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
			inputPassword = Util.MD5Digest(inputPassword);
			if(inputPassword.equals(password))
			{
				check = true;
				break;
			}
			count++;			
		}
		return check;
	}
	
	/**
	 * Returns null when the file is missing, fails to load or has no startpassword key; callers
	 * treat null as a config error.
	 */
	private static String getPassword(String file)
	{
		String password =null;
		Properties prop = new Properties();
		System.out.println("Get config file:".concat(file));
		try 
		{	FileInputStream in = new FileInputStream(file);	prop.load(in);in.close();
			password = prop.getProperty(PWTitle);
		}
		catch(FileNotFoundException fne)
		{
			System.out.println("config file not existed ");
		}
		catch (Exception e) {
			System.out.println("operate failed ");
		}
		return password;
	}
	
	/**
	 * All existing properties are loaded first so the rewrite keeps other keys and changes only
	 * startpassword; the result is stored to configFile with a date comment line that
	 * Properties.store adds.
	 */
	private static int setPassword(String password, String file)
	{
		Properties prop = new Properties();
		FileInputStream in;
		try {
			in = new FileInputStream(file);
			prop.load(in);in.close();
		} catch (FileNotFoundException fne) {
			System.out.println("config file not existed");
			return -1;
		}
		catch (Exception e) {
			System.out.println("operate failed");
			return -1;
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(configFile);
			prop.setProperty(PWTitle, password);
			prop.store(out, "");
			out.flush();out.close();
			return 0;
		} catch (Exception e) 
		{	
			System.out.println("error writing config file ");
			return -1;
		}						
	}
	
	private static void usage()
	{
		System.out.println(" start    ------  start server \n stop     ------  stop server \n password ------  update password ");
	}
}
