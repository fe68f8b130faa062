/*
 * Retires an old key in its own thread: it sleeps validTime seconds, waits for the server's pv
 * flag to be 0 and holds it while it reloads the config file into the shared Properties, blanks
 * the old key entry and stores the file, then calls initiate on the server.
 */
package com.cmcc.boss.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

public class ProcessOldKey extends Thread {
	private Properties prop;
	private String oldKeyTitle;
	private long validTime;
	private String configFile;
	public ProcessOldKey(Properties prop,String oldKeyTitle,long validTime,String configFile)
	{
		this.prop = prop;
		this.oldKeyTitle = oldKeyTitle;
		this.validTime = validTime;
		this.configFile = configFile;
	}
	public void run()
	{
		Util.writeOperateLog("valid time for old key " + oldKeyTitle + " begin");
		FileOutputStream out = null;
		SecurityServer server = null;
		try{
			// validTime is in seconds; for example 60 gives a 60000 ms sleep.
			Thread.sleep(validTime*1000);
			server = CenterSecurity.getRMIServer();
			// wait until the server's pv flag is free, then hold it while the config file is rewritten
			while(true)
			{
				if(server.getpv() == 0)
				{
					server.setpv(1);
					FileInputStream in = new FileInputStream(configFile);
					prop.load(in);
					in.close();
					out = new FileOutputStream(configFile);
					prop.setProperty(oldKeyTitle, "");
					prop.store(out, "");
					out.flush();
					server.setpv(0);
					Util.writeOperateLog("valid time for old key " + oldKeyTitle + " end");
					break;
				}
				else
					Thread.sleep(5);
				
			}
			server.initiate();
		}
		catch(Exception e)
		{
			System.out.println("process old key " + oldKeyTitle + " error");
		}
		finally
		{
			try{
				if(out != null) out.close();
			}
			catch(IOException ioe){}
			try{
				// Clearing the flag here as well means a failure between setpv(1) and setpv(0)
				// does not leave it held.
				if(server != null)
					server.setpv(0);
			}
			catch(RemoteException re){}
				
		}
	}
}
