/*
 * Runs the Mwbi unbind step. run checks that the verification type is known and enabled and calls
 * processFido, and processOperation posts a body built with MwbiAuthRequest to MBI_UNBIND.
 * postProcessOperation parses the reply, checks the token with processPostUnbind, stores the args
 * in AuthenticateManager under the calling uid and sends the token to the caller. A first
 * signature failure saves the response and starts certificate recovery, which
 * resumeCertificatesRecoveryTransaction later replays. Failures report error code 255.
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

class MwbiUnbind extends SaasUnbind {

    private static final String TAG = MwbiUnbind.class.getSimpleName();

    private static final int OP_CODE = 4112;

    private final MwbiOperationArgs mArgs;
    /**
     * Holds the raw unbind response during certificate recovery, for the replay in
     * resumeCertificatesRecoveryTransaction.
     */
    private String mUnbindResponse;

    MwbiUnbind(final Context context, final int callingUid, final MwbiOperationArgs args, final PassCallback callback) {
        super(context, callingUid, args, callback);
        mArgs = args;
    }

    private String getUnbindBody() throws Exception {

        // Uses the same fields as the authenticate body: site id, encrypted site URL hash, event
        // id, the verification type's integer value and partner audit support.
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
    void postProcessOperation(String inResponse) {
        MwbiResponse response;

        try {
            response = MwbiResponse.fromJson(inResponse);
        } catch (IllegalArgumentException |IllegalStateException e) {
            PSLog.e(TAG, "MwbiResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        boolean result = false;
        try {
            result = processPostUnbind(response.getAuthTokenEnc());
        } catch (SignatureException e) {
            // Recover the certificates once, then retry with the saved response
            if (getCertificateRecoveryCount() < 1) {
                // Only while the recovery count is below 1 is the response kept and the method
                // returned from to wait for recovery; a later signature failure falls through as a
                // failed result, and the FIDO token fields in the args are left as they are.
                mUnbindResponse = inResponse;
                sendTransactionForCertificatesRecovery(new SaasOperation.CertificatesRecoveryTransactionListener());
                return;
            }

            result = false;
        }

        if (!result) {
            PSLog.e(TAG, "processPostAuthenticate failed");
            sendErrorCode(255);
            return;
        }

        // Args are saved per calling uid only after a successful unbind check.
        AuthenticateManager.getInstance().setOperationArgs(getCallingUid(), mArgs);
        sendAuthTokenEnc(response.getAuthTokenEnc());
    }

    @Override
    void processOperation() {
        try {
            sendServerRequest(SvcNetworkOperationTypes.MBI_UNBIND, getUnbindBody());
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        postProcessOperation(mUnbindResponse);
    }

    @Override
    public void run() {
        try {
            // These checks read mArgs directly; a failed check throws IllegalArgumentException,
            // which is caught below and reported as error 255.
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()), "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(mArgs.getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            processFido();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
