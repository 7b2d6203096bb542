/*
 * Runs a Samsung Pass deregistration as a chain of messages on a handler that must not use the
 * main looper. doStart hands the values 7 and 4 to KeyUtil.sendIntMessage with the event handler.
 * The handler maps 4 to an access-token refresh, 7 to doTransaction and 8 to doUafRequest.
 * UafRequestCallback posts the returned request string back as message 10, which runs
 * doFidoClientOperation. That step either takes the error path or queues success and then
 * deregisters the local authenticator and the FIDO client. Success and error both end in message
 * 0, which calls complete().
 */
package com.samsung.android.authfw.pass.authentication.pass;

import util.KeyUtil;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.fido.ClientDeregister;
import com.samsung.android.authfw.pass.authentication.fido.ClientOperation;
import com.samsung.android.authfw.pass.authentication.fido.UafRequest;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

public class Deregister extends PassOperation {
    private static final String TAG = Deregister.class.getSimpleName();

    /**
     * Bridges the UafRequest result back onto the operation's handler thread; the 8 given to the
     * base listener is the same code the handler maps to doUafRequest.
     */
    public static final class UafRequestCallback extends AuthenticateOperation.SamsungPassNetworkOperationListener {
        public UafRequestCallback(Deregister operation, int unused) {
            this(operation);
        }

        private UafRequestCallback(Deregister operation) {
            super(operation, 8);
        }

        @Override
        public void onResult(String response) {
            // The response string is the message object, and case 10 casts it back to String.
            getEventHandler().obtainMessage(10, response).sendToTarget();
        }
    }

    /**
     * Receives the outcome of the FIDO client deregister but only logs the stage, so nothing
     * reported here changes the result already sent to the listener.
     */
    public static final class DeregisterClientOperationCallback implements ClientOperation.ClientOperationCallback {
        private DeregisterClientOperationCallback() {
        }

        public DeregisterClientOperationCallback(int unused) {
            this();
        }

        @Override
        public void onResponse(int stage, Intent response) {
            PSLog.i(Deregister.getStaticTag(), "Dereg[" + stage + "]");
        }
    }

    public final class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
            // Preconditions.checkArgument throws IllegalArgumentException for the main looper, so
            // every step of this operation runs off the UI thread.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        @Override
        public void handleMessage(Message inMsg) {
            PSLog.v(Deregister.this.getTag(), "handleMessage : " + inMsg.what);
            // Any RuntimeException from a step is logged and swallowed, so that message produces
            // no result. This covers UnsupportedOperationException for unknown codes and
            // ClassCastException or NullPointerException when a payload is missing or of the wrong
            // type.
            try {
                doHandleDeregister(inMsg);
            } catch (RuntimeException e) {
                PSLog.w(Deregister.this.getTag(), "handleMessage failed: " + inMsg.what + ", " + e.getMessage());
            }
        }

        public void doHandleDeregister(Message inMsg) {
            PSLog.i(Deregister.this.getTag(), "[" + Deregister.this.getRequestCode() + "][1][" + inMsg.what + "]");
            // Codes 3, 4 and 5 expect an Integer payload and code 10 a String; codes 6 and 9 have
            // no case here and fall to the default.
            switch (inMsg.what) {
                case 0:
                    Deregister.this.complete();
                    return;
                case 1:
                    Deregister.callSendSuccess(Deregister.this);
                    return;
                case 2:
                    Deregister.callDoCancel(Deregister.this);
                    return;
                case 3:
                    Deregister.callSendError(Deregister.this, ((Integer) inMsg.obj).intValue());
                    return;
                case 4:
                    Deregister.this.doRefreshSamsungAccountAccessToken((Integer) inMsg.obj);
                    return;
                case 5:
                    Deregister.this.doRefreshSamsungAccountAccessTokenUsingActivity((Integer) inMsg.obj);
                    return;
                case 7:
                    Deregister.this.doTransaction();
                    return;
                case 8:
                    Deregister.this.doUafRequest();
                    return;
                case 10:
                    Deregister.callDoFidoClientOperation(Deregister.this, (String) inMsg.obj);
                    return;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public Deregister(int requestCode, int verificationType, IAuthenticateListener passListener) {
        super(requestCode, verificationType, passListener);
    }

    @Override
    public String getFidoOperationType() {
        return null;
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        return SamsungPassNetworkOperations.TransactionType.PASS_DEREG;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static String getStaticTag() {
        return TAG;
    }

    @Override
    public Handler createHandler(Looper looper) {
        PSLog.v(getTag(), "create handler");
        return new EventHandler(looper);
    }

    @Override
    public void setOperationTimeout() {
    }

    @Override
    public void doStart() {
        // KeyUtil.sendIntMessage gets the event handler with 7 and 4, the handler's codes for
        // doTransaction and for the token refresh.
        KeyUtil.sendIntMessage(7, getEventHandler(), 4);
    }

    @Override
    public void cancel() {
        PSLog.w(getTag(), "Cancel");
    }

    @Override
    public void doUafRequest() {
        UafRequest.UafRequestArguments arguments = UafRequest.UafRequestArguments.newBuilder(getAppId(), getAppVersion(), getAppCertHash(), getSamsungEventId(), getVerificationType(), "Dereg").build();
        new UafRequest(arguments, new UafRequestCallback(this, 0)).start();
    }

    private void doFidoClientOperation(String uafRequest) {
        // The int verification type is turned into the authenticator type string. A null result
        // takes the error path, handing 255 and 3 to KeyUtil.sendIntMessage, the same pair
        // PrepareOperation sends as error code 255 in message 3. Neither deregistration step then
        // runs.
        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx(uafRequest, PassInjection.getAppContext(), AuthenticatorType.stringValueOf(getVerificationType()));
        if (returnUafRequest == null) {
            PSLog.e(TAG, "returnUafRequest is invalid");
            KeyUtil.sendIntMessage(255, getEventHandler(), 3);
            return;
        }
        try {
            // Success is queued before the local and client deregistration run, so the listener's
            // result does not depend on either. An IllegalArgumentException here is only logged,
            // and deregistration still goes ahead.
            getEventHandler().obtainMessage(1).sendToTarget();
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "IllegalArgumentException : " + e.getMessage());
        }
        // A false return from the authenticator manager is logged but does not stop the client
        // deregister.
        if (!PassAuthenticatorManager.getInstance().deregister(AuthenticatorType.stringValueOf(getVerificationType()))) {
            PSLog.e(TAG, "Fail to deregister [" + getVerificationType() + "]");
        }
        new ClientDeregister(getAppId(), getAppVersion(), getAppCertHash(), getSamsungEventId(), getVerificationType(), returnUafRequest.getUafRequest(), new DeregisterClientOperationCallback(0)).request();
    }

    private void doCancel() {
    }

    private void sendSuccess() {
        // PassOperation delivers the result on the main thread, then message 0 queues complete()
        // on this handler.
        sendAuthenticationResult(0, null);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    private void sendError(int errorCode) {
        sendAuthenticationResult(errorCode, null);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    /**
     * These static wrappers let EventHandler reach the private steps of the outer operation.
     */
    public static void callDoFidoClientOperation(Deregister obj, String str) {
        obj.doFidoClientOperation(str);
    }

    public static void callDoCancel(Deregister obj) {
        obj.doCancel();
    }

    public static void callSendSuccess(Deregister obj) {
        obj.sendSuccess();
    }

    public static void callSendError(Deregister obj, int i) {
        obj.sendError(i);
    }
}
