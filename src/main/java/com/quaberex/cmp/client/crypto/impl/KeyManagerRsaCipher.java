package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;

/**
 * Decrypts with a key of the key manager (KM keys); this program holds no key manager, so such a
 * key is refused.
 */
public class KeyManagerRsaCipher extends SoftwareRsaCipher {
    public KeyManagerRsaCipher(String algorithm) {
        super(algorithm);
    }

    @Override
    public void initWithPrivateKey(EncodableKey key) throws CertProcessingException {
        throw new CertProcessingException("sg.cipher.invalidKey", new IllegalStateException("not supported with KMPrivateKey"));
    }
}
