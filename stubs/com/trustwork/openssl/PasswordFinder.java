// Stand-in for TrustWork's crypto library, which no registry serves: hands on to Bouncy Castle.
package com.trustwork.openssl;

public interface PasswordFinder extends org.bouncycastle.openssl.PasswordFinder {
}
