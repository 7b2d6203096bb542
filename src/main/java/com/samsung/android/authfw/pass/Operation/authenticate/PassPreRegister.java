/*
 * Prepares a registration by getting a FIDO "Reg" request after a transaction round trip. run
 * checks the app fields and requires a verification type that AuthenticatorType knows and that
 * PassAuthenticatorManager lists as supported. It then always sends a transaction, whose reply
 * leads to doFidoPrepareOperation and then sendUafRequest("Reg"). completePrepareOperation stores
 * the returned UAF request in the arguments, files them with AuthenticateManager under the calling
 * uid, and reports 0. The verify and complete steps throw AssertionError.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class PassPreRegister extends PassOperation {
    private static final String TAG = PassPreRegister.class.getSimpleName();

    /**
     * Uses the same transaction type as PassRegister.
     */
    private static final int TX_CODE = 0;
    private static final int OP_CODE = 16;

    /**
     * Holds the caller's own object, so the event id and UAF request set here are visible to
     * whoever else holds it.
     */
    private final OperationArgs mArgs;
    private final int mCallingUid;

    PassPreRegister(Context context, int callingUid, OperationArgs args, PassCallback callback) {
        super(context, callback);
        mArgs = args;
        mCallingUid = callingUid;
    }

    @Override
    public void doFidoPrepareOperation(String samsungEventId) {
        // The id comes from the transaction response; this flow has no path that supplies it
        // directly.
        mArgs.setSamsungEventId(samsungEventId);

        sendUafRequest("Reg");
    }

    @Override
    void doFidoVerifyOperation(Intent mResponseIntent) {
        throw new AssertionError("doFidoVerifyOperation()");
    }

    @Override
    void completeFidoOperation(ServerResponse response) {
        throw new AssertionError("completeFidoOperation()");
    }

    @Override
    void processFido() {
        throw new AssertionError("processFido()");
    }

    @Override
    void completePrepareOperation(ReturnUafRequest response) {
        mArgs.setReturnUafRequest(response);

        // Stored under the constructor's uid, so a later step for the same caller can find the UAF
        // request again.
        AuthenticateManager.getInstance().setOperationArgs(mCallingUid, getOperationArgs());

        sendErrorCode(0);
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    public void run() {

        try {
            Preconditions.checkArgument(
                    !mArgs.getAppId().isEmpty(),
                    "appId is invalid");
            Preconditions.checkArgument(
                    !mArgs.getAppVer().isEmpty(),
                    "appVer is invalid");
            Preconditions.checkArgument(
                    !mArgs.getAppCertHash().isEmpty(),
                    "appCertHash is invalid");
            // Two checks. The type must first be known at all, then supported on this device. The
            // failure message lists the enabled authenticators, not the supported ones.
            Preconditions.checkArgument(
                    AuthenticatorType.contains(mArgs.getVerificationType()),
                    "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(
                    PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList().contains(mArgs.getVerificationType()),
                    "Not support authenticator : "
                            + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList()
            );
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }
        // Unlike pre-authentication, a transaction is always sent, because no event id is taken
        // from the caller.
        sendTransaction();
    }
}
