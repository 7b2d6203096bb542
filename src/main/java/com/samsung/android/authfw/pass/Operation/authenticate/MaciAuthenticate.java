/*
 * Performs the authenticate step, opcode 4099, of the transaction flow. run checks that the chosen
 * verification type is known and currently enabled, then starts the inherited FIDO flow; any
 * failure there is reported as 255. processOperation sends a WebAuthRequest body to the MCI_AUTH
 * service. postProcessOperation reads the encrypted auth token from the WebAuthResponse and passes
 * it on through sendAuthTokenEnc. This operation has no prepare step, so completePrepareOperation
 * throws if it is ever called.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import helper.KeyUtil;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.WebAuthRequest;
import com.samsung.android.authfw.pass.net.message.WebAuthResponse;

class MaciAuthenticate extends SaasAuthenticate {
    private static final String TAG = MaciAuthenticate.class.getSimpleName();
    /**
     * Matches the opcode that AuthenticationFactory maps to this class. sendErrorCode puts it into
     * every error result.
     */
    private static final int OP_CODE = 4099;

    private final MaciOperationArgs mArgs;

    public MaciAuthenticate(Context context, int user, int requestCode, MaciOperationArgs args, IOperationAuthListener listener) {
        super(context, user, requestCode, args, listener);
        mArgs = args;
    }

    @Override
    public int getTransactionType() {
        return 142;
    }

    @Override
    public void completePrepareOperation(ReturnUafRequest returnUafRequest) {
        // Throws AssertionError whenever it is called.
        throw new AssertionError("completePrepareOperation()");
    }

    @Override
    public int getOpCode() {
        return OP_CODE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void postProcessOperation(String inResponse) {
        WebAuthResponse webAuthResponse;
        try {
            // Only these two exception types are caught and turned into error 255. Any other
            // exception propagates.
            webAuthResponse = WebAuthResponse.fromJson(inResponse);
        } catch (final IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "MwciResponse.fromJson(inResponse=" + inResponse + ") " +
                    "occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        String authTokenEnc = webAuthResponse.getAuthTokenEnc();
        sendAuthTokenEnc(authTokenEnc);
    }

    @Override
    public void processOperation() {

        // getBody returns null when the request could not be built, and that null is passed on
        // unchanged.
        String inBody = getBody();

        sendServerRequest(SvcNetworkOperationTypes.MCI_AUTH, inBody);
    }

    private String getBody() {
        String inBody;
        try {
            // The authenticator type name is converted to its integer code. An unknown name or a
            // builder failure leaves the body null.
            WebAuthRequest webAuthRequest = WebAuthRequest.newBuilder(mArgs.getSvcEventId(),
                    mArgs.getSiteId(),
                    mArgs.getSiteUrlHashEnc(),
                    AuthenticatorType.integerValueOf(mArgs.getVerificationType()),
                    getPartnerAuditSupport()).build();
            inBody = webAuthRequest.toJson();
        } catch (Exception e){
            PSLog.e(TAG, e.getMessage());
            inBody = null;
        }

        return inBody;
    }

    @Override
    public void run() {
        try {
            String authenticatorType = getOperationArgs().getVerificationType();
            boolean isExist = AuthenticatorType.contains(authenticatorType);
            // An unknown type fails here, which skips processFido and reports 255 through the
            // catch block below.
            Checks.checkArgument("authenticatorType is invalid : " + getOperationArgs().getVerificationType(), isExist);

            // The type must also be in the enabled authenticator list; the failure message
            // includes that list.
            boolean isEnabled = PassAuthenticatorManager.getInstance().isEnabled(getOperationArgs().getVerificationType());
            Checks.checkArgument("[" + getOperationArgs().getVerificationType() + "] is not contains enabled authenticator list"
                    + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList(), isEnabled);

            // Reached only after both checks pass.
            processFido();
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            sendErrorCode(255);
        }
    }
}
