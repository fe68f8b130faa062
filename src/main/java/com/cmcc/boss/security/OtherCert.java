/*
 * Mutable holder for a certificate, node id, number, new and old key values and a validity time;
 * setters do no checks, so each getter returns null or 0 until its setter runs.
 */
package com.cmcc.boss.security;

public class OtherCert {
	private String cert;
	private String nodeid;
	private String num;
	private String newkey;
	private String oldkey;
	private long validtime;
	
	public void setnodeid(String nodeid) {this.nodeid = nodeid;}
	public String getnodeid() {return nodeid;}
	public void setcert(String cert) {this.cert = cert;}
	public String getcert() {return cert;}
	public void setnum(String num) {this.num = num;}
	public String getnum() {return num;}
	public void setnewkey(String newkey) {this.newkey = newkey;}
	public String getnewkey() {return newkey;}
	public void setoldkey(String oldkey) {this.oldkey = oldkey;}
	public String getoldkey() {return oldkey;}
	public void setvalidtime(long validtime) {this.validtime = validtime;}
	public long getvalidtime() {return validtime;}
}
