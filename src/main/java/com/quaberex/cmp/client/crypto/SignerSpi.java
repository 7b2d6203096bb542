/*
 * Abstract contract for signing engines. SignatureSigner picks a subclass by key type, calls one
 * of the engineInit overloads, feeds data through engineUpdate and collects the result from
 * engineSign.
 */
package com.quaberex.cmp.client.crypto;

import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;

import java.security.PrivateKey;

public abstract class SignerSpi
{
    public abstract void engineInit(final EncodableKey key)
            throws CertProcessingException;

    /**
     * Used by SignatureSigner.initWithPrivateKeyAndInfo to pass along the signer's certificate
     * information.
     */
    public abstract void engineInit(final EncodableKey key,
            CertificateInfo signerCertificate) throws CertProcessingException;

    public abstract void engineInit(final PrivateKey key)
            throws CertProcessingException;

    public abstract void engineUpdate(final byte[] input)
            throws CertProcessingException;

    public abstract void engineUpdate(final byte[] input, int offset,
            int length) throws CertProcessingException;

    public abstract byte[] engineSign() throws CertProcessingException;

    public abstract void engineReset();

    public abstract void engineDoFinal();
}
