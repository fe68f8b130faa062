// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.crypto;

public interface Digest extends org.bouncycastle.crypto.Digest {
}
