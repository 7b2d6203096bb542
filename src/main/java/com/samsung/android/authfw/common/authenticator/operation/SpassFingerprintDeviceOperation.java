/*
 * Drives fingerprint enrollment and identification through the Spass SDK objects, which initialize
 * creates lazily on first use. Each public check calls initialize first. It then asks the SDK
 * whether the fingerprint feature is enabled and whether a finger is registered, before delegating
 * to the inherited enroll or identify launcher and posting message 5 to the caller's handler.
 * Unlike the iris operation, identify stores no challenge, which matches needChallenge returning
 * false.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.FingerprintHelperActivity;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

final class SpassFingerprintDeviceOperation extends AuthenticatorDeviceOperationInternal {
    private static final String TAG = SpassFingerprintDeviceOperation.class.getSimpleName();
    /**
     * Set only after Spass.initialize succeeds, so a failed attempt leaves it false and the next
     * call retries from scratch.
     */
    private boolean mIsInitialized;

    private Spass mSpass;
    private SpassFingerprint mSpassFingerprint;

    public SpassFingerprintDeviceOperation(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public short getEnrollOpCode() {
        return 3;
    }

    @Override
    public short getIdentifyOpCode() {
        return 4;
    }

    @Override
    public short getCancelOpCode() {
        return 5;
    }

    @Override
    public int enroll(Context context, Handler resultHandler, int userId) {
        if (!initialize()) {
            return 1;
        }

        // An unsupported feature returns 1 here, not 4 as in the iris operation, so callers see
        // the same code as for an initialization failure.
        if (!mSpass.isFeatureEnabled(0)) {
            CommonLog.e(TAG, "FingerprintHelper Service is not supported in the device");
            return 1;
        }

        if (mSpassFingerprint.hasRegisteredFinger()) {
            CommonLog.e(TAG, "FingerprintHelper was already enrolled");
            return 1;
        }

        CommonLog.i(TAG, "[7][1]");

        startEnrollActivity(resultHandler);
        resultHandler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public int identify(Context context, Handler resultHandler, byte[] challenge, String callerPkgName, int userId) {
        if (!initialize()) {
            return 1;
        }

        if (!mSpass.isFeatureEnabled(0)) {
            CommonLog.e(TAG, "FingerprintHelper Service is not supported in the device");
            return 1;
        }

        if (!mSpassFingerprint.hasRegisteredFinger()) {
            CommonLog.e(TAG, "No FingerprintHelper enrolled");
            return 1;
        }

        CommonLog.i(TAG, "[6][1]");

        setContext(context);
        setHandler(resultHandler);
        setCallerPkgName(callerPkgName);

        // Passes true as the launcher flag where the iris path passes false. No challenge is
        // stored, because this operation reports needChallenge as false.
        startIdentifyActivity("Fingerprint", true);
        resultHandler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public boolean isEnrolled(Context context, int userId) {
        if (!initialize()) {
            return false;
        }

        return mSpassFingerprint.hasRegisteredFinger();
    }

    @Override
    public boolean isFeatureEnabled(Context context, int userId) {
        if (!initialize()) {
            return false;
        }

        return mSpass.isFeatureEnabled(0);
    }


    @Override
    public boolean initialize() {
        // Returning early keeps repeated checks from rebuilding the SDK objects once setup has
        // succeeded.
        if (mIsInitialized) return true;

        // Both objects are rebuilt on every attempt that has not yet succeeded, using the context
        // returned by getContext.
        mSpass = new Spass();

        mSpassFingerprint = new SpassFingerprint(getContext());
        try {
            mSpass.initialize(getContext());
        } catch (SsdkUnsupportedException | UnsupportedOperationException e) {
            e.printStackTrace();
            return false;
        }

        mIsInitialized = true;
        return true;
    }

    @Override
    public Class<?> getTargetClass() {
        return FingerprintHelperActivity.class;
    }

    @Override
    public boolean needChallenge() {
        return false;
    }

    @Override
    public boolean overAndroidP() {
        return false;
    }
}
