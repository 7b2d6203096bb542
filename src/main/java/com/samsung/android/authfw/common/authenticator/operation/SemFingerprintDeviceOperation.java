/*
 * Provides fingerprint enrollment and identification backed by a BioFingerprintManager that the
 * common biometrics manager creates at construction. initialize() only checks that this manager
 * exists. isEnrolled asks the manager for enrolled fingerprints, while isFeatureEnabled requires
 * the platform fingerprint system feature. enroll refuses when fingerprints already exist and
 * identify refuses when none do. Both then hand off to the inherited activity starters and send
 * message 5 to the handler.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.FingerprintHelperActivity;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;

public class SemFingerprintDeviceOperation extends AuthenticatorDeviceOperationInternal {
    private static final String TAG = "SemFingerprintDeviceOperation";

    /**
     * Created once in the constructor and never replaced; if it is null, every operation fails.
     */
    private BioFingerprintManager bioFingerprintManager;

    public SemFingerprintDeviceOperation(Context context) {
        super(context);

        bioFingerprintManager = CommonContext.getBiometricsManager().createBioFingerprintManager(context);
    }

    @Override
    public int enroll(Context context, Handler handler, int status) {
        CommonLog.d(TAG, "enroll");

        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "enroll - FingerprintHelper Service is not supported in the device");
            return 1;
        }

        // Enrollment is allowed only while nothing is enrolled, so once fingerprints exist, every
        // later enroll call returns 1.
        if (isEnrolled(context, status)) {
            CommonLog.e(TAG, "enroll - FingerprintHelper was already enrolled");
            return 1;
        }

        CommonLog.i(TAG, "enroll - [7][1]");
        // Only the handler is passed on; context and caller are not stored before the enroll
        // activity starts.
        startEnrollActivity(handler);
        handler.obtainMessage(5).sendToTarget();

        return 0;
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
    public String getTag() {
        return TAG;
    }

    @Override
    public Class<?> getTargetClass() {
        return FingerprintHelperActivity.class;
    }

    @Override
    public boolean needChallenge() {
        // Matches identify, which stores no challenge and ignores the challenge argument.
        return false;
    }

    @Override
    public boolean overAndroidP() {
        return false;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String partnerPackageName, int status) {
        CommonLog.d(TAG, "identify");

        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, status)) {
            CommonLog.e(TAG, "identify - FingerprintHelper Service is not supported in the device");
            return 1;
        }

        if (!isEnrolled(context, status)) {
            CommonLog.e(TAG, "identify - No FingerprintHelper enrolled");
            return 1;
        }

        CommonLog.i(TAG, "identify - [6][1]");

        // Context, handler and caller are stored before the activity starts; the challenge is left
        // out.
        setContext(context);
        setHandler(handler);
        setCallerPkgName(partnerPackageName);
        // The activity gets a single-modality label and true as its flag.
        startIdentifyActivity("Fingerprint", true);
        handler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public boolean initialize() {
        CommonLog.d(TAG, "initialize");
        // Nothing is set up here; success only means the constructor obtained a manager.
        return bioFingerprintManager != null;
    }

    @Override
    public boolean isEnrolled(Context context, int status) {
        CommonLog.d(TAG, "isEnrolled");
        if (bioFingerprintManager == null) {
            CommonLog.e(TAG, "isEnrolled - bioFingerprintManager is null");
            return false;
        }

        // The status argument is ignored, and enrollment is asked of the manager as a whole.
        return bioFingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public boolean isFeatureEnabled(Context context, int status) {
        CommonLog.d(TAG, "isFeatureEnabled");
        if (bioFingerprintManager == null) {
            CommonLog.e(TAG, "isFeatureEnabled - bioFingerprintManager is null");
            return false;
        }

        // Support is read from the given context's package manager, so it depends on the platform
        // feature and not on enrollment.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
