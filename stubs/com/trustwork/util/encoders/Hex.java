// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.util.encoders;

public class Hex extends org.bouncycastle.util.encoders.Hex {
}
