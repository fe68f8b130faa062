/*
 * Remote interface through which callers reach the per-node key server over RMI; CenterSecurity
 * uses getnewkey and getoldkey for ciphering and digests, getGenerateKey to issue keys and
 * rollbackkey to revert them.
 */
package com.cmcc.boss.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The key server's remote interface, bound by ConfigManager as //localhost:1181/ConfigRMIServer
 */
public interface SecurityServer extends Remote {
	public void initiate() throws RemoteException;

	public String getprivatekey() throws RemoteException;

	public String getcert(String nodeid) throws RemoteException;

	/**
	 * CenterSecurity rejects any key that is not exactly 32 characters, then hex-decodes it for
	 * IDEA or appends it to data before hashing.
	 */
	public String getnewkey(String nodeid) throws RemoteException;

	/**
	 * CenterSecurity treats an empty string as meaning the node has no old key to fall back on.
	 */
	public String getoldkey(String nodeid) throws RemoteException;

	public String getlogfilepath() throws RemoteException;

	public void refreshWait(String newkey, String nodeid, boolean refresh) throws RemoteException;

	public int getpv() throws RemoteException;

	public void setpv(int pv) throws RemoteException;

	public String getGenerateKey(String recvnodeid) throws RemoteException;

	public int getSetKey(String enckey) throws RemoteException;

	public int rollbackkey(String nodeid) throws RemoteException;
}
