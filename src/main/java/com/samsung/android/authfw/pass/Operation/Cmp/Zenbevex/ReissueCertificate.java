/*
 * Answers certificate reissue requests without reissuing anything. run() sends 255 when the uid is
 * 0 and otherwise sends 70. Only the uid is kept from the constructor arguments.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.logger.PSLog;

/**
 * ZENBEVEX 기준 인증서 재발급 operation 클래스
 */
public class ReissueCertificate extends Operation {
    private final static String ZENBEVEX_REISSUE_TAG = ReissueCertificate.class.getSimpleName();
    /**
     * Operation code 49, returned by getOpCode.
     */
    private final int mOpCode = 49;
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
        return ZENBEVEX_REISSUE_TAG;
    }

    public ReissueCertificate(int handle, ICertificateListener listener, String algorithm, String refNumber, String authCode, String caAddress, byte[] certId, int uid, String compnayToken) {
        super(handle, listener);
        mUid = uid;
    }

    @Override
    public void run() {
        PSLog.i(ZENBEVEX_REISSUE_TAG, "yric");
        PSLog.w(ZENBEVEX_REISSUE_TAG, "unsupported operation");

        // The uid check comes before the unsupported result, so a zero uid gives 255 instead of
        // 70.
        if (mUid == 0) {
            PSLog.e(ZENBEVEX_REISSUE_TAG, "uid is null");
            sendResult(255);
            return;
        }

        sendResult(70);
    }
}
