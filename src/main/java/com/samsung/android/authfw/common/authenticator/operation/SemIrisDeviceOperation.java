/*
 * Adapts the iris biometric manager to the authenticator device operation contract. It supplies
 * the iris operation codes and helper activity, and gates enrollment and identification on three
 * checks: the manager exists, the hardware is detected, and the enrollment state is right. Enroll
 * and identify both hand off to the inherited activity launchers, then post message 5 to the
 * caller's handler and return 0. A failed check returns 1 or 4 without touching the handler.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.IrisHelperActivity;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIrisManager;

public class SemIrisDeviceOperation extends AuthenticatorDeviceOperationInternal {
    private static final String TAG = SemIrisDeviceOperation.class.getSimpleName();
    /**
     * Assigned once in the constructor and never reassigned. Every check below treats null as an
     * unavailable iris service instead of throwing.
     */
    private BioIrisManager bioIrisManager;

    public SemIrisDeviceOperation(Context context) {
        super(context);
        bioIrisManager = CommonContext.getBiometricsManager().createBioIrisManager(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public short getEnrollOpCode() {
        return 6;
    }

    @Override
    public short getIdentifyOpCode() {
        return 7;
    }

    @Override
    public short getCancelOpCode() {
        return 8;
    }

    @Override
    public int enroll(Context context, Handler resultHandler, int userId) {
        // The order of checks decides the return code: a missing manager gives 1, no detected
        // hardware gives 4, and an existing enrollment gives 1, so the first and last cases share
        // a code.
        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, userId)) {
            CommonLog.v(TAG, "enroll - SIris SDK Feature is not enabled.");
            return 4;
        }

        // Enrollment is offered only when no iris is enrolled yet.
        if (isEnrolled(context, userId)) {
            CommonLog.v(TAG, "enroll - Iris was already enrolled");
            return 1;
        }

        startEnrollActivity(resultHandler);
        resultHandler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public int identify(Context context, Handler resultHandler, byte[] challenge, String callerPkgName, int userId) {
        CommonLog.d(TAG, "identify");
        if (!initialize()) {
            return 1;
        }

        if (!isFeatureEnabled(context, userId)) {
            CommonLog.v(TAG, "identify - SIris SDK Feature is not enabled.");
            return 4;
        }

        if (!isEnrolled(context, userId)) {
            CommonLog.v(TAG, "identify - There are no enrolled irises.");
            return 1;
        }

        CommonLog.i(TAG, "[6][1]");

        // startIdentifyActivity receives only a type name and a flag, so the context, handler,
        // challenge and caller package are stored on the base class first. The challenge is kept
        // here because needChallenge reports true.
        setContext(context);
        setHandler(resultHandler);
        setChallenge(challenge);
        setCallerPkgName(callerPkgName);

        startIdentifyActivity("Iris", false);
        resultHandler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public boolean isEnrolled(Context context, int userId) {
        boolean hasEnrolledIris;
        CommonLog.d(TAG, "isEnrolled");

        if (bioIrisManager == null) {
            CommonLog.e(TAG, "isEnrolled - mSemIrisManager is null");
            return false;
        }
        hasEnrolledIris = bioIrisManager.hasEnrolledIris();
        return hasEnrolledIris;
    }

    @Override
    public boolean isFeatureEnabled(Context context, int userId) {
        boolean isHardwareDetected;
        CommonLog.d(TAG, "isFeatureEnabled");
        if (bioIrisManager == null) {
            CommonLog.e(TAG, "isFeatureEnabled - mSemIrisManager is null");
            return false;
        }
        isHardwareDetected = bioIrisManager.isHardwareDetected();
        return isHardwareDetected;
    }

    @Override
    public boolean initialize() {
        CommonLog.d(TAG, "initialize");
        // Only confirms that the constructor obtained a manager. There is no separate setup step,
        // so repeated calls cost nothing beyond the log line.
        return bioIrisManager != null;
    }

    @Override
    public Class<?> getTargetClass() {
        return IrisHelperActivity.class;
    }

    @Override
    public boolean needChallenge() {
        return true;
    }

    @Override
    public boolean overAndroidP() {
        return true;
    }
}
