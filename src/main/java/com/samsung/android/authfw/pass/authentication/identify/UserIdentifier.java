/*
 * Runs one user identification on an authenticator device and reports the result to a
 * UserAuthenticationCallback on the main thread. identify() starts a private HandlerThread,
 * attaches a MessageHandler to its looper, and asks AuthenticatorDeviceOperations to identify
 * using the trimmed challenge. Device results then arrive as messages on that thread. The handler
 * maps each message to success, to an error code, or to control of an IdentifyActivityWaiter,
 * which polls a shared AtomicBoolean from its own thread and posts message 33 if readiness does
 * not arrive within 3000 ms. Every success or error posts the callback to the main looper and then
 * quits the handler thread.
 */
package com.samsung.android.authfw.pass.authentication.identify;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperations;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserIdentifier {

    private static final String TAG = "UserIdentifier";

    /**
     * Holds only the 32 bytes left after trimming in the constructor, not the caller's array.
     */
    private final byte[] mChallenge;
    private final String mAuthenticatorType;
    private final String mPackageName;
    private final UserAuthenticationCallback mCallback;

    /**
     * Each identifier owns one thread. Thread.start() may run only once per thread, so identify()
     * can be called once per instance.
     */
    private final HandlerThread mEventHandlerThread = new HandlerThread("UserIdentifyThread",
            -19);

    public interface UserAuthenticationCallback {
        void onSuccess(String authenticatorType, byte[] wrappedData);
        void onError(int error);
    }

    public UserIdentifier(String authenticatorType, byte[] challenge, String packageName,
            UserAuthenticationCallback callback) {

        mAuthenticatorType = authenticatorType;
        // Trimming happens at construction, so a challenge shorter than 32 bytes makes arraycopy
        // throw here rather than during identify().
        mChallenge = removeChallengeHeader(challenge);
        mPackageName = packageName;
        mCallback = callback;
    }

    public static String getAuthenticatorType(UserIdentifier identifier) {
        return identifier.mAuthenticatorType;
    }

    public static UserAuthenticationCallback getCallback(UserIdentifier identifier) {
        return identifier.mCallback;
    }

    public static void dispatchError(UserIdentifier identifier, int error) {
        identifier.sendError(error);
    }

    private void complete() {
        PSLog.i(TAG, "[2]");

        // quitSafely lets messages already due run, then stops the looper. Messages sent to the
        // handler after this are not delivered, so later device events are dropped.
        mEventHandlerThread.quitSafely();
    }

    public static void dispatchSuccess(UserIdentifier identifier, String authenticatorType,
            byte[] wrappedData) {
        identifier.sendSuccess(authenticatorType, wrappedData);
    }

    public static String getTag() {
        return TAG;
    }

    // Keeps only the last 32 bytes of the challenge.
    private byte[] removeChallengeHeader(byte[] challenge) {
        // For example, a 40-byte challenge is copied from offset 8 through 39 into the new array.
        // A challenge of exactly 32 bytes is copied whole.
        byte[] newChallenge = new byte[32];
        System.arraycopy(challenge, challenge.length - 32, newChallenge, 0, newChallenge.length);

        return newChallenge;
    }

    private void sendError(final int error) {
        // Posting to the main looper makes the callback run on the main thread whichever thread
        // reports the result. complete() runs right after posting, without waiting for the
        // callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getCallback(UserIdentifier.this).onError(error);
            }
        });

        complete();
    }

    /**
     * Mirrors sendError. The authenticator type and wrapped data are passed to onSuccess exactly
     * as the handler resolved them.
     */
    private void sendSuccess(final String authenticatorType, final byte[] wrappedData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getCallback(UserIdentifier.this).onSuccess(authenticatorType, wrappedData);
            }
        });

        complete();
    }

    public void identify() {
        PSLog.i(TAG, "[0]");

        // The thread must be started before getLooper(), which waits until the looper is ready.
        mEventHandlerThread.start();
        MessageHandler messageHandler = new MessageHandler(mEventHandlerThread.getLooper());
        AuthenticatorDeviceOperation authenticatorDeviceOperations =
                AuthenticatorDeviceOperations.create(PassInjection.getAppContext(), mAuthenticatorType);
        // The handler is given to the device operation so that its results arrive as messages on
        // the identify thread. A non-zero return is reported as error 255 from the caller's
        // thread.
        int ret = authenticatorDeviceOperations.identify(PassInjection.getAppContext(), messageHandler,
                mChallenge, mPackageName, 0);
        if (ret != 0) {
            PSLog.e(TAG, "identify fail." + ret);
            sendError(255);
        }
    }

    public final class MessageHandler extends Handler {

        private final IdentifyActivityWaiter mIdentifyActivityWaiter =
                new IdentifyActivityWaiter(this);

        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            PSLog.i(getTag(), "[1][" + msg.what + "]");

            switch (msg.what) {
                case 32:

                    // Copies the message data so later reads do not depend on the Message, which
                    // the looper recycles after handling.
                    Bundle authenticatorData = new Bundle(msg.getData());

                    String authenticatorType = authenticatorData
                            .getString("AUTHENTICATOR_TYPE");
                    // If the device does not name an authenticator type, the one this identifier
                    // was created with is used.
                    if (authenticatorType == null) {
                        authenticatorType = getAuthenticatorType(UserIdentifier.this);
                    }

                    PSLog.i(getTag(), "identified authenticatorType:" + authenticatorType);

                    // The resolved type must be non-empty and known to AuthenticatorType.
                    // Otherwise the result is reported as error 255 and the wrapped data is
                    // ignored.
                    if (TextUtils.isEmpty(authenticatorType) || !AuthenticatorType.contains(authenticatorType)) {
                        PSLog.w(getTag(), "authenticator type is invalid : " + authenticatorType);
                        dispatchError(UserIdentifier.this, 255);

                        return;
                    }
                    // getByteArray returns null when the key is absent, and that null is passed to
                    // onSuccess as is.
                    byte[] wrappedData = authenticatorData
                            .getByteArray("WrappedData");

                    dispatchSuccess(UserIdentifier.this, authenticatorType, wrappedData);
                    break;
                case 33:
                case 34:
                case 36:
                case 37:
                    // These four messages all map to error 66. Message 33 is also what
                    // IdentifyActivityWaiter posts on timeout.
                    dispatchError(UserIdentifier.this, 66);
                    break;
                case 35:
                    dispatchError(UserIdentifier.this, 50);
                    break;
                case 5:
                    // Starts a separate polling thread, so the handler thread is not blocked while
                    // waiting for readiness.
                    IdentifyActivityWaiter.awaitActivity(mIdentifyActivityWaiter);
                    break;
                case 6:
                    // The flag is never reset. If message 6 arrives before 5, or 5 arrives again,
                    // the waiter sees ready at once and exits.
                    mIdentifyActivityWaiter.setReady(true);
                    break;
                case 49:
                case 50:
                    // These messages are ignored.
                    break;
                default:
                    PSLog.e(getTag(), "Unknown message = " + msg.what);
                    // Any message not listed above ends the identification with error 50.
                    dispatchError(UserIdentifier.this, 50);
                    break;
            }
        }
    }

    public static class IdentifyActivityWaiter {

        /**
         * Milliseconds, compared against SystemClock.elapsedRealtime().
         */
        private static final int WAIT_TIME = 3000;

        private final MessageHandler mHandler;
        /**
         * Written by the handler thread in setReady and read by the polling thread, so it is
         * atomic.
         */
        private final AtomicBoolean mIsReady;

        private IdentifyActivityWaiter(MessageHandler handler) {
            mHandler = handler;
            mIsReady = new AtomicBoolean(false);
        }

        public static MessageHandler getHandler(IdentifyActivityWaiter waiter) {
            return waiter.mHandler;
        }

        public static void awaitActivity(IdentifyActivityWaiter waiter) {
            waiter.waitForActivity();
        }

        private void waitForActivity() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // For example, if polling starts at 1000 ms elapsed, endTime is 4000. The loop
                    // checks every 100 ms and posts message 33 once the clock passes 4000 without
                    // readiness.
                    long endTime = SystemClock.elapsedRealtime() + WAIT_TIME;
                    try {
                        while (!isReady()) {
                            if (endTime < SystemClock.elapsedRealtime()) {
                                PSLog.e(getTag(), "Identify activity start failed");
                                getHandler(IdentifyActivityWaiter.this)
                                        .obtainMessage(33)
                                        .sendToTarget();

                                return;
                            }

                            Thread.sleep(100);
                        }

                        PSLog.v(getTag(), "ready");
                    } catch (InterruptedException e) {
                        PSLog.e(getTag(), "InterruptedException : " + e.getMessage());
                    }
                }
            }).start();
        }

        public boolean isReady() {
            return mIsReady.get();
        }

        public void setReady(boolean ready) {
            mIsReady.set(ready);
        }
    }
}
