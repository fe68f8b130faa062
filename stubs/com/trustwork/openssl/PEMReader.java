// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.openssl;

import java.io.Reader;

public class PEMReader extends org.bouncycastle.openssl.PEMReader {
	// reads through the "TW" provider, the only one the code registers
	public PEMReader(Reader reader, PasswordFinder finder) {
		super(reader, finder, "TW");
	}
}
