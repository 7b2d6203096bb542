/*
 * A fallback manager whose factory methods each return a new CmpErrorOperation. They ignore every
 * argument except the request code and listener. When that operation runs, it reports result 69 to
 * the listener with no additional data and does nothing else. Callers therefore receive a uniform
 * failure through the normal listener path.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.logger.PSLog;

public class ErrorOperationManager implements IOperationManager {
    /**
     * An inner, non-static class, so each instance holds a reference to the manager that created
     * it.
     */
    public class CmpErrorOperation extends Operation {

        private final String TAG = CmpErrorOperation.class.getSimpleName();

        public CmpErrorOperation(int requestCode, ICertificateListener passListener) {
            super(requestCode, passListener);
        }

        @Override
        public void run() {
            PSLog.i(TAG, "eo");
            // Uses the one-argument sendResult, so the listener receives null as its additional
            // data.
            sendResult(69);
        }

        @Override
        public int getOpCode() {
            return 0;
        }

        @Override
        public String getTag() {
            return TAG;
        }

    }

    public Operation IssueCertificate(int requestCode, ICertificateListener listener, String appGroupID, String appHash, String svcUserID, String authType, byte[] certificate, int scheme, String additionalData) {
        return new CmpErrorOperation(requestCode, listener);
    }

    public Operation ReissueCertificate(int requestCode, ICertificateListener listener, String appID, String caToken, String accountKey, String authType, byte[] supplementay1, int scheme, String caType) {
        return new CmpErrorOperation(requestCode, listener);
    }

    /**
     * The parameter names differ from the interface's, but the types and their order match, so
     * this still implements RevokeCertificate.
     */
    public Operation RevokeCertificate(int requestCode, ICertificateListener listener, byte[] serialNumber, int reasonCode, String subjectDN, byte[] issuerDN, int mode, String additionalData) {
        return new CmpErrorOperation(requestCode, listener);
    }

    public Operation UpdateCertificate(int requestCode, ICertificateListener listener, String svcID, byte[] certificate, String oldTK, byte[] oldTC, int mode, String additionalData) {
        return new CmpErrorOperation(requestCode, listener);
    }

    public Operation OcspVerify(int requestCode, ICertificateListener passListener, byte[] certificate, String appHash, String hashfidoSignSig) {
        return new CmpErrorOperation(requestCode, passListener);
    }
}
