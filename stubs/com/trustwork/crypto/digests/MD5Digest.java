// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.crypto.digests;

import com.trustwork.crypto.Digest;

public class MD5Digest extends org.bouncycastle.crypto.digests.MD5Digest implements Digest {
}
