// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.crypto.modes;

import org.bouncycastle.crypto.BlockCipher;

public class CBCBlockCipher extends org.bouncycastle.crypto.modes.CBCBlockCipher {
	public CBCBlockCipher(BlockCipher cipher) {
		super(cipher);
	}
}
