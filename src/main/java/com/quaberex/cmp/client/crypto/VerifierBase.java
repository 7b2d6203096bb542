package com.quaberex.cmp.client.crypto;

import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.cert.CertificateInfo;

/**
 * 전자서명 검증 엔진의 기본 클래스
 */
public abstract class VerifierBase {
    /**
     * Initialize this verifier with the given public key
     * @param signerCert keyInfo to use as a key for this verifier
     * @exception CertProcessingException if the given keyInfo is invalid
     */
    public abstract void initWithKeyInfo(CertificateInfo signerCert) throws CertProcessingException, LocalizedException;

    /**
     * Feeds the signed data to this verifier
     * @param input   signed data
     */
    public abstract void update (byte[] input) throws CertProcessingException, LocalizedException;
    /**
     * Returns whether the signature matches the data passed to update. SignatureVerifier calls it
     * only after checking that an engine was selected.
     */
    public abstract boolean verify (byte[] signature) throws CertProcessingException, LocalizedException;

}
