/*
 * Implements IOperationManager by building a new Zenbevex operation for each request, passing the
 * caller's arguments straight through, in the same order, to that operation's constructor.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.IOperationManager;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;

/**
 * Maps each certificate request to its Zenbevex operation. Methods only construct the operation;
 * nothing runs or is checked here.
 */
public class ZenbevexOperationManager implements IOperationManager
{
    /**
     * IssueCertificate and ReissueCertificate take the same parameters and differ only in which
     * class is built.
     */
    @Override
    public Operation IssueCertificate(int operationId, final ICertificateListener iCertificateListener, final String algorithm, final String caAddress, final String referenceValue, final String authorizationCode, final byte[] magicCode, final int uid, final String certTokenJson) {
        return new IssueCertificate(operationId, iCertificateListener, algorithm, caAddress, referenceValue, authorizationCode, magicCode, uid, certTokenJson);
    }
    
    /**
     * OcspVerify is the only factory here with no algorithm, uid or magic code; it gets the
     * certificate and OCSP address instead.
     */
    @Override
    public Operation OcspVerify(final int operationId, final ICertificateListener iCertificateListener, final byte[] certificate, final String ocspAddress, final String certTokenJson) {
        return new OcspVerify(operationId, iCertificateListener, certificate, ocspAddress, certTokenJson);
    }
    
    @Override
    public Operation ReissueCertificate(int operationId, final ICertificateListener iCertificateListener, final String algorithm, final String caAddress, final String referenceValue, final String authorizationCode, final byte[] magicCode, final int uid, final String certTokenJson) {
        return new ReissueCertificate(operationId, iCertificateListener, algorithm, caAddress, referenceValue, authorizationCode, magicCode, uid, certTokenJson);
    }
    
    /**
     * The revocation reason is passed through unchanged, with no range check here.
     */
    @Override
    public Operation RevokeCertificate(int operationId, final ICertificateListener iCertificateListener, final byte[] certificate, final int reason, final String caAddress, final byte[] magicCode, final int uid, final String certTokenJson) {
        return new RevokeCertificate(operationId, iCertificateListener, certificate, reason, caAddress, magicCode, uid, certTokenJson);
    }
    
    /**
     * Unlike issuing, an update takes the current certificate bytes and no reference value or
     * authorization code. The returned operation reads them when its run() is called.
     */
    @Override
    public Operation UpdateCertificate(int operationId, final ICertificateListener iCertificateListener, final String algorithm, final byte[] certificate, final String caAddress, final byte[] magicCode, final int uid, final String certTokenJson) {
        return new UpdateCertificate(operationId, iCertificateListener, algorithm, certificate, caAddress, magicCode, uid, certTokenJson);
    }
}
