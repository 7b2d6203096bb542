/*
 * Runs the prepare phase shared by the Prepare* operations: it turns a UAF request into an
 * encrypted prepare token plus a challenge and returns both to the listener. doStart sends message
 * 4 carrying the subclass's start event, and the handler dispatches codes to AuthenticateOperation
 * steps. Message 9 brings the UAF request string into doMakeToken. doMakeToken stores the token
 * and challenge in fields that sendSuccess reads after message 1. Success and error both finish
 * with message 0, which calls complete().
 */
package com.samsung.android.authfw.pass.authentication.pass;

import util.KeyUtil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;

public abstract class PrepareOperation extends PassOperation {
    /**
     * Set only by doMakeToken, after the token is encrypted. sendSuccess reads this and
     * mEncPrepareToken, so message 1 must follow a successful doMakeToken.
     */
    private byte[] mChallenge = null;
    private String mEncPrepareToken = null;
    /**
     * Fixed at construction and passed to UafClient.generateChallenge; the three-argument
     * constructor sets it false.
     */
    private final boolean mIsMdl;

    public final class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
            // IllegalArgumentException is thrown for the main looper, keeping token work off the
            // UI thread.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        @Override
        public void handleMessage(Message inMsg) {
            PSLog.v(PrepareOperation.this.getTag(), "handleMessage : " + inMsg.what);
            try {
                // RuntimeExceptions, such as an unknown code or a wrong payload type, are logged
                // and swallowed, so that message sends no result.
                doHandlePrepareOperation(inMsg);
            } catch (RuntimeException e) {
                PSLog.w(PrepareOperation.this.getTag(), "handleMessage failed: " + inMsg.what + ", " + e.getMessage());
            }
        }

        public void doHandlePrepareOperation(Message inMsg) {
            PSLog.i(PrepareOperation.this.getTag(), "[" + PrepareOperation.this.getRequestCode() + "][1][" + inMsg.what + "]");
            switch (inMsg.what) {
                case 0:
                    PrepareOperation.this.complete();
                    return;
                case 1:
                    PrepareOperation.callSendSuccess(PrepareOperation.this);
                    return;
                case 2:
                    PrepareOperation.callDoCancel(PrepareOperation.this);
                    return;
                case 3:
                    PrepareOperation.callSendError(PrepareOperation.this, ((Integer) inMsg.obj).intValue());
                    return;
                case 4:
                    PrepareOperation.this.doRefreshSamsungAccountAccessToken((Integer) inMsg.obj);
                    return;
                case 5:
                    PrepareOperation.this.doRefreshSamsungAccountAccessTokenUsingActivity((Integer) inMsg.obj);
                    return;
                case 7:
                    PrepareOperation.this.doTransaction();
                    return;
                case 8:
                    PrepareOperation.this.doUafRequest();
                    return;
                case 9:
                    // Code 9 is the only case that reads a String payload: the UAF request to
                    // wrap.
                    PrepareOperation.callDoMakeToken(PrepareOperation.this, (String) inMsg.obj);
                    return;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * The event code handed to the token refresh at start; subclasses return 7, the doTransaction
     * code, or 8, the doUafRequest code.
     */
    public abstract int getStartEvent();

    public PrepareOperation(int requestCode, int verificationType, IAuthenticateListener passListener) {
        this(requestCode, verificationType, passListener, false);
    }

    public PrepareOperation(int requestCode, int verificationType, IAuthenticateListener passListener, boolean isMdl) {
        super(requestCode, verificationType, passListener);
        this.mIsMdl = isMdl;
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
        // The start event is the Integer payload of message 4, which the handler passes to
        // doRefreshSamsungAccountAccessToken.
        getEventHandler().obtainMessage(4, Integer.valueOf(getStartEvent())).sendToTarget();
    }

    @Override
    public void cancel() {
        PSLog.w(getTag(), "Cancel");
    }

    private void doCancel() {
    }

    private void doMakeToken(String uafRequest) {
        ReturnUafRequest returnUafRequest;
        PrepareToken prepareToken;
        try {
            // A null return, or an IllegalArgumentException from this call or the token builder,
            // sends error code 255 and leaves both result fields unset.
            returnUafRequest = UafClient.getReturnUafRequestEx(uafRequest, PassInjection.getAppContext(), AuthenticatorType.stringValueOf(getVerificationType()));
            if (returnUafRequest == null) {
                PSLog.e(getTag(), "uaf request is null");
                getEventHandler().obtainMessage(3, Integer.valueOf(255)).sendToTarget();
                return;
            }
            // The token carries the processed request from ReturnUafRequest, not the raw input
            // string.
            prepareToken = PrepareToken.newBuilder(getAppId(), getAppVersion(), getVerificationType(), getSamsungEventId(), returnUafRequest.getUafRequest()).build();
        } catch (IllegalArgumentException e) {
            KeyUtil.sendIntMessage(255, getEventHandler(), 3);
            return;
        }
        // Encryption happens before the challenge is made, so when the challenge comes back null
        // the token field is already set, but only an error result is sent.
        this.mEncPrepareToken = StorageCrypto.encrypt(prepareToken.toJson());
        this.mChallenge = UafClient.generateChallenge(PassInjection.getAppContext(), returnUafRequest, this.mIsMdl);
        if (this.mChallenge == null) {
            PSLog.e(getTag(), "Challenge is null");
            KeyUtil.sendIntMessage(255, getEventHandler(), 3);
            return;
        }
        getEventHandler().obtainMessage(1).sendToTarget();
    }

    private void sendSuccess() {
        // The listener gets both values in one PrepareAuthResult, and message 0 then ends the
        // operation.
        sendPrepareResult(0, PrepareAuthResult.newBuilder(this.mChallenge, this.mEncPrepareToken).build());
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    private void sendError(int errorCode) {
        // On error the listener gets a null PrepareAuthResult.
        sendPrepareResult(errorCode, null);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    public static void callDoMakeToken(PrepareOperation obj, String str) {
        obj.doMakeToken(str);
    }

    public static void callDoCancel(PrepareOperation obj) {
        obj.doCancel();
    }

    public static void callSendSuccess(PrepareOperation obj) {
        obj.sendSuccess();
    }

    public static void callSendError(PrepareOperation obj, int i) {
        obj.sendError(i);
    }
}
