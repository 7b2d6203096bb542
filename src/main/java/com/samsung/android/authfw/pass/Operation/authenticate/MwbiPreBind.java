/*
 * Mwbi pre-bind operation: run checks that the requested verification type is a known
 * AuthenticatorType and that PassAuthenticatorManager has it enabled, then calls
 * prepareFidoAuthenticate.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class MwbiPreBind extends SaasPreBind {

    private static final String TAG = MwbiPreBind.class.getSimpleName();

    private static final int OP_CODE = 4101;

    MwbiPreBind(final Context context, final int callingUid, final MwbiOperationArgs args, final PassCallback callback) {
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

    @Override
    public void run() {
        try {
            // Preconditions.checkArgument throws IllegalArgumentException when a check fails, and
            // the catch turns that into a log entry and error 255, so prepareFidoAuthenticate is
            // never reached for an unknown or disabled type.
            Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()), "authenticatorType is invalid : " + getOperationArgs().getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(getOperationArgs().getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            prepareFidoAuthenticate();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
