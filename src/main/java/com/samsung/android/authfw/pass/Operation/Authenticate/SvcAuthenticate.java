/*
 * Authenticates the service user with the server. run posts the body built by getConnectionBody as
 * request kind 4, and the reply reaches completeServerResponse. That method parses the reply,
 * stores the auth token, checks the operation's state, and verifies the token, storing the
 * resulting verify token on the operation. It then sends a result with operation code 35 or
 * reports 255.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Networks.Message.AuthenticateRequest;
import com.samsung.android.authfw.pass.Networks.Message.AuthenticateResponse;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;

public class SvcAuthenticate extends SvcOperations {
    private static final String TAG = SvcAuthenticate.class.getSimpleName();

    public SvcAuthenticate(AuthenticateOperation operation) {
        super(operation);
        // Cleared at construction so that a verify token from an earlier step does not carry into
        // this one.
        operation.setFidoAuthVerifyToken(null);
    }

    @Override
    public void run() {
        String authBody = getConnectionBody();
        PSLog.v(TAG, "authBody : " + authBody);
        PSLog.i(TAG, "[3][1]");
        sendServerRequest(4, authBody);
    }

    private boolean doProcessPostAuthenticate(AuthenticateResult authenticateResult) {
        boolean ret = false;

        // operation expectation
        mPresentOperation.setFidoAuthVerifyToken(null);
        // The verify token was just cleared, so any failure below leaves it null. Each checkState
        // throws IllegalStateException when false. The operation code must be 35, and the app
        // cert, app id, svc user id, server event id and svc event id must all be non-empty.
        Preconditions.checkState(35 == mPresentOperation.getOperationCode());
        Preconditions.checkState((mPresentOperation.getApplicationCert() != null &&
                mPresentOperation.getApplicationCert().length() > 0));
        Preconditions.checkState((mPresentOperation.getApplicationId() != null &&
                mPresentOperation.getApplicationId().length() > 0));
        Preconditions.checkState((mPresentOperation.getSvcUserId() != null &&
                mPresentOperation.getSvcUserId().length() > 0));
        Preconditions.checkState((mPresentOperation.getServerEventId() != null &&
                mPresentOperation.getServerEventId().length() > 0));
        Preconditions.checkState((mPresentOperation.getSvcEventId() != null &&
                mPresentOperation.getSvcEventId().length() > 0));

        // Validate AuthToken
        if (authenticateResult != null &&
                authenticateResult.getSvcAuthToken().length() != 0) {
            // Reached only when the reply carries a non-empty svc auth token; otherwise the method
            // returns false without verifying anything.
            byte[] fidoAuthVerifyToken = null;
            fidoAuthVerifyToken = verifyAuthAuthToken();

            // Unless the operation requires them kept, the auth token and its signature are
            // dropped after verification. On failure they are dropped in every case.
            if (mPresentOperation.isNonVolatileFidoAuthVerifyTokenRequired() == false) {
                mPresentOperation.setFidoAuthAuthToken(null);
                mPresentOperation.setFidoAuthAuthTokenSignature(null);
            }

            if (fidoAuthVerifyToken == null || fidoAuthVerifyToken.length == 0) {
                PSLog.e(TAG, "verifyAuthAuthToken failed");
                mPresentOperation.setFidoAuthAuthToken(null);
                mPresentOperation.setFidoAuthAuthTokenSignature(null);
            } else {
                mPresentOperation.setFidoAuthVerifyToken(fidoAuthVerifyToken);
                ret = true;
            }
        } else {
            PSLog.e(TAG, "authenticateResult is invalid");
        }

        return ret;
    }

    private boolean processPostAuthenticate(AuthenticateResult authenticateResult) {
        boolean ret = false;

        try {
            // Any exception, including a failed checkState, is turned into false, so the caller
            // reports 255 instead of the exception escaping completeServerResponse.
            ret = doProcessPostAuthenticate(authenticateResult);
        } catch (Exception e) {
            PSLog.e(TAG, "doProcessPostBind failed : " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    @Override
    protected void completeServerResponse(String serverResponseJson) {
        AuthenticateResponse authenticateResponse;

        try {
            authenticateResponse = AuthenticateResponse.fromJson(serverResponseJson);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "AuthenticateResponse.fromJson(inResponse=" + serverResponseJson
                    + ") occurred IllegalStateException.");
            sendErrorCode(255);

            return;
        }

        // The auth token is stored before post-processing, so it stays set on the operation even
        // when post-processing fails and 255 is sent.
        mPresentOperation.setAuthToken(authenticateResponse.getAuthToken());

        AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(
                mSvcUserId, authenticateResponse.getAuthToken(), mAuthenticatorType)
                .setSvcEventId(mSvcEventId).build();

        // The success result is built in advance but is sent only if post-processing returns true.
        ResultDataArgs presentResult = ResultDataArgs.newBuilder(
                35, 0)
                .setAuthenticateResult(authenticateResult.toJson()).build();

        if (processPostAuthenticate(authenticateResult) == false) {
            PSLog.e(TAG, "processPostBind failed");
            sendErrorCode(255);
        } else {
            sendSvcResult(presentResult);
        }
    }

    @Override
    protected String getConnectionBody() {
        // The body combines mSvcUserId and mSvcEventId with the authenticator method and the
        // partner audit flag, all supplied by the base class.
        AuthenticateRequest request =
                AuthenticateRequest.newBuilder(
                        mSvcUserId, getAuthenticatorMethod(), getPartnerAuditSupport())
                        .setSvcEventId(mSvcEventId)
                        .build();

        return request.toJson();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
