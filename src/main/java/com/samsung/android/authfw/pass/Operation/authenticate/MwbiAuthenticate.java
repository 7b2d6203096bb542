/*
 * Runs the Mwbi authentication step. run checks that the requested verification type is known and
 * enabled, then starts the FIDO flow with processFido, and processOperation posts the request body
 * to MBI_AUTH. The reply comes back through postProcessOperation, which parses it and checks its
 * encrypted token with processPostAuthenticate. On success the args are stored in
 * AuthenticateManager under the calling uid before the token is sent to the caller. A signature
 * failure triggers one certificate recovery, after which resumeCertificatesRecoveryTransaction
 * replays the saved response, and every failure path reports error code 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.MwbiAuthRequest;
import com.samsung.android.authfw.pass.net.message.MwbiResponse;
import com.samsung.android.pass.PassCallback;

import java.security.SignatureException;

class MwbiAuthenticate extends SaasAuthenticate {

    private static final String TAG = MwbiAuthenticate.class.getSimpleName();

    private static final int OP_CODE = 4104;

    private final MwbiOperationArgs mArgs;
    /**
     * Holds the raw server response while certificates are recovered, so
     * resumeCertificatesRecoveryTransaction can replay it; it is set only on the first signature
     * failure.
     */
    private String mAuthenticateResponse;

    MwbiAuthenticate(final Context context, final int callingUid, final MwbiOperationArgs args, final PassCallback callback) {
        super(context, callingUid, args, callback);
        mArgs = args;
    }

    private String getAuthBody() throws Exception {

        // Builds the JSON body from the site id, encrypted site URL hash, event id, the
        // verification type's integer value and partner audit support; any exception propagates to
        // processOperation, which turns it into error 255.
        return MwbiAuthRequest.newBuilder(mArgs.getSiteId(), mArgs.getSiteUrlHashEnc(), mArgs.getSvcEventId(),
                AuthenticatorType.integerValueOf(mArgs.getVerificationType()), getPartnerAuditSupport()).build().toJson();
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
    void postProcessOperation(final String inResponse) {
        MwbiResponse response;

        try {
            // A response that cannot be parsed ends the operation with error 255 before any token
            // check is made.
            response = MwbiResponse.fromJson(inResponse);
        } catch (IllegalArgumentException |IllegalStateException e) {
            PSLog.e(TAG, "MwbiResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        boolean result = false;
        try {
            result = processPostAuthenticate(response.getAuthTokenEnc());
        } catch (SignatureException e) {
            // Recover the certificates once, then retry with the saved response
            if (getCertificateRecoveryCount() < 1) {
                // While the recovery count is still 0, the response is kept and the method returns
                // to wait for recovery; with a count of 1 or more, the signature failure becomes
                // final.
                mAuthenticateResponse = inResponse;
                sendTransactionForCertificatesRecovery(new SaasOperation.CertificatesRecoveryTransactionListener());
                return;
            }

            result = false;

            // On a final signature failure, the token and its signature are cleared from the args
            // before the error is reported.
            mArgs.setFidoAuthAuthToken(null);
            mArgs.setFidoAuthAuthTokenSignature(null);
        }

        if (!result) {
            PSLog.e(TAG, "processPostAuthenticate failed");
            sendErrorCode(255);
            return;
        }

        // The args are stored per calling uid only after a successful check, so later operations
        // for this uid can read them.
        AuthenticateManager.getInstance().setOperationArgs(getCallingUid(), mArgs);
        sendAuthTokenEnc(response.getAuthTokenEnc());
    }

    @Override
    void processOperation() {
        try {
            sendServerRequest(SvcNetworkOperationTypes.MBI_AUTH, getAuthBody());
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        postProcessOperation(mAuthenticateResponse);
    }

    @Override
    public void run() {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()), "authenticatorType is invalid : " + getOperationArgs().getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(getOperationArgs().getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            processFido();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
