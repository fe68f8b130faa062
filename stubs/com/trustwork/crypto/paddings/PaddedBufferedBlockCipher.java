// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.crypto.paddings;

import org.bouncycastle.crypto.BlockCipher;

public class PaddedBufferedBlockCipher extends org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher {
	public PaddedBufferedBlockCipher(BlockCipher cipher) {
		super(cipher);
	}
}
