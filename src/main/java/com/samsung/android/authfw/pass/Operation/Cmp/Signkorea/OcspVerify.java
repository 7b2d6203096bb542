/*
 * Declines OCSP verification. The constructor accepts a certificate, a CA address and a reference
 * number but keeps none of them, and run() only logs that the operation is unsupported and reports
 * result 70.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.pass.PassCallback;

public class OcspVerify extends Operation {
    private static final String TAG = OcspVerify.class.getSimpleName();
    private final int mOpCode = 52;

    public OcspVerify(PassCallback callback, byte[] certificate, String caAddress, String refNumber) {
        super(callback);
    }

    @Override
    protected int getOpCode() {
        return mOpCode;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        PSLog.i(TAG, "skov");
        PSLog.w(TAG, "not supported operation");
        sendResult(70);
    }
}
