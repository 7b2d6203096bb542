/*
 * Runs the Mwci authentication step. run checks that the verification type is known and enabled
 * and calls processFido, and processOperation posts the request body to MCI_AUTH.
 * postProcessOperation parses the reply with MwciResponse and forwards the encrypted token to the
 * caller with no post-authentication check, no certificate recovery and no args stored in
 * AuthenticateManager. completePrepareOperation throws AssertionError, so this operation must not
 * be driven through the prepare path.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.MwciRequest;
import com.samsung.android.authfw.pass.net.message.MwciResponse;
import com.samsung.android.pass.PassCallback;

class MwciAuthenticate extends SaasAuthenticate {

    private static final String TAG = MwciAuthenticate.class.getSimpleName();

    private static final int OP_CODE = 4097;

    private final MwciOperationArgs mArgs;

    MwciAuthenticate(final Context context, final int callingUid, final MwciOperationArgs args, final PassCallback callback) {
        super(context, callingUid, args, callback);
        mArgs = args;
    }

    /**
     * Builds the JSON body with the event id first, then the site id, encrypted site URL hash, the
     * verification type's integer value and partner audit support; an exception during building is
     * logged rather than thrown.
     */
    private String getBody() {
        String body = null;
        try {

            body = MwciRequest.newBuilder(mArgs.getSvcEventId(), mArgs.getSiteId(), mArgs.getSiteUrlHashEnc(),
                    AuthenticatorType.integerValueOf(mArgs.getVerificationType()), getPartnerAuditSupport()).build().toJson();

        } catch (Exception e) {
            PSLog.e(TAG, e.getMessage());
        }
        return body;
    }

    @Override
    void completePrepareOperation(ReturnUafRequest returnUafContent) {
        throw new AssertionError("completePrepareOperation()");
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
        MwciResponse response;

        try {
            response = MwciResponse.fromJson(inResponse);
        } catch (IllegalArgumentException |IllegalStateException e) {
            PSLog.e(TAG, "MwciResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            // A reply that fails to parse ends with error 255, and no token is sent.
            sendErrorCode(255);
            return;
        }

        sendAuthTokenEnc(response.getAuthTokenEnc());
    }

    @Override
    void processOperation() {
        // There is no try block here, because exceptions from building the body are already
        // handled inside getBody.
        sendServerRequest(SvcNetworkOperationTypes.MCI_AUTH, getBody());
    }

    @Override
    public void run() {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()), "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(mArgs.getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            processFido();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
