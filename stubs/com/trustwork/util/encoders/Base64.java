// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.util.encoders;

public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
