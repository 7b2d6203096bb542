/*
 * Runs a pass authentication as a chain of message-driven steps on a handler thread that is not
 * the main thread. The constructor decrypts and parses the prepare token once, and every step
 * reads it from there. Subclasses supply the FIDO client step and the pass step. doStart begins
 * the chain, and each message code picks the next step. The chain ends by sending a success or
 * error result and then posting message 0, which completes the operation.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import util.KeyUtil;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;

public abstract class AuthOperation extends PassOperation {
    public AuthOperation(final int requestCode, final int verificationType,
                         final String encToken, final IAuthenticateListener listener) {
        super(requestCode, verificationType, listener);

        // The token arrives encrypted, so it is decrypted before JSON parsing.
        final String prepareToken = StorageCrypto.decrypt(encToken);
        mPrepareToken = PrepareToken.fromJson(prepareToken);
    }

    private final PrepareToken mPrepareToken;

    public PrepareToken getPrepareToken() {
        return mPrepareToken;
    }

    @Override
    public String getSamsungEventId() {
        return mPrepareToken.getSamsungEventId();
    }

    public abstract void doFidoClientOperation();

    /**
     * Subclasses that post message 14 must override this. AssertionError is an Error, not a
     * RuntimeException, so handleMessage's catch does not turn it into an error result.
     */
    public void doPostPassOperation(final String authToken) {
        throw new AssertionError();
    }

    public abstract void doPassOperation(final String authToken);

    @Override
    public void doStart() {
        // 10 matches the handler case that runs doFidoClientOperation, the first subclass step.
        KeyUtil.sendMessage(10, getEventHandler(), 4);
    }

    private void doCancel() {
    }

    @Override
    public void cancel() {
        PSLog.w(getTag(), "Cancel");
    }

    @Override
    public void setOperationTimeout() {
    }

    public final class EventHandler extends Handler {
        public EventHandler(final Looper looper) {
            super(looper);
            // Steps may block on network or crypto work, so a main-looper handler is rejected with
            // IllegalArgumentException.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        public void doHandleOperation(final Message msg) {
            PSLog.i(getTag(), "[" + getRequestCode() + "][1][" + msg.what + "]");

            // Casts of msg.obj assume each sender attaches the right type. A null or mismatched
            // obj throws a RuntimeException, which handleMessage catches.
            switch (msg.what) {
                case 5: {
                    doRefreshSamsungAccountAccessTokenUsingActivity((int) msg.obj);
                    break;
                }
                case 4: {
                    doRefreshSamsungAccountAccessToken((int) msg.obj);
                    break;
                }
                case 2: {
                    doCancel();
                    break;
                }
                case 10: {
                    doFidoClientOperation();
                    break;
                }
                case 11: {
                    doUafResponse((Intent) msg.obj);
                    break;
                }
                case 12: {
                    doPassOperation((String) msg.obj);
                    break;
                }
                case 14: {
                    doPostPassOperation((String) msg.obj);
                    break;
                }
                case 0: {
                    complete();
                    break;
                }
                case 3: {
                    sendError((int) msg.obj);
                    break;
                }
                case 1: {
                    sendSuccess((AuthenticationResult) msg.obj);
                    break;
                }
                default: {
                    // An unknown code also ends up in handleMessage's catch and so becomes an
                    // error result.
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            PSLog.v(getTag(), "handleMessage : " + msg.what);

            try {
                doHandleOperation(msg);
            } catch (RuntimeException e) {
                PSLog.w(getTag(), "handleMessage failed: " + msg.what + ", " + e.getMessage());
                KeyUtil.sendError(255, getEventHandler(), 3);
            }
        }
    }

    @Override
    public Handler createHandler(final Looper looper) {
        PSLog.v(getTag(), "create handler");

        return new EventHandler(looper);
    }

    private void sendSuccess(final AuthenticationResult result) {
        sendAuthenticationResult(0, result);

        // Completion runs on a later handler turn, after the result has already been delivered.
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    private void sendError(final int errorCode) {
        // Errors carry no result object. For example, sendError(7) reports code 7 with null, then
        // queues message 0.
        sendAuthenticationResult(errorCode, null);

        getEventHandler().obtainMessage(0).sendToTarget();
    }
}
