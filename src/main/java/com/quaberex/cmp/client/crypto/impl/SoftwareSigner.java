package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.impl.RawPrivateKey;
import com.d.a.a.exception.CertProcessingException;
import com.quaberex.cmp.client.crypto.SignerSpi;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs in software (JCA) with a key held by the program: a RAW key as it is, any other key from
 * its plain PKCS#8 encoding.
 */
public class SoftwareSigner extends SignerSpi {
    protected final String algorithm;
    protected Signature signature;

    public SoftwareSigner(String algorithm) {
        this.algorithm = algorithm;
    }

    /** The JCA private key of the key; a key whose encoding is no plain PKCS#8 RSA key is refused. */
    static PrivateKey privateKeyOf(EncodableKey key) throws CertProcessingException {
        if (key instanceof RawPrivateKey) {
            return ((RawPrivateKey) key).getPrivateKey();
        }
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CertProcessingException("sg.cipher.invalidKey", e);
        }
    }

    @Override
    public void engineInit(EncodableKey key) throws CertProcessingException {
        engineInit(privateKeyOf(key));
    }

    @Override
    public void engineInit(EncodableKey key, CertificateInfo signerCertificate) throws CertProcessingException {
        engineInit(key);
    }

    @Override
    public void engineInit(PrivateKey key) throws CertProcessingException {
        try {
            signature = Signature.getInstance(algorithm);
            signature.initSign(key);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public void engineUpdate(byte[] input) throws CertProcessingException {
        engineUpdate(input, 0, input.length);
    }

    @Override
    public void engineUpdate(byte[] input, int offset, int length) throws CertProcessingException {
        try {
            signature.update(input, offset, length);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public byte[] engineSign() throws CertProcessingException {
        try {
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public void engineReset() {
        signature = null;
    }

    @Override
    public void engineDoFinal() {
    }
}
