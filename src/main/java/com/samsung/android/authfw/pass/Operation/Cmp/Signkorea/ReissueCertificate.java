/*
 * Declines certificate reissue. For a non-zero uid it discards the auth tokens and OperationArgs
 * held for that uid and reports result 70; for uid 0 it reports 255. Of the constructor's
 * arguments, only uid is kept.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.pass.PassCallback;

public class ReissueCertificate extends Operation {
    private static final String TAG = ReissueCertificate.class.getSimpleName();
    private final int mOpCode = 49;
    private int mUid = 0;

    public ReissueCertificate(PassCallback callback, String algorithm, String refNumber, String authCode, String caAddress, byte[] magicCode, int uid) {
        super(callback);
        mUid = uid;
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
        PSLog.i(TAG, "skric");
        PSLog.w(TAG, "not supported operation");
        OperationArgs opArgs = null;
        // A uid of 0 counts as absent, so no OperationArgs lookup or cleanup happens on this path.
        if(mUid == 0) {
            PSLog.e(TAG, "uid is null");
            sendResult(255);
        } else {
            opArgs = AuthenticateManager.getInstance().getOperationArgs(mUid);
            if(opArgs == null) {
                PSLog.w(TAG, "getting aop fail");
            }

            // Although nothing is reissued, the stored tokens and OperationArgs are cleared the
            // same way IssueCertificate.finishFlow clears them, so a later lookup for this uid
            // finds nothing. A missing entry is only logged.
            if(opArgs != null) {
                opArgs.setFidoAuthAuthToken(null);
                opArgs.setFidoAuthAuthTokenSignature(null);
                opArgs.setFidoAuthVerifyToken(null);
                AuthenticateManager.getInstance().removeOperationArgs(mUid);
            }

            sendResult(70);
        }
    }
}
