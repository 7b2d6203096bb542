/*
 * Deregisters an authenticator for a calling app: run checks the app identity fields and that the
 * verification type is supported, then starts the base-class transaction. doFidoPrepareOperation
 * stores the event id and sends the "Dereg" UAF request. completePrepareOperation passes the
 * returned request to UafClient, removes the local authenticator and reports success. The verify
 * step only parses and logs the response.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

class PassDeregister extends PassOperation {
    private static final String TAG = PassDeregister.class.getSimpleName();
    private static final int OP_CODE = 0x14;
    private static final int TX_CODE = 1;
    private static final int FIDO_DEREGISTER = 2;
    private final OperationArgs mArgs;
    private final int mCallingUid;

    PassDeregister(Context context, int callingUid, OperationArgs args, PassCallback callback) {
        super(context, callback);

        mArgs = args;
        mCallingUid = callingUid;
    }

    @Override
    void completeFidoOperation(ServerResponse sr) {
        // The deregister flow ends in completePrepareOperation, so a FIDO completion here is
        // treated as a state error.
        throw new IllegalStateException("run - completeFidoOperation()");
    }

    @Override
    void completePrepareOperation(ReturnUafRequest returnUafRequest) {
        // The client call's outcome is not checked; local deregistration and the success code
        // follow regardless.
        UafClient.processDeregistrationRequest(
                getContext(), FIDO_DEREGISTER, returnUafRequest.getUafRequest(),
                new FidoOperation.FidoClientCallback());

        // A local deregistration failure is only logged and does not change the reported code.
        if (!PassAuthenticatorManager.getInstance().deregister(mArgs.getVerificationType())) {
            PSLog.e(TAG, "Fail to deregister [" + mArgs.getVerificationType() + "]");
            PSLog.e(TAG, "AuthenticatorMap is " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
        }
        PSLog.i(TAG, "[1][1]");

        // Always 0 once the request has been handed to the client.
        sendErrorCode(0);
    }

    @Override
    public void doFidoPrepareOperation(String eventId) {
        PSLog.v(TAG, "completeTransaction(" + eventId + ")");
        // The event id must be stored in mArgs before sendUafRequest, which builds the request
        // from these arguments.
        mArgs.setSamsungEventId(eventId);
        sendUafRequest("Dereg");
    }

    @Override
    void doFidoVerifyOperation(Intent intent) {
        String message = intent.getStringExtra("message");
        UafMessage uafMessage;
        try {
            uafMessage = UafMessage.fromJson(message);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.d(TAG, "UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
            // A parse failure returns without an error code, since the deregistration response
            // does not change the outcome.
            return;
        }

        PSLog.v(TAG, "result : " + uafMessage.toString());

        // Deregistration Response is do not care.
    }

    @Override
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    int getOpCode() {
        return OP_CODE;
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
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    void processFido() {
        // Authentication-only hook; run never reaches it here.
        throw new IllegalStateException("run - processFido()");
    }

    @Override
    public void run() {
        try {
            // The app identity strings must be non-empty; the authenticator only needs to be
            // supported, not enabled, so a disabled one can still be deregistered.
            Preconditions.checkArgument(!mArgs.getAppId().isEmpty(), "appId is invalid");
            Preconditions.checkArgument(!mArgs.getAppVer().isEmpty(), "appVer is invalid");
            Preconditions.checkArgument(!mArgs.getAppCertHash().isEmpty(), "appCertHash is invalid");
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()), "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList().contains(mArgs.getVerificationType()), "Not support authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }
        // Only reached when every check passes; failures report 255 and return above.
        sendTransaction();
    }
}
