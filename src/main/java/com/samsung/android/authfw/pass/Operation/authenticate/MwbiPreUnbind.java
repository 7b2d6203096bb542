/*
 * Mwbi pre-unbind operation: before calling prepareFidoAuthenticate, run requires the verification
 * type to be a known AuthenticatorType that is enabled in PassAuthenticatorManager.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class MwbiPreUnbind extends SaasPreUnbind {

    private static final String TAG = MwbiPreUnbind.class.getSimpleName();
    private static final int OP_CODE = 4105;

    MwbiPreUnbind(final Context context, final int callingUid, final MwbiOperationArgs args, final PassCallback callback) {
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
            // The type check runs first, so the enabled lookup only sees known types; either
            // failed check throws IllegalArgumentException, which is logged, together with the
            // enabled list, and reported as error 255.
            Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()), "authenticatorType is invalid : " + getOperationArgs().getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(getOperationArgs().getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            prepareFidoAuthenticate();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
