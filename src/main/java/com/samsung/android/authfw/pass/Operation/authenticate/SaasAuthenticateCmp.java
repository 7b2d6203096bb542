/*
 * Behaves exactly like SaasAuthenticate. It overrides only the op code, which becomes 38, and the
 * log tag, so the inherited flow runs under this operation's own code.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class SaasAuthenticateCmp extends SaasAuthenticate {
    private static final String TAG = SaasAuthenticateCmp.class.getSimpleName();
    private static final int OP_CODE = 38;

    SaasAuthenticateCmp(Context context, int callingUid, OperationArgs args, PassCallback callback) {
        super(context, callingUid, args, callback);
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    String getTag() {
        return TAG;
    }

}
