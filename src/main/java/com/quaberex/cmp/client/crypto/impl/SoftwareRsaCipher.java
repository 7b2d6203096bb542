package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.quaberex.cmp.client.crypto.CipherBase;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA in software (JCA): encrypts to a certificate's public key, decrypts with a private key.
 * "RSA" is PKCS#1 v1.5, "RSA-OAEPv2_1" OAEP with SHA-1.
 */
public class SoftwareRsaCipher extends CipherBase {
    protected final String algorithm;
    protected Cipher cipher;

    public SoftwareRsaCipher(String algorithm) {
        this.algorithm = algorithm;
    }

    protected void init(int mode, Key key) throws CertProcessingException {
        try {
            cipher = Cipher.getInstance("RSA-OAEPv2_1".equals(algorithm)
                    ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public void initWithKeyInfo(CertificateInfo info) throws CertProcessingException {
        init(Cipher.ENCRYPT_MODE, info.getX509Certificate().getPublicKey());
    }

    @Override
    public void initWithPrivateKey(EncodableKey key) throws CertProcessingException {
        init(Cipher.DECRYPT_MODE, SoftwareSigner.privateKeyOf(key));
    }

    @Override
    public byte[] processRange(byte[] inputText, int inOffset, int inputLength) throws CertProcessingException {
        try {
            return cipher.doFinal(inputText, inOffset, inputLength);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }
}
