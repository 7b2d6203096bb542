package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.exception.CertProcessingException;
import com.quaberex.cmp.client.crypto.BytePair;
import com.quaberex.cmp.client.crypto.SymmetricCipher;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Block cipher of a transformation such as "SEED/CBC/PKCS5" (BouncyCastle's engines); mode 1
 * encrypts, 2 decrypts; the key pair is (key, IV), of which the first block is the IV.
 */
public class NativeBlockCipher implements SymmetricCipher.CipherEngine {
    protected final String algorithm;
    protected final Cipher cipher;

    public NativeBlockCipher(String transformation) throws GeneralSecurityException {
        this(transformation, new BouncyCastleProvider());
    }

    protected NativeBlockCipher(String transformation, Provider provider) throws GeneralSecurityException {
        String[] parts = transformation.split("/");
        algorithm = parts[0];
        String jca = transformation.endsWith("/PKCS5") ? transformation + "Padding" : transformation;
        cipher = provider == null ? Cipher.getInstance(jca) : Cipher.getInstance(jca, provider);
    }

    @Override
    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    @Override
    public void setParameters(int mode, BytePair sessionKey) throws CertProcessingException {
        try {
            byte[] iv = sessionKey.getSecond();
            SecretKeySpec key = new SecretKeySpec(sessionKey.getFirst(), algorithm);
            if (iv == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv, 0, Math.min(iv.length, cipher.getBlockSize())));
            }
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public byte[] processRange(byte[] inbuf, int offset, int length) throws CertProcessingException {
        try {
            return cipher.doFinal(inbuf, offset, length);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }
}
