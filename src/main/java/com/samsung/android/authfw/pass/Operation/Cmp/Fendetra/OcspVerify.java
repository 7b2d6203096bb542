/*
 * Declines OCSP verification. The constructor keeps only the callback, and run() logs and sends
 * result code 70 without contacting anything.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Fendetra;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.pass.PassCallback;

public class OcspVerify extends Operation {
    private static final String TAG = OcspVerify.class.getSimpleName();
    private final int mOpCode = 52;

    public OcspVerify(Context context, PassCallback passCallback, byte[] certificate, String caAddr, String rpURI){
        super(passCallback);
    }

    @Override protected int getOpCode() { return mOpCode; }

    @Override protected String getTag() { return TAG; }

    @Override
    public void run()
    {
        PSLog.i(TAG, "cov");
        PSLog.w(TAG, "not supported operation");
        // ReissueCertificate uses this same code when it declines.
        sendResult(70);
    }
}
