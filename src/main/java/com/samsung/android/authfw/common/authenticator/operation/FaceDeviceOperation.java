/*
 * Implements face enrollment and identification through a BioFaceManager obtained from the shared
 * biometrics manager. Each public entry point calls initialize, which creates the manager once and
 * tries again on later calls while creation fails. Feature support comes from the Feature flag,
 * and enrollment state comes from the manager. On success, enroll and identify launch helper
 * activities through the base class and return STATUS_SUCCESS, with results arriving later on the
 * caller's handler.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.FaceHelperActivity;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;

public final class FaceDeviceOperation
        extends AuthenticatorDeviceOperationInternal {

    private static final String TAG = "FaceDeviceOperation";
    private BioFaceManager bioFaceManager;
    /**
     * The flag is set only once a non-null manager has been created; while it is false, initialize
     * repeats the creation.
     */
    private boolean mIsInitialized;

    public FaceDeviceOperation(Context context) {
        super(context);
    }

    /**
     * On either failure the method returns false without setting the flag, so a later call tries
     * again.
     */
    private boolean doInitialize() {
        CommonLog.d(TAG, "doInitialize");
        try {
            bioFaceManager = CommonContext.getBiometricsManager()
                    .createBioFaceManager(getContext());
        } catch (NoSuchMethodError e) {
            CommonLog.w(TAG, "Not support face");
            return false;
        }
        if (bioFaceManager == null) {
            return false;
        }
        mIsInitialized = true;
        return true;
    }

    @Override
    public int enroll(Context context, Handler handler, int userId) {
        CommonLog.d(TAG, "enroll");

        if (!initialize()) {
            return AuthenticatorStatusCode.STATUS_FAIL;
        }

        // This check comes after initialize, so a device that has the manager but lacks the
        // feature still counts as initialized and reports STATUS_FAIL_NOT_SUPPORT.
        if (!Feature.isSupportFace()) {
            CommonLog.v(TAG, "Face Feature is not enabled.");
            return AuthenticatorStatusCode.STATUS_FAIL_NOT_SUPPORT;
        }

        // Enrollment is refused when a face is already registered.
        if (bioFaceManager.hasEnrolledFaces()) {
            CommonLog.v(TAG, "Face was already enrolled");
            return AuthenticatorStatusCode.STATUS_FAIL;
        }

        // The stored context is used here; enroll's context argument is ignored.
        startEnrollActivity(handler);

        handler.obtainMessage(AuthenticatorStatusCode.STATUS_ACTIVITY_START).sendToTarget();
        return AuthenticatorStatusCode.STATUS_SUCCESS;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String callerPkgName,
                        int userId) {
        CommonLog.d(TAG, "identify");

        // A null handler is only logged. Identification still goes ahead; only the
        // STATUS_ACTIVITY_START post below is skipped.
        if (handler == null) {
            CommonLog.d(TAG, "handler is null");
        }

        if (!initialize()) {
            CommonLog.e(TAG, "not initialized");
            return AuthenticatorStatusCode.STATUS_FAIL;
        }

        if (!Feature.isSupportFace()) {
            CommonLog.v(TAG, "Face Feature is not enabled.");
            return AuthenticatorStatusCode.STATUS_FAIL_NOT_SUPPORT;
        }

        if (!bioFaceManager.hasEnrolledFaces()) {
            CommonLog.v(TAG, "There are no enrolled faces.");
            return AuthenticatorStatusCode.STATUS_FAIL;
        }
        CommonLog.i(TAG, "[6][1]");

        // State is stored before launch because the common UI's replies and any fallback read it
        // later from the base class.
        setContext(context);
        setHandler(handler);
        setChallenge(challenge);
        setCallerPkgName(callerPkgName);

        // Passing false for needLockOutError means no NEED_LOCK_OUT_ERROR extra is sent for face.
        startIdentifyActivity("Faceprint", false);

        if (handler != null) {
            handler.obtainMessage(AuthenticatorStatusCode.STATUS_ACTIVITY_START).sendToTarget();
        }

        return AuthenticatorStatusCode.STATUS_SUCCESS;
    }

    @Override
    public boolean initialize() {
        CommonLog.d(TAG, "initialize");

        if (!mIsInitialized) {
            return doInitialize();
        } else {
            return true;
        }
    }

    @Override
    public boolean isEnrolled(Context context, int userId) {
        CommonLog.d(TAG, "isEnrolled");

        if (!initialize()) {
            return false;
        }
        return bioFaceManager.hasEnrolledFaces();
    }

    @Override
    public boolean isFeatureEnabled(Context context, int userId) {
        if (!initialize()) {
            return false;
        }
        // The result reflects only the device feature flag, yet it is false whenever the manager
        // cannot be created.
        return Feature.isSupportFace();
    }

    @Override
    public short getEnrollOpCode() {
        return AuthenticatorOperationCode.OPCODE_ENROLL_FACE;
    }

    @Override
    public short getIdentifyOpCode() {
        return AuthenticatorOperationCode.OPCODE_IDENTIFY_FACE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Class<?> getTargetClass() {
        return FaceHelperActivity.class;
    }

    @Override
    public short getCancelOpCode() {
        return AuthenticatorOperationCode.OPCODE_CANCEL_FACE;
    }

    @Override
    public boolean overAndroidP() {
        return false;
    }

    @Override
    public boolean needChallenge() {
        return true;
    }
}
