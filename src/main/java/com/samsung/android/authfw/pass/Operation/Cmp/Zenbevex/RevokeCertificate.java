/*
 * Answers certificate revocation requests without revoking anything. run() sends 255 when the uid
 * is 0 and otherwise sends 70. Only the uid is kept from the constructor arguments.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.logger.PSLog;

/**
 * ZENBEVEX 기준 인증서 폐기 operation 클래스
 */
public class RevokeCertificate extends Operation {
    private final static String ZENBEVEX_REVOKE_TAG = RevokeCertificate.class.getSimpleName();
    /**
     * Operation code 51, returned by getOpCode.
     */
    private final int mOpCode = 51;
    /**
     * Zero means no uid, which is the only input run() checks.
     */
    private int mUid = 0;

    @Override
    public int getOpCode() {
        return mOpCode;
    }

    @Override
    public String getTag() {
        return ZENBEVEX_REVOKE_TAG;
    }

    public RevokeCertificate(int handle, ICertificateListener listener, byte[] refNumber, int reasonCode, String serverAddr, byte[] signCert, int uid, String compnayToken) {
        super(handle, listener);
        mUid = uid;
    }

    @Override
    public void run() {
        PSLog.i(ZENBEVEX_REVOKE_TAG, "yrvc");
        PSLog.w(ZENBEVEX_REVOKE_TAG, "not supported operation for Zenbevex");

        // The uid check comes before the unsupported result, so a zero uid gives 255 instead of
        // 70.
        if (mUid == 0) {
            PSLog.e(ZENBEVEX_REVOKE_TAG, "uid is null");
            sendResult(255);
            return;
        }

        sendResult(70);
    }
}
