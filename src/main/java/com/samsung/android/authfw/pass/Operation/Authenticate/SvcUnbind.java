/*
 * Unbinds a service user and deletes the stored key for that user. run sends an UnbindRequest
 * built by getConnectionBody with request code 5. completeServerResponse parses the
 * UnbindResponse, stores its auth token on the shared AuthenticateOperation and builds a result
 * for operation code 37. The result is sent only after processPostUnbind has checked the
 * operation's fields, deleted the matching KeyInfo, and either set a verified token or removed the
 * operation from the manager's map. A parse or post-processing failure ends in error 255.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfo;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfoStorageManager;
import com.samsung.android.authfw.pass.Networks.Message.UnbindRequest;
import com.samsung.android.authfw.pass.Networks.Message.UnbindResponse;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;

public class SvcUnbind extends SvcOperations
{
    private final static String TAG = SvcUnbind.class.getSimpleName();

    /**
     * Only the verify token is cleared here. The auth token and its signature are cleared later,
     * in doProcessPostUnbind.
     */
    public SvcUnbind(AuthenticateOperation presentOperation)
    {
        super(presentOperation);
        presentOperation.setFidoAuthVerifyToken(null);
    }

    @Override protected String getTag()
    {
        return TAG;
    }

    @Override protected void completeServerResponse(String inResponse)
    {
        UnbindResponse unbindResponse;
        try
        {
            unbindResponse = UnbindResponse.fromJson(inResponse);
        }
        catch(IllegalArgumentException | IllegalStateException e)
        {
            PSLog.e(TAG, "UnbindResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // The auth token is stored on the shared operation before post-processing, so it stays set
        // even when post-processing later fails.
        mPresentOperation.setAuthToken(unbindResponse.getAuthToken());

        AuthenticateResult authenticateResult =
                AuthenticateResult.newBuilder(mSvcUserId, unbindResponse.getAuthToken(), mAuthenticatorType)
                        .setSvcEventId(mSvcEventId)
                        .build();

        // The result is built before post-processing but sent only if that step succeeds.
        ResultDataArgs resultDataArgs =
                ResultDataArgs.newBuilder(37, 0)
                        .setAuthenticateResult(authenticateResult.toJson())
                        .build();

        if(!processPostUnbind(authenticateResult))
        {
            PSLog.e(TAG, "processPostBind failed");
            sendErrorCode(255);
        }
        else
        {
            sendSvcResult(resultDataArgs);
        }
    }

    /*
    *   return the body(in the format of json) of the method
    * */
    @Override protected String getConnectionBody()
    {
        // The body carries the service user id, the authenticator method, partner audit support
        // and the service event id.
        String bindBody = UnbindRequest.newBuilder(mSvcUserId, getAuthenticatorMethod(), getPartnerAuditSupport())
                                  .setSvcEventId(mSvcEventId)
                                  .build()
                                  .toJson();

        return bindBody;
    }

    @Override public void run()
    {
        String unbindBody = getConnectionBody();
        PSLog.v(TAG, "unbindBody : " + unbindBody);

        PSLog.i(TAG, "[3][1]");
        sendServerRequest(5, unbindBody);
    }

    /**
     * Turns any exception from doProcessPostUnbind into false, so the caller reports error 255
     * instead of throwing. This includes IllegalStateException from a failed precondition and a
     * NullPointerException from a null auth token.
     */
    private boolean processPostUnbind(AuthenticateResult inAuthenticateResult)
    {
        boolean ret;
        try
        {
            ret = doProcessPostUnbind(inAuthenticateResult);
        }
        catch (Exception e)
        {
            PSLog.e(TAG, "doProcessPostUnbind failed : " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    private boolean doProcessPostUnbind(AuthenticateResult inAuthenticateResult)
    {
        // Clearing the verify token first means every failing path below leaves no verify token on
        // the operation.
        mPresentOperation.setFidoAuthVerifyToken(null);

        // Each check throws IllegalStateException unless the operation code is 37 and the
        // application certificate, application id, service user id, server event id and service
        // event id are all non-empty.
        Preconditions.checkState(37 == mPresentOperation.getOperationCode());
        Preconditions.checkState(mPresentOperation.getApplicationCert() != null && mPresentOperation.getApplicationCert().length() > 0);
        Preconditions.checkState(mPresentOperation.getApplicationId() != null && mPresentOperation.getApplicationId().length() > 0);
        Preconditions.checkState(mPresentOperation.getSvcUserId() != null && mPresentOperation.getSvcUserId().length() > 0);
        Preconditions.checkState(mPresentOperation.getServerEventId() != null && mPresentOperation.getServerEventId().length() > 0);
        Preconditions.checkState(mPresentOperation.getSvcEventId() != null && mPresentOperation.getSvcEventId().length() > 0);

        if(inAuthenticateResult == null || inAuthenticateResult.getSvcAuthToken().length() == 0)
        {
            PSLog.e(TAG, "authenticateResult is invalid");
            return false;
        }

        // The key to delete is identified by app group id, application certificate, service user
        // id and authenticator. If the delete reports failure, the unbind fails and no token is
        // set.
        KeyInfo keyInfo =
                new KeyInfo(mPresentOperation.getAppGroupId(), mPresentOperation.getApplicationCert(),
                            mPresentOperation.getSvcUserId(), mPresentOperation.getAuthenticator());

        PSLog.v(TAG, "keyInfo : " + keyInfo.toString());

        if(!KeyInfoStorageManager.getInstance().deleteKeyInfo(keyInfo))
        {
            PSLog.e(TAG, "deleteKeyInfo failed");
            return false;
        }

        // With an external certificate, the auth token and its signature are cleared once
        // verifyAuthAuthToken returns, whether or not it succeeded, and the operation stays in the
        // manager's map. Otherwise the tokens are cleared and the operation is removed from the
        // map by its uid.
        if(mPresentOperation.isExternalCertificateRequired())
        {
            byte[] verifyToken = verifyAuthAuthToken();

            mPresentOperation.setFidoAuthAuthToken(null);
            mPresentOperation.setFidoAuthAuthTokenSignature(null);

            // A null or empty token fails the unbind even though the key has already been deleted.
            if(verifyToken == null || verifyToken.length == 0)
            {
                PSLog.e(TAG, "verifyAuthAuthToken failed");
                return false;
            }

            mPresentOperation.setFidoAuthVerifyToken(verifyToken);
        }
        else
        {
            mPresentOperation.setFidoAuthAuthToken(null);
            mPresentOperation.setFidoAuthAuthTokenSignature(null);

            AuthenticateManager.getInstance().removeOperationMap(mPresentOperation.getUid());
        }

        return true;
    }
}
