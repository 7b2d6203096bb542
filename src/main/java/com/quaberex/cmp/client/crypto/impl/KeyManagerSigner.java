package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;

/**
 * Signs with a key of the key manager (KM keys); the key manager's keys never leave it, and this
 * program holds no key manager, so such a key is refused.
 */
public class KeyManagerSigner extends SoftwareSigner {
    public KeyManagerSigner(String algorithm) {
        super(algorithm);
    }

    @Override
    public void engineInit(EncodableKey key) throws CertProcessingException {
        throw new CertProcessingException("sg.cipher.invalidKey", new IllegalStateException("not supported with KMPrivateKey"));
    }
}
