/*
 * Treats face and iris as one authenticator, gated by a device-wide feature flag. initialize()
 * lazily builds a face sub-operation and an iris sub-operation, and each public entry point calls
 * it first. enroll starts a single enroll activity once the flag is on. identify also requires
 * both face and iris to be enrolled, stores the request in inherited state, and then hands off to
 * the inherited identifyWithFallback. enroll returns 1 on failure and 0 on success.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.IntelligentScanHelperActivity;
import com.samsung.android.authfw.common.utils.Feature;

public final class IntelligentScanDeviceOperation extends AuthenticatorDeviceOperationInternal {

    private static final String TAG = "IntelligentScanDeviceOperation";

    /**
     * Becomes true only when both the face and the iris sub-operations initialize. A failure
     * leaves it false, so a later call retries both.
     */
    private boolean mIsInitialized;
    private FaceDeviceOperation mFaceDeviceOperation;
    private IrisDeviceOperation mIrisDeviceOperation;

    public IntelligentScanDeviceOperation(Context context) {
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

        // Enrollment state is not checked, so the enroll activity starts whether or not face and
        // iris are already enrolled.
        startEnrollActivity(handler);
        handler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String callerPackageName, int status) {
        CommonLog.d(TAG, "iris identify");

        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "Face or Iris Service is not supported in the device");
            return 1;
        }

        if (!isEnrolled(context, status)) {
            CommonLog.e(TAG, "Face or Iris is not enrolled");
            return 1;
        }

        CommonLog.i(TAG, "[6][1]");

        setContext(context);
        setHandler(handler);
        setChallenge(challenge);
        setCallerPkgName(callerPackageName);

        // The four setters above run first, so the inherited state is filled before
        // identifyWithFallback runs; its result is returned unchanged.
        return identifyWithFallback();
    }

    @Override
    public boolean initialize() {
        CommonLog.d(TAG, "init");

        if (mIsInitialized) {
            return true;
        }

        mFaceDeviceOperation = new FaceDeviceOperation(getContext());
        if (!mFaceDeviceOperation.initialize()) {
            CommonLog.e(TAG, "face init fail");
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

        // Face is checked before iris, and a missing face enrollment returns false without
        // querying iris; these cases log at info level, not error.
        if (!mFaceDeviceOperation.isEnrolled(context, status)) {
            CommonLog.i(TAG, "face is not enrolled");
            return false;
        }

        if (!mIrisDeviceOperation.isEnrolled(context, status)) {
            CommonLog.i(TAG, "iris is not enrolled");
            return false;
        }

        return true;
    }

    @Override
    public boolean isFeatureEnabled(Context context, int status) {
        if (!initialize()) {
            return false;
        }

        // Only the device-wide flag decides support here. The sub-operations' own isFeatureEnabled
        // is never consulted, though initialize() must still succeed first.
        return Feature.isSupportIntelligentScan();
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
        return IntelligentScanHelperActivity.class;
    }

    @Override
    public short getEnrollOpCode() {
        // Enroll, identify and cancel use three distinct op codes: 14, 15 and 16.
        return 14;
    }

    @Override
    public short getIdentifyOpCode() {
        return 15;
    }

    @Override
    public short getCancelOpCode() {
        return 16;
    }
}
