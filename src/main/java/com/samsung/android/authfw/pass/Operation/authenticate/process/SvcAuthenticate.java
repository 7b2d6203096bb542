/*
 * Authenticates a service user against the server and then checks the returned token locally. run
 * sends message 3 with the user id, an authenticator type derived from the verification type,
 * partner-audit support and the event id. completeServerResponse parses the reply, stores the auth
 * token, builds an AuthenticateResult and ResultDataArgs, and stores the result args and reports 0
 * only after the post-authenticate check succeeds. That check requires process code 35 or 40 and
 * non-empty app, user and event fields, then keeps the verify token from verifyAuthAuthToken on
 * the operation, clearing the intermediate token and signature unless they must be kept.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SvcAuthOperation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.net.message.AuthenticateRequest;
import com.samsung.android.authfw.pass.net.message.AuthenticateResponse;

public class SvcAuthenticate extends SvcProcess {
    private static final String TAG = SvcAuthenticate.class.getSimpleName();

    private final SvcAuthOperation mOperation;

    public SvcAuthenticate(Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);

        // Cast via getOperation(), the same object passed to super; any verify token already on
        // the operation is cleared so it is set again only by a successful check.
        mOperation = (SvcAuthOperation) getOperation();
        mOperation.setFidoAuthVerifyToken(null);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        final String body = getSvcAuthBody();
        final int msgId = 3;

        sendServerRequest(msgId, body);
    }

    private String getSvcAuthBody() {
        // integerValueOf maps the numeric verification type onto the enum sent in the request; the
        // raw number is still used for the result built later.
        final AuthenticatorType authType = AuthenticatorType.integerValueOf(mOperation.getVerificationType());
        AuthenticateRequest requestMessage = AuthenticateRequest.newBuilder(
                mOperation.getSvcUserId(), authType, getPartnerAuditSupport())
                .setSvcEventId(mOperation.getSvcEventId())
                .build();

        return requestMessage.toJson();
    }

    @Override
    protected void completeServerResponse(String inResponse) {
        //AuthenticateResponse Parsing
        AuthenticateResponse authenticateResponseMessage;
        try {
            authenticateResponseMessage = AuthenticateResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "AuthenticateResponse.fromJson(inResponse="
                    + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }
        // The token is stored before the post-authenticate check, so it stays on the operation
        // even if that check fails.
        mOperation.setAuthToken(authenticateResponseMessage.getAuthToken());

        final AuthenticateResult authenticateResult = AuthenticateResult
                .newBuilder(mOperation.getSvcUserId(), authenticateResponseMessage.getAuthToken(), mOperation.getVerificationType())
                .setSvcEventId(mOperation.getSvcEventId())
                .build();

        //create ResultDataArgs
        ResultDataArgs resultArgs = ResultDataArgs.newBuilder(getOperation().getProcessCode(), 0)
                .setAuthenticateResult(authenticateResult.toJson())
                .build();

        // The result args are built first but only saved with setSvcResult after this check
        // passes; on failure the caller gets 255 and setSvcResult is not called.
        if(!processPostAuthenticate(authenticateResult)) {
            PSLog.e(TAG, "processPostBind failed");
            sendErrorCode(255);
            return;
        }

        mOperation.setSvcResult(resultArgs);
        sendErrorCode(0);
    }

    /**
     * Turns any exception, including IllegalStateException from a failed Preconditions check, into
     * false so the caller has a single failure path.
     */
    private boolean processPostAuthenticate(AuthenticateResult result) {
        boolean rslt;
        try {
            rslt = doProcessPostAuthenticate(result);
        } catch (Exception e) {
            PSLog.e(TAG, "doProcessPostBind failed : " + e.getMessage());
            rslt = false;
        }

        return rslt;
    }

    private boolean doProcessPostAuthenticate(AuthenticateResult result) {
        // Clearing first means every false return leaves the verify token null, since it is set
        // only just before rslt becomes true.
        mOperation.setFidoAuthVerifyToken(null);
        boolean rslt = false;

        //argument checks
        Preconditions.checkState(35 == mOperation.getProcessCode() ||
                40 == mOperation.getProcessCode());

        // With the process-code check above, these throw IllegalStateException for a null or empty
        // app cert hash, app id, service user id or either event id.
        Preconditions.checkState(mOperation.getAppCertHash() != null &&
                mOperation.getAppCertHash().length() > 0);

        Preconditions.checkState(mOperation.getAppId() != null &&
                mOperation.getAppId().length() > 0);

        Preconditions.checkState(mOperation.getSvcUserId() != null &&
                mOperation.getSvcUserId().length() > 0);

        Preconditions.checkState(mOperation.getSamsungEventId() != null &&
                mOperation.getSamsungEventId().length() > 0);

        Preconditions.checkState(mOperation.getSvcEventId() != null &&
                mOperation.getSvcEventId().length() > 0);

        // The do/while(false) lets each failure break to the single return with rslt still false.
        do {
            if (result == null || result.getSvcAuthToken().length() == 0) {
                PSLog.e(TAG, "authenticateResult is invalid");
                break;
            }

            // Called before the clearing below, so it runs while the intermediate token and
            // signature are still on the operation.
            byte[] verifyToken = verifyAuthAuthToken();

            //clear intermediate authToken and authTokenSignature
            if (!mOperation.isNonVolatileFidoAuthVerifyTokenRequired(getContext())) {
                mOperation.setFidoAuthAuthToken(null);
                mOperation.setFidoAuthAuthTokenSignature(null);
            }

            if (verifyToken == null || verifyToken.length == 0) {
                PSLog.e(TAG, "verifyAuthAuthToken failed");

                // Cleared here whatever the non-volatile setting, so a failed verification never
                // leaves them stored.
                mOperation.setFidoAuthAuthToken(null);
                mOperation.setFidoAuthAuthTokenSignature(null);

                break;
            }

            mOperation.setFidoAuthVerifyToken(verifyToken);
            rslt = true;
        } while (false);

        return rslt;
    }
}
