/*
 * Keeps SaasPreUnbind's inherited behaviour and supplies its own opcode through the getOpCode
 * override.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class ChnlPreUnbind extends SaasPreUnbind {
    /**
     * Opcode 12292, between ChnlAuthenticate's 12291 and ChnlUnbind's 12293.
     */
    private static final int OP_CODE = 12292;
    private static final String TAG;

    static {
        TAG = ChnlPreUnbind.class.getSimpleName();
    }

    /**
     * Forwards context, caller uid, arguments and callback unchanged to SaasPreUnbind, adding no
     * checks of its own.
     */
    ChnlPreUnbind(Context context, int callingUid, OperationArgs operationArgs, PassCallback callback) {
        super(context, callingUid, operationArgs, callback);
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    String getTag() {
        return super.getTag();
    }
}
