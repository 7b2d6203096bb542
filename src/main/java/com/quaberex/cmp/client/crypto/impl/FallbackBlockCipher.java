package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.exception.CertProcessingException;
import com.quaberex.cmp.client.crypto.BytePair;
import com.quaberex.cmp.client.crypto.SymmetricCipher;

import java.security.GeneralSecurityException;

/** The same block cipher from the platform's own providers, where BouncyCastle has none. */
public class FallbackBlockCipher implements SymmetricCipher.CipherEngine {
    private final NativeBlockCipher cipher;

    public FallbackBlockCipher(String transformation) {
        try {
            cipher = new NativeBlockCipher(transformation, null);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("illegal transformation: " + transformation, e);
        }
    }

    @Override
    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    @Override
    public void setParameters(int mode, BytePair sessionKey) throws CertProcessingException {
        cipher.setParameters(mode, sessionKey);
    }

    @Override
    public byte[] processRange(byte[] inbuf, int offset, int length) throws CertProcessingException {
        return cipher.processRange(inbuf, offset, length);
    }
}
