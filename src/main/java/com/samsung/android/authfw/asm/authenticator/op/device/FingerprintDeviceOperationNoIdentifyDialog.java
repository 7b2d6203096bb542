/*
 * Drives fingerprint enrollment and identification directly through the Pass SDK with listeners
 * instead of a helper activity, reporting progress as empty messages on the caller's handler.
 * enroll and identify store that handler in mHandler, and the listeners read it when the SDK calls
 * back and clear it after the final callback. mReadyIdentify marks an identify that has started
 * and not yet finished, which is what cancelIdentify checks. The listeners hold the operation only
 * weakly, so once the operation is collected every callback logs and returns.
 */
package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.asm.config.Feature;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;

final class FingerprintDeviceOperationNoIdentifyDialog implements AuthenticatorDeviceOperation {
    private static final String TAG = FingerprintDeviceOperationNoIdentifyDialog.class.getSimpleName();

    private Context mContext;
    private Spass mSpass;
    private SpassFingerprint mSpassFingerprint;
    /**
     * Both listeners are built once per instance and reused by every enroll and identify call.
     */
    private SpassFingerprint.RegisterListener mRegisterListener = new RegisterListener(this);
    private SpassFingerprint.IdentifyListener mIdentifylistener = new IdentifyListener(this);

    /**
     * One slot serves both flows, so starting identify while an enrollment is pending replaces the
     * handler the register callback will use.
     */
    private Handler mHandler = null;
    private boolean mIsInitialized;
    /**
     * Set by identify just before startIdentify and cleared in the identify onFinished callback.
     */
    private boolean mReadyIdentify;

    public FingerprintDeviceOperationNoIdentifyDialog(Context context) {
        mContext = context;
    }

    /**
     * Retries with fresh SDK objects until one initialize succeeds; a failure leaves
     * mIsInitialized false for the next call.
     */
    private boolean initialize() {
        boolean result = true;

        if (!mIsInitialized) {

            mSpass = new Spass();
            mSpassFingerprint = new SpassFingerprint(mContext);

            try {
                mSpass.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                return false;
            }
            mIsInitialized = true;
        }
        return result;
    }

    @Override
    public boolean isFeatureEnabled(Context context) {
        boolean result = true;

        if (!initialize()) {
            return false;
        }

        result = mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        return result;
    }

    @Override
    public boolean isEnrolled(Context context) {
        boolean result = true;

        if (!initialize()) {
            return false;
        }

        result = mSpassFingerprint.hasRegisteredFinger();
        return result;
    }

    /**
     * The handler is stored before registerFinger so the register callback can find it; 0 only
     * means registration was started.
     */
    @Override
    public int enroll(Context context, Handler handler) {
        int result;

        if (initialize()) {
            if (!mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                AsmLog.e(TAG, "FingerprintHelper Service is not supported in the device");
                result = 1;
            } else if (mSpassFingerprint.hasRegisteredFinger()) {
                AsmLog.e(TAG, "FingerprintHelper was already enrolled");
                result = 1;
            } else {
                mHandler = handler;
                AsmLog.i(TAG, "[7][1]");
                mSpassFingerprint.registerFinger(context, mRegisterListener);
                result = 0;
            }
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challengeHash) {
        int result;
        if (initialize()) {
            if (!mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                AsmLog.e(TAG, "FingerprintHelper Service is not supported in the device");
                result = 1;
            } else if (!mSpassFingerprint.hasRegisteredFinger()) {
                AsmLog.e(TAG, "No FingerprintHelper enrolled");
                result = 1;
            } else {
                // The flag and handler are set before startIdentify, so any callback, even one
                // raised during that call, sees them.
                mReadyIdentify = true;
                mHandler = handler;
                AsmLog.i(TAG, "[6][1]");
                // The same lock-out flag decides in onFinished whether status 51 becomes message
                // 41.
                if (Feature.isSupportLockOut()) {
                    mSpassFingerprint.setOperationDeniedEnable(true);
                }
                mSpassFingerprint.startIdentify(mIdentifylistener);
                result = 0;
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Returns 3 when no identify is in flight, including before any identify call; cancelIdentify
     * does not initialize, but a true flag implies identify already set mSpassFingerprint.
     */
    @Override
    public int cancelIdentify(Context context) {
        int result;

        if (!mReadyIdentify) {
            result = 3;
        } else {
            mSpassFingerprint.cancelIdentify();
            result = 0;
        }

        return result;
    }

    /**
     * Decides the enrollment outcome by asking again whether a finger is registered, not from any
     * callback argument: 16 when one is, 19 when none is or the SDK object is missing.
     */
    private static final class RegisterListener implements SpassFingerprint.RegisterListener {
        private final WeakReference<FingerprintDeviceOperationNoIdentifyDialog> mOperation;

        public RegisterListener(FingerprintDeviceOperationNoIdentifyDialog operation) {
            mOperation = new WeakReference<>(operation);
        }

        @Override
        public void onFinished() {
            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();

            if (operation == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
                return;
            }

            Handler handler = operation.mHandler;

            if (handler == null) {
                AsmLog.e(TAG, "onFinished : handler is null");
                return;
            }
            SpassFingerprint pass = operation.mSpassFingerprint;

            if (pass == null) {
                AsmLog.e(TAG, "onFinished : FingerprintHelper is null");

                handler.sendEmptyMessage(19);
                operation.mHandler = null;
                return;
            }
            boolean isEnrolled = pass.hasRegisteredFinger();

            if (isEnrolled) {
                AsmLog.i(TAG, "[7][2][0]");
                AsmLog.i(TAG, "[7][3]");
                handler.sendEmptyMessage(16);
            } else {
                AsmLog.i(TAG, "[7][2][1]");
                AsmLog.i(TAG, "[7][3]");
                handler.sendEmptyMessage(19);
            }

            // Clearing the handler makes any later callback for this flow log and return without
            // sending.
            operation.mHandler = null;
        }

    }

    /**
     * Maps identify progress to messages: onReady sends 49 and onStarted sends 50, onFinished
     * turns the SDK status into a result message, and onCompleted only logs.
     */
    private static final class IdentifyListener implements SpassFingerprint.IdentifyListener {
        private final WeakReference<FingerprintDeviceOperationNoIdentifyDialog> mOperation;

        public IdentifyListener(FingerprintDeviceOperationNoIdentifyDialog operation) {
            mOperation = new WeakReference<>(operation);
        }

        @Override
        public void onStarted() {
            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();

            if (operation == null) {
                AsmLog.e(TAG, "onStarted : operation is null");
                return;
            }
            Handler handler = operation.mHandler;

            if (handler == null) {
                AsmLog.e(TAG, "onStarted : handler is null");
                return;
            }
            handler.sendEmptyMessage(50);
        }

        @Override
        public void onCompleted() {
            AsmLog.v(TAG, "onCompleted");
        }

        @Override
        public void onReady() {
            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();

            if (operation == null) {
                AsmLog.e(TAG, "onReady : operation is null");
                return;
            }
            Handler handler = operation.mHandler;

            if (handler == null) {
                AsmLog.e(TAG, "onReady : handler is null");
                return;
            }
            handler.sendEmptyMessage(49);
        }

        @Override
        public void onFinished(int eventStatus) {
            AsmLog.i(TAG, "[6][2][" + eventStatus + "]");

            AsmLog.i(TAG, "[6][3]");
            final FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();

            if (operation == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
                return;
            }

            final Handler handler = operation.mHandler;

            // A missing handler returns before the flag is cleared, so mReadyIdentify stays true
            // and a later cancelIdentify still reaches the SDK.
            if (handler == null) {
                AsmLog.e(TAG, "onFinished : handler is null");
                return;
            }

            // Cleared before the status switch, so cancelIdentify returns 3 from here on.
            operation.mReadyIdentify = false;

            // Status 0 and 100 both give 32. Example: 51 on a device without lock-out support
            // sends 37, the same as 16; with support it sends 41.
            switch (eventStatus) {
                case 0:
                case 100:
                    handler.sendEmptyMessage(32);
                    break;
                case 4:
                    handler.sendEmptyMessage(33);
                    break;
                case 7:
                    handler.sendEmptyMessage(34);
                    break;
                case 8:
                    handler.sendEmptyMessage(35);
                    break;
                case 12:
                    handler.sendEmptyMessage(36);
                    break;
                case 16:
                    handler.sendEmptyMessage(37);
                    break;
                case 51:
                    if (Feature.isSupportLockOut()) {
                        handler.sendEmptyMessage(41);
                    } else {
                        handler.sendEmptyMessage(37);
                    }
                    break;
                // An unlisted status reports 37, the same failure result as 16.
                default:
                    AsmLog.e(TAG, "onFinished : unlisted status " + eventStatus);
                    handler.sendEmptyMessage(37);
                    break;
            }

            // Clearing the handler ends this identify for the listeners, so any further callbacks
            // log and return.
            operation.mHandler = null;
        }
    }
}
