// Stand-in for com.samsung.security.securekeyblob.SecureKeyGenerator, the platform's generator of
// attested keys in the device's secure key storage: there is no such storage here, so generation
// gives no key (null), as on a device without it.
package com.samsung.security.securekeyblob;

public class SecureKeyGenerator {
    public SecureKeyResult generateKeyPair(SecureKeyGenParameterSpec spec) {
        return null;
    }
}
