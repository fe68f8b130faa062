// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.crypto.params;

public class KeyParameter extends org.bouncycastle.crypto.params.KeyParameter {
	public KeyParameter(byte[] key) {
		super(key);
	}
}
