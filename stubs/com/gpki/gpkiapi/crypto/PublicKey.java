// Stand-in for the government PKI toolkit's (GPKI API) public key, which no registry serves: it holds
// the key that the JCA read out of the certificate.
package com.gpki.gpkiapi.crypto;

public class PublicKey {
    private final java.security.PublicKey key;

    public PublicKey(java.security.PublicKey key) {
        this.key = key;
    }

    /** The key's SubjectPublicKeyInfo encoding. */
    public byte[] getKey() {
        return key.getEncoded();
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }
}
