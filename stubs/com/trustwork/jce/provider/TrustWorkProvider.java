// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class TrustWorkProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public TrustWorkProvider() {
		super("TW", "1.0", "TrustWork provider (stand-in offering Bouncy Castle's algorithms)");
		putAll(new BouncyCastleProvider());
	}
}
