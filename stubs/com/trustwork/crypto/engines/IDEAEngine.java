// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.crypto.engines;

public class IDEAEngine extends org.bouncycastle.crypto.engines.IDEAEngine {
}
