/*
 * Gets a simple login auth token from the service server for a SimpleLogInPushOperation. run posts
 * a JSON request made of the operation's event id, site id, encoded site URL hash, authenticator
 * type and partner audit flag. completeServerResponse parses the reply and records the token in
 * the operation's result data under code 4097 before reporting success.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SimpleLogInPushOperation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.net.message.SimpleLogInAuthenticateRequest;
import com.samsung.android.authfw.pass.net.message.SimpleLogInAuthenticateResponse;

public class SimpleLogInPushAuthenticate extends SvcProcess {
    private final String TAG = SimpleLogInPushAuthenticate.class.getSimpleName();

    private SimpleLogInPushOperation mSimpleLogInPushOperation;

    /**
     * A ClassCastException leaves the push operation field null and reports 255 while the object
     * is still being constructed.
     */
    public SimpleLogInPushAuthenticate(Context serviceContext, Operation operation, OperationCallback operationCallbackInterface) {
        super(serviceContext, operation, operationCallbackInterface);

        try {
            mSimpleLogInPushOperation = (SimpleLogInPushOperation) getOperation();
        } catch (ClassCastException e) {
            PSLog.e(TAG, e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        sendServerRequest(23, getBody());
    }

    /**
     * Returns the serialised request, or null after logging if any step of building it throws.
     */
    private String getBody() {
        try {
            SimpleLogInAuthenticateRequest request = SimpleLogInAuthenticateRequest.newBuilder(mSimpleLogInPushOperation.getSvcEventId(), mSimpleLogInPushOperation.getSiteId(), mSimpleLogInPushOperation.getSiteUrlHashEnc(), AuthenticatorType.integerValueOf(mSimpleLogInPushOperation.getVerificationType()), getPartnerAuditSupport()).build();

            return request.toJson();
        } catch (Exception e) {
            PSLog.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    protected void completeServerResponse(String responseBody) {
        SimpleLogInAuthenticateResponse response;
        try {
            // Only IllegalArgumentException and IllegalStateException are handled here, each
            // reported as 255; other exceptions from fromJson propagate.
            response = SimpleLogInAuthenticateResponse.fromJson(responseBody);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "SimpleLogInAuthenticateResponse.fromJson(inResponse=" + responseBody + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // The result data uses code 4097 with status 0 and carries the auth token taken from the
        // parsed reply.
        ResultDataArgs resultData = ResultDataArgs.newBuilder(4097, 0)
                .setSimpleLoginAuthToken(response.getAuthTokenEnc())
                .build();

        PSLog.v(TAG, "AuthToken is received");

        // The result is stored on the operation before success is reported, so the callback
        // receives an operation that already has the token.
        mSimpleLogInPushOperation.setResult(resultData);

        sendErrorCode(0);
    }
}
