/*
 * Combines a fingerprint operation and an iris operation into one authenticator that needs both.
 * initialize() builds the two sub-operations lazily, and each public entry point calls it first,
 * so every later check reuses the same pair once it succeeds. enroll works through the modalities
 * in a fixed order, fingerprint before iris. identify requires both modalities to be supported and
 * enrolled, stores the request in inherited state, and starts one helper activity covering both.
 * Failures return 1 and success returns 0.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.FingerprintIrisHelperActivity;

public final class FingerprintIrisDeviceOperation extends AuthenticatorDeviceOperationInternal {

    private static final String TAG = "FingerprintIrisDeviceOperation";

    /**
     * Set only after both sub-operations initialize. If either fails, the next initialize() call
     * builds both again from scratch.
     */
    private boolean mIsInitialized;
    private FingerprintDeviceOperation mFingerprintDeviceOperation;
    private IrisDeviceOperation mIrisDeviceOperation;

    public FingerprintIrisDeviceOperation(Context context) {
        super(context);
    }

    @Override
    public int enroll(Context context, Handler handler, int status) {
        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "feature is not enabled");
            return 1;
        }

        // Each call starts at most one enrollment, fingerprint first, so enrolling both modalities
        // takes two successful calls.
        if (!mFingerprintDeviceOperation.isEnrolled(context, status)) {
            return mFingerprintDeviceOperation.enroll(context, handler, status);
        } else if (!mIrisDeviceOperation.isEnrolled(context, status)) {
            return mIrisDeviceOperation.enroll(context, handler, status);
        } else {
            // This branch runs only when both fingerprint and iris are enrolled. Nothing is
            // started: the handler only gets message 16 and the call reports 0.
            handler.sendEmptyMessage(16);
            return 0;
        }
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String callerPackageName, int status) {
        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "Fingerprint or Iris Service is not supported in the device");
            return 1;
        }

        // This check requires both modalities to be enrolled, so a device with only fingerprint
        // enrolled is rejected here with 1.
        if (!isEnrolled(context, status)) {
            CommonLog.e(TAG, "No Fingerprint or Iris enrolled");
            return 1;
        }

        CommonLog.i(TAG, "[6][1]");

        // The request is stored on this object before the identify activity is started with a
        // label naming both modalities and false as its flag.
        setContext(context);
        setHandler(handler);
        setChallenge(challenge);
        setCallerPkgName(callerPackageName);
        startIdentifyActivity("Fingerprint|Iris", false);

        // Message 5 goes to the caller's handler once the activity start has been issued, and the
        // call then reports 0.
        handler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public boolean initialize() {
        if (mIsInitialized) {
            return true;
        }

        // The sub-operations are built with the context this object already holds, not the context
        // argument of the calling method.
        mFingerprintDeviceOperation = new FingerprintDeviceOperation(getContext());
        if (!mFingerprintDeviceOperation.initialize()) {
            CommonLog.e(TAG, "fingerprint init fail");
            return false;
        }

        mIrisDeviceOperation = new IrisDeviceOperation(getContext());
        if (!mIrisDeviceOperation.initialize()) {
            CommonLog.e(TAG, "iris init fail");
            return false;
        }

        mIsInitialized = true;
        return true;
    }

    @Override
    public boolean isEnrolled(Context context, int status) {
        if (!initialize()) {
            return false;
        }

        // Fingerprint is checked first, and a missing fingerprint returns false without ever
        // querying iris.
        if (!mFingerprintDeviceOperation.isEnrolled(context, status)) {
            CommonLog.e(TAG, "fingerprint is not enrolled");
            return false;
        }

        if (!mIrisDeviceOperation.isEnrolled(context, status)) {
            CommonLog.e(TAG, "iris is not enrolled");
            return false;
        }

        return true;
    }

    @Override
    public boolean isFeatureEnabled(Context context, int status) {
        if (!initialize()) {
            return false;
        }

        // Both modalities must report the feature enabled; one unsupported modality disables the
        // whole combination.
        if (!mFingerprintDeviceOperation.isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "fingerprint feature is not enabled");
            return false;
        }

        if (!mIrisDeviceOperation.isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "iris feature is not enabled");
            return false;
        }

        return true;
    }

    @Override
    public boolean needChallenge() {
        return true;
    }

    @Override
    public boolean overAndroidP() {
        return false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Class<?> getTargetClass() {
        return FingerprintIrisHelperActivity.class;
    }

    @Override
    public short getEnrollOpCode() {
        // Enroll and cancel share op code 13, while identify uses 12.
        return 13;
    }

    @Override
    public short getIdentifyOpCode() {
        return 12;
    }

    @Override
    public short getCancelOpCode() {
        return 13;
    }
}
