/*
 * Declines certificate reissue, but still consumes the caller's authentication state. Only the uid
 * is kept from the constructor. run() looks up that uid's OperationArgs, clears its three FIDO
 * tokens, removes it, and then sends result code 70.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Fendetra;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.pass.PassCallback;

public class ReissueCertificate extends Operation {
    private static final String TAG = ReissueCertificate.class.getSimpleName();
    private final int mOpCode = 49;

    private int mUid;

    public ReissueCertificate(Context context, PassCallback passCallback, String oldDn, String refnum, String authcode, String caAddr, byte[] magicCode, int uid){
        super(passCallback);

        mUid = uid;
    }

    @Override protected int getOpCode() { return mOpCode; }

    @Override protected String getTag() { return TAG; }

    @Override
    public void run()
    {
        PSLog.i(TAG, "cric");
        PSLog.w(TAG, "not supported operation");
        // A uid of 0 sends 255 at once, and nothing is cleared.
        if(mUid == 0)
        {
            PSLog.e(TAG, "uid is null");
            sendResult(255);
            return;
        }
        OperationArgs aop = AuthenticateManager.getInstance().getOperationArgs(mUid);

        if (aop == null)
        {
            PSLog.e(TAG, "getting aop fail");
        }

        // A missing OperationArgs is only logged, and the flow still ends with 70 instead of an
        // error code.
        if (aop != null)
        {
            aop.setFidoAuthAuthToken(null);
            aop.setFidoAuthAuthTokenSignature(null);
            aop.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(mUid);
        }

        sendResult(70);
    }
}
