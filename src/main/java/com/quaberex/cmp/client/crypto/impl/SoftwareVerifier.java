package com.quaberex.cmp.client.crypto.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.CertProcessingException;
import com.quaberex.cmp.client.crypto.VerifierBase;

import java.security.GeneralSecurityException;
import java.security.Signature;

/** Verifies in software (JCA) with the public key of the signer's certificate. */
public class SoftwareVerifier extends VerifierBase {
    protected final String algorithm;
    protected Signature signature;

    public SoftwareVerifier(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public void initWithKeyInfo(CertificateInfo signerCert) throws CertProcessingException {
        try {
            signature = Signature.getInstance(algorithm);
            signature.initVerify(signerCert.getX509Certificate().getPublicKey());
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public void update(byte[] input) throws CertProcessingException {
        try {
            signature.update(input);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }

    @Override
    public boolean verify(byte[] sig) throws CertProcessingException {
        try {
            return signature.verify(sig);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }
    }
}
