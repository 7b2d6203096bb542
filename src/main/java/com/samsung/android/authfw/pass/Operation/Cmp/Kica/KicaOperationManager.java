/*
 * Creates the KICA certificate operations, one factory method per request type. Each method builds
 * the operation with the caller's arguments passed through unchanged and does not start it.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.IOperationManager;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;

public class KicaOperationManager implements IOperationManager {
    /**
     * IssueCertificate's constructor only stores fields, so this call cannot fail on bad input;
     * checks happen in its run.
     */
    @Override
    public Operation IssueCertificate(int requestId, ICertificateListener listener,
            String alg, String refNum, String authCode, String caAdd, byte[] magicCode, int uid, String certTokenJson) {
        return new IssueCertificate(requestId, listener, alg, refNum, authCode, caAdd, magicCode, uid, certTokenJson);
    }

    /**
     * OcspVerify parses the additional-data JSON in its constructor and can send result 255 to the
     * listener during this call.
     */
    @Override
    public Operation OcspVerify(int requestId, ICertificateListener listener, byte[] p7SignedData,
            String ocspAddress, String ocspAdditionalDataJson) {
        return new OcspVerify(requestId, listener, p7SignedData, ocspAddress, ocspAdditionalDataJson);
    }

    /**
     * Takes the same arguments as IssueCertificate; the resulting operation calls doRecovery where
     * issuing calls doInitialize.
     */
    @Override
    public Operation ReissueCertificate(int requestId, ICertificateListener listener, String alg, String refNum, String authCode,
            String caAdd, byte[] magicCode, int uid, String certTokenJson) {
        return new ReissueCertificate(requestId, listener, alg, refNum, authCode, caAdd, magicCode, uid, certTokenJson);
    }

    @Override
    public Operation RevokeCertificate(int requestId, ICertificateListener listener, byte[] magicCode, int uid,
            String refNum, byte[] authCode, int reasonCode, String certToken) {
        return new RevokeCertificate(requestId, listener, magicCode, uid, refNum, authCode, reasonCode, certToken);
    }

    @Override
    public Operation UpdateCertificate(int requestId, ICertificateListener listener, String refNum, byte[] authCode,
            String newAuthcode, byte[] newMagicCode, int uid, String certToken) {
        return new UpdateCertificate(requestId, listener, refNum, authCode, newAuthcode, newMagicCode, uid, certToken);
    }
}
