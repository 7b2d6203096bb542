/*
 * Implements iris enrollment and identification on top of the SIris camera SDK. Every public entry
 * point first calls initialize, which builds the SIris and SIrisManager objects once and tries
 * again on later calls after a failure. enroll and identify then check the SDK feature flag and
 * the enrollment state, and return a status code instead of throwing. On success they launch a
 * helper activity through the base class and post STATUS_ACTIVITY_START to the caller's handler.
 * The activity's results reach the caller later as handler messages, not through the return value.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.IrisHelperActivity;
import com.samsung.android.camera.sdk.iris.SIris;
import com.samsung.android.camera.sdk.iris.SIrisManager;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class AndroidIrisDeviceOperation
        extends AuthenticatorDeviceOperationInternal {

    private static final String TAG = "AndroidIrisDeviceOperation";
    /**
     * Both SDK objects stay unset until doInitialize runs. The other methods use them only after
     * initialize has returned true.
     */
    private SIrisManager mSIrisManager;
    private SIris mSIris;
    /**
     * This is true only after a fully successful doInitialize, and it decides whether initialize
     * repeats the SDK setup.
     */
    private boolean mIsInitialized;

    public AndroidIrisDeviceOperation(Context context) {
        super(context);
    }

    /**
     * The flag is cleared first so that a failure at any step leaves the object uninitialized, and
     * the next initialize call starts over with a fresh SIris. Because the method is synchronized,
     * concurrent calls to it on this instance run one at a time.
     */
    private synchronized boolean doInitialize() {
        mIsInitialized = false;

        mSIris = new SIris();
        mSIrisManager = SIrisManager.getSIrisManager(getContext());
        if (mSIrisManager == null) {
            CommonLog.w(TAG, "doInitialize - irisManager is null");
            return false;
        }

        try {
            // Only the two caught exception types are turned into a false return here.
            mSIris.initialize(getContext());
        } catch (IllegalArgumentException e) {
            CommonLog.e(TAG, "doInitialize - context is null");
            return false;
        } catch (SsdkUnsupportedException e) {
            CommonLog.v(TAG, "doInitialize - SIris Service is not supported in the device");
            return false;
        }
        mIsInitialized = true;

        return true;
    }

    @Override
    public int enroll(Context context, Handler handler, int userId) {
        if (!initialize()) {
            return AuthenticatorStatusCode.STATUS_FAIL;
        }

        // The feature check runs before the enrollment check, so an unsupported device reports
        // STATUS_FAIL_NOT_SUPPORT rather than plain STATUS_FAIL.
        if (!mSIris.isFeatureEnabled(0)) {
            CommonLog.v(TAG, "enroll - SIris SDK Feature is not enabled.");
            return AuthenticatorStatusCode.STATUS_FAIL_NOT_SUPPORT;
        }

        // Enrollment is refused when any iris is already registered.
        if (mSIrisManager.hasEnrolledIrises()) {
            CommonLog.v(TAG, "enroll - Iris was already enrolled");
            return AuthenticatorStatusCode.STATUS_FAIL;
        }

        // enroll never calls setContext, so the activity starts from the stored context: the
        // constructor's, or the one from an earlier identify. The context argument goes unused.
        startEnrollActivity(handler);

        handler.obtainMessage(AuthenticatorStatusCode.STATUS_ACTIVITY_START).sendToTarget();
        return AuthenticatorStatusCode.STATUS_SUCCESS;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge,
                        String callerPkgName, int userId) {
        CommonLog.d(TAG, "identify");

        if (!initialize()) {
            return AuthenticatorStatusCode.STATUS_FAIL;
        }

        if (!mSIris.isFeatureEnabled(0)) {
            CommonLog.v(TAG, "identify - SIris SDK Feature is not enabled.");
            return AuthenticatorStatusCode.STATUS_FAIL_NOT_SUPPORT;
        }

        if (!mSIrisManager.hasEnrolledIrises()) {
            CommonLog.v(TAG, "identify - There are no enrolled irises.");
            return AuthenticatorStatusCode.STATUS_FAIL;
        }
        CommonLog.i(TAG, "identify - [6][1]");

        // The context, handler, challenge and caller package are stored before launch because the
        // base class reads them while building the intent and again when the common UI replies or
        // falls back.
        setContext(context);
        setHandler(handler);
        setChallenge(challenge);
        setCallerPkgName(callerPkgName);

        // Passing false for needLockOutError means the NEED_LOCK_OUT_ERROR extra is never added
        // for iris.
        startIdentifyActivity("Iris", false);
        handler.obtainMessage(AuthenticatorStatusCode.STATUS_ACTIVITY_START).sendToTarget();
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
        if (!initialize()) {
            return false;
        }
        return mSIrisManager.hasEnrolledIrises();
    }

    @Override
    public boolean isFeatureEnabled(Context context, int userId) {
        if (!initialize()) {
            return false;
        }
        return mSIris.isFeatureEnabled(0);
    }

    @Override
    public short getEnrollOpCode() {
        return AuthenticatorOperationCode.OPCODE_ENROLL_IRIS;
    }

    @Override
    public short getIdentifyOpCode() {
        return AuthenticatorOperationCode.OPCODE_IDENTIFY_IRIS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Class<?> getTargetClass() {
        return IrisHelperActivity.class;
    }

    @Override
    public short getCancelOpCode() {
        return AuthenticatorOperationCode.OPCODE_CANCEL_IRIS;
    }

    /**
     * This value is sent as the OVER_ANDROID_P extra of the enroll intent.
     */
    @Override
    public boolean overAndroidP() {
        return false;
    }

    /**
     * Returning true makes both the common-UI intent and the fallback identify intent carry a
     * REQUEST built from the stored challenge.
     */
    @Override
    public boolean needChallenge() {
        return true;
    }
}
