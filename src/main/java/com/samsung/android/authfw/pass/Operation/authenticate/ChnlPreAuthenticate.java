/*
 * Inherits everything from SaasPreAuthenticate and swaps in its own opcode and tag through the
 * getOpCode and getTag overrides.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class ChnlPreAuthenticate extends SaasPreAuthenticate {
    /**
     * Opcode 12290, sitting between ChnlBind's 12289 and ChnlAuthenticate's 12291.
     */
    private static final int OP_CODE = 12290;
    private static final String TAG;

    static {
        // Set once at class load; getSimpleName yields ChnlPreAuthenticate without the package
        // prefix.
        TAG = ChnlPreAuthenticate.class.getSimpleName();
    }

    ChnlPreAuthenticate(Context context, int callingUid, OperationArgs operationArgs, PassCallback callback) {
        super(context, callingUid, operationArgs, callback);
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
