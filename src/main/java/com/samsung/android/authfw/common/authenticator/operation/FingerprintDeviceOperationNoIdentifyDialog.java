/*
 * Drives fingerprint enrollment and identification through the Spass SDK without its identify
 * dialog, and reports each outcome to a caller-supplied Handler as an empty message. Every public
 * operation first calls initialize(), which lazily builds the SDK objects and returns a failure
 * value if the SDK cannot start. enroll() and identify() store the handler in mHandler before
 * starting the SDK call. The matching listener posts the result and then clears mHandler, so one
 * field holds the handler of whichever operation started last. Both listeners hold this object
 * only weakly and skip reporting if it or the handler is gone.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;

/**
 * This class doesn't show Samsung pass identify activity dialog during identify
 */
final class FingerprintDeviceOperationNoIdentifyDialog implements AuthenticatorDeviceOperation {
    private static final String TAG = FingerprintDeviceOperationNoIdentifyDialog.class.getSimpleName();
    private Context mContext;
    private Spass mSpass;
    private SpassFingerprint mSpassFingerprint;
    /**
     * Set only after Spass.initialize succeeds, so a failed attempt is retried in full on the next
     * public call.
     */
    private boolean mIsInitialized;
    /**
     * Set by enroll or identify and nulled by a listener once it sends a final result; onReady and
     * onStarted leave it in place.
     */
    private Handler mHandler;

    /**
     * Both listeners are created once per instance and reused for every call, each wrapping this
     * object in a WeakReference.
     */
    private RegisterListener mRegisterListener = new RegisterListener(this);
    private IdentifyListener mIdentifylistener = new IdentifyListener(this);

    /**
     * True from a started identify until IdentifyListener.onFinished runs with a live handler;
     * while it is false, cancelIdentify returns 3.
     */
    private boolean mReadyIdentify;

    public FingerprintDeviceOperationNoIdentifyDialog(Context context) {
        mContext = context;
    }

    /**
     * On the first call, or after a failure, new Spass and SpassFingerprint objects are built and
     * Spass.initialize is tried. SsdkUnsupportedException or UnsupportedOperationException makes
     * it return false and leaves mIsInitialized false.
     */
    private boolean initialize() {
        if (!mIsInitialized) {
            mSpass = new Spass();
            mSpassFingerprint = new SpassFingerprint(mContext);

            boolean isInitializeOK = true;
            try {
                mSpass.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                isInitializeOK = false;
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                isInitializeOK = false;
                e.printStackTrace();
            }

            if (!isInitializeOK) {
                return false;
            }
            mIsInitialized = true;
        }

        return true;
    }

    @Override
    public int cancelIdentify(Context context, int clientType) {
        // Only true after identify reached startIdentify, which also means mSpassFingerprint was
        // created.
        if (!mReadyIdentify) {
            return 3;
        }

        mSpassFingerprint.cancelIdentify();

        return 0;
    }

    @Override
    public int enroll(Context context, Handler handler, int clientType) {
        // Stays 1 unless enrollment is launched, so a failed init, an unsupported feature or an
        // already enrolled finger all return 1.
        int result = 1;
        
        if (initialize()) {
            if (!mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                CommonLog.e(TAG, "FingerprintHelper Service is not supported in the device");
            } else {
                if (mSpassFingerprint.hasRegisteredFinger()) {
                    // FingerprintHelper was already enrolled
                    CommonLog.e(TAG, "FingerprintHelper was already enrolled");
                } else {
                    result = 0;
                    // Show SpassFingerprint main activity to enroll finger
                    mHandler = handler;
                    CommonLog.i(TAG, "[7][1]");
                    // The outcome arrives later in RegisterListener.onFinished, which posts 16 or
                    // 19 to the stored handler.
                    mSpassFingerprint.registerFinger(context, mRegisterListener);
                }
            }
        }

        return result;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String callerPackageName, int clientType) {
        // Returns 1 when init fails, the feature is off or no finger is enrolled, and 0 once
        // startIdentify is called; the result then comes through IdentifyListener.
        int result = 1;
        if (initialize()) {
            if (!mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                CommonLog.e(TAG, "FingerprintHelper Service is not supported in the device");
            } else {
                if (!mSpassFingerprint.hasRegisteredFinger()) {
                    // No FingerprintHelper enrolled
                    CommonLog.e(TAG, "No FingerprintHelper enrolled");
                } else {
                    result = 0;
                    // Set before startIdentify so that a cancelIdentify made while identification
                    // runs is passed on to the SDK.
                    mReadyIdentify = true;
                    mHandler = handler;
                    CommonLog.i(TAG, "[6][1]");
                    mSpassFingerprint.startIdentify(mIdentifylistener);
                }
            }
        }

        return result;
    }

    @Override
    public boolean isEnrolled(Context context, int clientType) {
        // Returns false instead of querying when the SDK cannot be initialized; isFeatureEnabled
        // below does the same.
        if (!initialize()) {
            return false;
        }

        return mSpassFingerprint.hasRegisteredFinger();
    }

    @Override
    public boolean isFeatureEnabled(Context context, int clientType) {
        if (!initialize()) {
            return false;
        }
        return mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
    }

    /**
     * Static with a weak reference, so a pending SDK callback does not keep the operation object
     * reachable.
     */
    private static final class RegisterListener implements SpassFingerprint.RegisterListener {
        private final WeakReference<FingerprintDeviceOperationNoIdentifyDialog> mOperation;

        public RegisterListener(FingerprintDeviceOperationNoIdentifyDialog operation) {
            mOperation = new WeakReference<FingerprintDeviceOperationNoIdentifyDialog>(operation);
        }

        @Override
        public void onFinished() {
            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(TAG, "onFinished : operation is null");
            } else if (operation.mHandler == null) {
                CommonLog.e(TAG, "onFinished : handler is null");
            } else {
                // A missing SDK object reports 19, the same value as a cancelled or failed
                // enrollment, and still clears the handler.
                if (operation.mSpassFingerprint == null) {
                    CommonLog.e(TAG, "onFinished : FingerprintHelper is null");
                    operation.mHandler.sendEmptyMessage(19);
                    operation.mHandler = null;
                    return;
                }
                // Success is judged by checking again whether a finger is now registered, not by
                // an SDK status: registered sends 16, otherwise 19.
                if (operation.mSpassFingerprint.hasRegisteredFinger()) {
                    CommonLog.i(TAG, "[7][2][0]");
                    CommonLog.i(TAG, "[7][3]");
                    operation.mHandler.sendEmptyMessage(16);
                } else {
                    // User canceled enrolling or enrolling has been failed
                    CommonLog.i(TAG, "[7][2][1]");
                    CommonLog.i(TAG, "[7][3]");
                    operation.mHandler.sendEmptyMessage(19);
                }
                // Cleared so that a repeated callback takes the null-handler branch and sends
                // nothing.
                operation.mHandler = null;
            }
        }
    }

    private static final class IdentifyListener implements SpassFingerprint.IdentifyListener {
        private final WeakReference<FingerprintDeviceOperationNoIdentifyDialog> mOperation;

        public IdentifyListener(FingerprintDeviceOperationNoIdentifyDialog operation) {
            mOperation = new WeakReference<FingerprintDeviceOperationNoIdentifyDialog>(operation);
        }

        @Override
        public void onCompleted() {
            // Only logged; the result message is sent from onFinished.
            CommonLog.v(TAG, "onCompleted");
        }

        @Override
        public void onFinished(int eventStatus) {
            CommonLog.i(TAG, "[6][2][" + eventStatus + "]");
            CommonLog.i(TAG, "[6][3]");

            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(TAG, "onFinished : operation is null");
            } else if (operation.mHandler == null) {
                CommonLog.e(TAG, "onFinished : handler is null");
            } else {
                // Cleared before the mapping, so from here on cancelIdentify returns 3.
                operation.mReadyIdentify = false;

                // map the identify status to the outside handler's message
                switch (eventStatus) {
                    // Statuses 0 and 100 both send 32. For example, eventStatus 4 sends 33 and 12
                    // sends 36.
                    case 0:
                    case 100:
                        operation.mHandler.sendEmptyMessage(32);
                        break;
                    case 4:
                        operation.mHandler.sendEmptyMessage(33);
                        break;
                    case 7:
                    	operation.mHandler.sendEmptyMessage(34);
                    	break;
                    case 8:
                        operation.mHandler.sendEmptyMessage(35);
                        break;
                    case 12:
                        operation.mHandler.sendEmptyMessage(36);
                        break;
                    case 16:
                        operation.mHandler.sendEmptyMessage(37);
                        break;
                    case 51:
                    	// Status 51 sends 41 only when Feature.isSupportLockOut() is true;
                    	// otherwise it sends 37.
                    	if (Feature.isSupportLockOut()) {
                    		operation.mHandler.sendEmptyMessage(41);
                    	} else {
                    		operation.mHandler.sendEmptyMessage(37);
                    	}
                    	break;
                    default:
                        // Any status not listed reports 37, the same failure result as 16.
                        CommonLog.e(TAG, "onFinished : unsupported status " + eventStatus);
                        operation.mHandler.sendEmptyMessage(37);
                        break;
                }
                // After this, any later onFinished, onReady or onStarted on this operation only
                // logs that the handler is null.
                operation.mHandler = null;
            }
        }

        @Override
        public void onReady() {
            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(TAG, "onReady : operation is null");
            } else if (operation.mHandler == null) {
                CommonLog.e(TAG, "onReady : handler is null");
            } else {
                // Sends 49 and leaves mHandler set, so onFinished can still deliver the final
                // result.
                operation.mHandler.sendEmptyMessage(49);
            }
        }

        @Override
        public void onStarted() {
            FingerprintDeviceOperationNoIdentifyDialog operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(TAG, "onStarted : operation is null");
            } else if (operation.mHandler == null) {
                CommonLog.e(TAG, "onStarted : handler is null");
            } else {
                // Sends 50 and, like onReady, keeps mHandler for the final result.
                operation.mHandler.sendEmptyMessage(50);
            }
        }
    }
}
