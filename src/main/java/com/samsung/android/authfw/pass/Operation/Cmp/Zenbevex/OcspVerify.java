/*
 * Reports an OCSP verification request as unsupported: run() logs and always sends result 70. The
 * handle and listener go to Operation, and the other constructor arguments are not kept.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.logger.PSLog;

/**
 * ZENBEVEX 기준 ocsp verify operation 클래스
 */
public class OcspVerify extends Operation {
    private final static String ZENBEVEX_OCSP_TAG = OcspVerify.class.getSimpleName();
    /**
     * Operation code 52, returned by getOpCode.
     */
    private final int mOpCode = 52;


    @Override
    public int getOpCode() {
        return mOpCode;
    }

    @Override
    public String getTag() {
        return ZENBEVEX_OCSP_TAG;
    }

    public OcspVerify(int handle, ICertificateListener listener, byte[] certId, String serverAddr, String caCert) {
        super(handle, listener);
    }

    @Override
    public void run() {
        PSLog.i(ZENBEVEX_OCSP_TAG, "yov");
        PSLog.w(ZENBEVEX_OCSP_TAG, "not supported operation");
        // 70 is the same code the reissue and revoke operations send when they do not perform
        // their work.
        sendResult(70);
    }

}
