/*
 * Runs one CI authentication for a partner app as a chain of events on a background Handler, with
 * PartnerOperation supplying the permission check that starts it. The constructor decrypts and
 * parses the prepare token, which supplies the UAF request and the event id used by both the FIDO
 * client call and the server call. Event 10 runs the FIDO client step and event 12 sends the CI
 * authentication request to the server. The reply is parsed and posted as event 14, then wrapped
 * as an AuthenticationResult and posted as event 1. Success, or an error posted as event 3,
 * notifies the listener, logs analytics and posts event 0 to complete.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import util.KeyUtil;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.samsung.android.authfw.pass.authentication.fido.ClientAuthenticate;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WebAuthResponse;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SimpleLogInPostInfo;

public class CiOperation extends PartnerOperation {
    private static final String TAG;
    private final PrepareToken mPrepareToken;
    private final byte[] mWrappedData;
    private final String mSvcBizCode;
    private final String mSvcEventId;

    public CiOperation(int requestCode, RpInfo rpInfo, int callingUid, SimpleLogInPostInfo simpleLogInPostInfo, IAuthenticateListener listener) {
        // ChannelInfo is passed as null, so doCheckPermission in the parent takes the package and
        // whitelist path, not the channel path.
        super(requestCode, callingUid, rpInfo, simpleLogInPostInfo.getAuthenticationInfo(), null, listener);

        // Decryption and parsing run here, so an exception from either leaves the constructor
        // before any event is handled.
        mPrepareToken = PrepareToken.fromJson(StorageCrypto.decrypt(simpleLogInPostInfo.getPrepareToken()));
        mWrappedData = simpleLogInPostInfo.getWrappedData();
        mSvcBizCode = simpleLogInPostInfo.getAuthenticationInfo().getSvcBizCode();
        mSvcEventId = simpleLogInPostInfo.getAuthenticationInfo().getSvcEventId();
    }

    public static void invokeCancel(CiOperation operation)
    {
        operation.doCancel();
    }

    public static void invokeFidoClientOperation(CiOperation operation)
    {
        operation.doFidoClientOperation();
    }

    public static void invokePassOperation(CiOperation operation)
    {
        operation.doPassOperation();
    }

    public static void invokePostPassOperation(CiOperation operation, String authTokenEnc)
    {
        operation.doPostPassOperation(authTokenEnc);
    }

    public static void invokeSendError(CiOperation operation, int resultCode)
    {
        operation.sendError(resultCode);
    }

    public static void invokeSendSuccess(CiOperation operation, AuthenticationResult authenticationResult)
    {
        operation.sendSuccess(authenticationResult);
    }

    @Override
    public void cancel() {

    }

    private void doCancel()
    {
    }

    private void doFidoClientOperation()
    {
        String uafRequest;
        try
        {
            // If the UAF request cannot be read, the operation ends through event 3 with error 255
            // and no client request is made.
            uafRequest = getPrepareToken().getUafRequest();
        } catch (IllegalArgumentException e) {
            PSLog.e(getTag(), "IllegalArgumentException : " + e.getMessage());
            KeyUtil.postEvent(255, getEventHandler(), 3);
            return;
        }

        AuthenticateOperation.FidoClientOperationCallback callback = new AuthenticateOperation.FidoClientOperationCallback(this);
        // The client request is built from the app id, version, certificate hash, the prepare
        // token's event id, the verification type, the UAF request and the wrapped data, and is
        // handed FidoClientOperationCallback for this operation.
        new ClientAuthenticate(getAppId(), getAppVersion(), getAppCertHash(), getPrepareToken().getSamsungEventId(), getVerificationType(), uafRequest, mWrappedData, null, callback).request();
    }

    private void doPassOperation()
    {
        // The service event id and business code come from the authentication info read at
        // construction, the event id from the prepare token; the server reply goes to
        // PassServerRequestListener.
        SamsungPassNetworkOperations.postCiAuthenticate(getAppId(), getAppVersion(), getAppCertHash(), mSvcEventId, mSvcBizCode, getSamsungEventId(), getVerificationType(), new PassServerRequestListener(this));
    }

    private void doPostPassOperation(String authTokenEnc)
    {
        AuthenticationResult authResult;
        authResult = AuthenticationResult.newBuilder(authTokenEnc).build();
        // The result is posted as event 1 instead of calling sendSuccess directly, so success
        // reporting runs as a handler message like every other step.
        getEventHandler().obtainMessage(1, authResult).sendToTarget();
    }

    @Override
    public Handler createHandler(Looper looper) {
        return new EventHandler(looper);
    }

    public final class EventHandler extends Handler
    {
        public void doHandleMessage(Message message)
        {
            PSLog.i(getTag(), "[" + getRequestCode() + "][1][" + message.what + "]");
            // The payload type depends on the code: event 1 carries an AuthenticationResult,
            // events 3, 4 and 5 an Integer, 11 an Intent and 14 a String; a wrong type throws
            // ClassCastException, which handleMessage catches.
            switch(message.what)
            {
                case 0:
                    complete();
                    break;
                case 1:
                    invokeSendSuccess(CiOperation.this, (AuthenticationResult)message.obj);
                    break;
                case 2:
                    invokeCancel(CiOperation.this);
                    break;
                case 3:
                    invokeSendError(CiOperation.this, ((Integer)message.obj).intValue());
                    break;
                case 4:
                    doRefreshSamsungAccountAccessToken(((Integer)message.obj).intValue());
                    break;
                case 5:
                    doRefreshSamsungAccountAccessTokenUsingActivity(((Integer)message.obj).intValue());
                    break;
                case 6:
                    doCheckPermission();
                    break;
                case 10:
                    invokeFidoClientOperation(CiOperation.this);
                    break;
                case 12:
                    invokePassOperation(CiOperation.this);
                    break;
                case 11:
                    doUafResponse((Intent)message.obj);
                    break;
                case 14:
                    invokePostPassOperation(CiOperation.this, (String)message.obj);
                    break;
                default:
                    // An unknown code throws here; handleMessage logs and drops it, so that
                    // message neither reports a result nor completes the operation.
                    throw new UnsupportedOperationException();
            }
        }

        public EventHandler(Looper looper)
        {
            super(looper);
            // Rejecting the main looper means these steps, including the client and server
            // requests, never run on the main thread.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        @Override
        public void handleMessage(Message message)
        {
            PSLog.v(CiOperation.this.getTag(), "handleMessage : " + message.what);
            try {
                // A RuntimeException from any step is logged as a warning and swallowed; the
                // looper keeps running, but no result or completion event is posted for that
                // failure.
                doHandleMessage(message);
            }
            catch(RuntimeException e)
            {
                PSLog.w(CiOperation.this.getTag(), "handleMessage failed: " + message.what + ", " + e.getMessage());
            }
        }
    }

    @Override
    public String getFidoOperationType()
    {
        return "Auth";
    }

    @Override
    public String getSamsungEventId()
    {
        return mPrepareToken.getSamsungEventId();
    }

    private PrepareToken getPrepareToken() {
        return mPrepareToken;
    }

    @Override
    public int getStartEvent()
    {
        // Event 10 is what doCheckPermission posts once all checks pass, so the FIDO client
        // operation is the first step after permission.
        return 10;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType()
    {
        throw new AssertionError();
    }

    @Override
    public void setOperationTimeout() {

    }

    private void sendError(int resultCode)
    {
        // The listener is told first, with a null result, then analytics records a failure, and
        // only then is event 0 posted so complete() runs last.
        sendAuthenticationResult(resultCode, null);
        sendSaEventLog(false);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    private void sendSuccess(AuthenticationResult authenticationResult)
    {
        // Same order as sendError, with reason 0 and the result passed through.
        sendAuthenticationResult(0, authenticationResult);
        sendSaEventLog(true);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    static
    {
        TAG = "CiOperation";
    }

    public final static class PassServerRequestListener extends AuthenticateOperation.SamsungPassNetworkOperationListener
    {
        @Override
        public void onResult(String responseJson)
        {
            WebAuthResponse response;
            try {
                // A response that fails to parse, by IllegalArgumentException or
                // NullPointerException, is logged in raw form and ends the operation through event
                // 3 with error 255.
                response = WebAuthResponse.fromJson(responseJson);
            } catch (IllegalArgumentException | NullPointerException e) {
                PSLog.e(getTag(), "WebAuthentication Result {" + responseJson + "} is invalid");
                KeyUtil.postEvent(255, getEventHandler(), 3);
                return;
            }
            // Only the encrypted auth token is passed on, as the String payload that event 14
            // expects.
            getEventHandler().obtainMessage(14, response.getAuthTokenEnc()).sendToTarget();
        }
        
        public PassServerRequestListener(CiOperation operation) {
            super(operation, 12);
        }
    }
}
