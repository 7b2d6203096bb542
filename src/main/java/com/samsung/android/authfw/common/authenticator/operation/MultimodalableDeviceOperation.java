/*
 * Drives one authentication that can involve several verification types at once, with each type
 * represented as a bit in a status mask. initialize() builds a sorted map from each supported
 * type, taken from MultimodalUserVerification, to that type's own device operation. identify
 * checks that each requested bit is supported and enrolled, records the combined mask, and starts
 * a helper activity. cancelIdentify and identifyWithFallback do not call initialize() themselves.
 * They read the recorded mask to choose between a single type's own operation and the combined
 * helper activity.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.FingerprintIrisHelperActivity;
import com.samsung.android.authfw.common.bi.BiHelper;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class MultimodalableDeviceOperation extends AuthenticatorDeviceOperationInternal {

    private static final String TAG = "MultimodalableDeviceOperation";

    private boolean mIsInitialized;
    /**
     * Keyed by single type bits and sorted ascending by the TreeMap. Values come from
     * AuthenticatorDeviceOperations.create and may be null, which the lookups check for.
     */
    private Map<Integer, AuthenticatorDeviceOperation> mSupportedDeviceOperations;
    /**
     * The mask accepted by the most recent identify. It is reset at the start of each identify and
     * compared against in cancelIdentify.
     */
    private int mIssuedMultimodalUserVerification;

    public MultimodalableDeviceOperation(Context context) {
        super(context);
    }

    @Override
    public int enroll(Context context, Handler handler, int status) {
        CommonLog.v(TAG, "enroll");

        if (!initialize()) {
            return 1;
        }

        // Enrollment takes exactly one type, because status is used as a single key. A combined
        // mask such as 66 finds no entry and returns 1.
        AuthenticatorDeviceOperation deviceOperation = mSupportedDeviceOperations.get(status);
        if (deviceOperation == null) {
            return 1;
        }

        return deviceOperation.enroll(context, handler, status);
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge,
            String callerPackageName, int status) {
        CommonLog.v(TAG, "identify");

        if (!initialize()) {
            return 1;
        }

        // Reset first. If a check below fails, the field keeps only the bits accepted before that
        // point.
        mIssuedMultimodalUserVerification = MultimodalUserVerification.DONT_CARE;

        // Only bits of status that are also map keys are examined here; any other bits are caught
        // by the comparison after the loop.
        for (int eachStatus : mSupportedDeviceOperations.keySet()) {
            if ((status & eachStatus) != 0) {
                // The checks receive a single bit, so each one concerns exactly one type.
                if (!isFeatureEnabled(context, eachStatus)) {
                    CommonLog.e(TAG, "Not supported in the device : " + eachStatus);
                    return 1;
                }

                if (!isEnrolled(context, eachStatus)) {
                    CommonLog.e(TAG, "Not enrolled yet : " + eachStatus);
                    return 1;
                }

                mIssuedMultimodalUserVerification |= eachStatus;
            }
        }

        // A requested bit without a map entry leaves the mask short of status. For example, with
        // keys 2 and 64, status 66 builds 66 and proceeds, while status 67 builds 66 and is
        // rejected.
        if (mIssuedMultimodalUserVerification != status) {
            CommonLog.e(TAG, "identify : invalid multimodalUserVerification");
            return 1;
        }

        CommonLog.i(TAG, "[6][1]");

        setContext(context);
        setHandler(handler);
        setChallenge(challenge);
        setCallerPkgName(callerPackageName);
        // The type names come from the accepted mask, which equals status at this point.
        String authTypes = AuthenticatorType.stringValueOf(mIssuedMultimodalUserVerification);
        CommonLog.i(TAG, "authenticatorTypes = " + authTypes);
        startIdentifyActivity(authTypes, true);

        handler.obtainMessage(5).sendToTarget();

        return 0;
    }

    @Override
    public int cancelIdentify(Context context, int status) {
        CommonLog.v(TAG, "cancelIdentify");

        // Only the mask recorded by the last identify can be cancelled; any other status returns 1
        // without contacting a device.
        if (status != mIssuedMultimodalUserVerification) {
            CommonLog.e(TAG, "cancelIdentify : invalid multimodalUserVerification");
            return 1;
        }

        int size = 0;
        int lastStatus = 0;

        // Counts how many map keys the recorded mask covers. Because keys are ascending,
        // lastStatus ends as the highest covered bit, which matters only when the count is one.
        Set<Integer> keySet = mSupportedDeviceOperations.keySet();
        for (int eachStatus : keySet) {
            if ((mIssuedMultimodalUserVerification & eachStatus) != 0) {
                size++;
                lastStatus = eachStatus;
            }
        }

        // A single type is cancelled through its own operation. Two or more types are cancelled by
        // starting the helper activity with cancel op code 13.
        if (size == 1) {
            AuthenticatorDeviceOperation deviceOperation = mSupportedDeviceOperations.get(lastStatus);
            if (deviceOperation == null) {
                CommonLog.e(TAG, "cancelIdentify failed");
                // Message 41 goes to the handler stored by identify, in addition to the 1 return.
                getHandler().obtainMessage(41).sendToTarget();
                return 1;
            }

            return deviceOperation.cancelIdentify(context, status);
        } else {
            Intent intent = new Intent(context, FingerprintIrisHelperActivity.class);
            intent.putExtra("OPCODE", getCancelOpCode());
            // NEW_TASK lets the activity start from a context that is not itself an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 0;
        }
    }

    @Override
    public boolean initialize() {
        if (mIsInitialized) {
            return true;
        }

        CommonLog.v(TAG, "initialize");

        // Built from the shared supported list, so the map holds exactly the types found usable
        // when MultimodalUserVerification loaded. If that list is empty, any identify with a
        // nonzero status returns 1.
        mSupportedDeviceOperations = new TreeMap<>();

        List<Integer> supportedUserVerifications = MultimodalUserVerification.getSupportedUserVerifications();
        for (Integer eachStatus : supportedUserVerifications) {
            AuthenticatorDeviceOperation deviceOperation = AuthenticatorDeviceOperations.create(getContext(), eachStatus);
            mSupportedDeviceOperations.put(eachStatus, deviceOperation);
        }

        // Nothing here can fail, so this always returns true; a null operation is only noticed at
        // lookup time.
        mIsInitialized = true;
        return true;
    }

    @Override
    public boolean isEnrolled(Context context, int status) {
        CommonLog.v(TAG, "isEnrolled");
        if (!initialize()) {
            return false;
        }

        // Starts false, so a status sharing no bit with any key reports not enrolled. For example,
        // status 66 with fingerprint enrolled but iris not gives false.
        boolean isEnrolled = false;

        Set<Integer> keySet = mSupportedDeviceOperations.keySet();
        for (int eachStatus : keySet) {
            if ((status & eachStatus) != 0) {
                AuthenticatorDeviceOperation deviceOperation = mSupportedDeviceOperations.get(eachStatus);
                // Support is rechecked for each type, so an unsupported type counts as not
                // enrolled.
                if (deviceOperation == null || !deviceOperation.isFeatureEnabled(context, eachStatus)) {
                    CommonLog.v(TAG, "Not supported in the device : " + eachStatus);
                    return false;
                }

                if (!deviceOperation.isEnrolled(context, eachStatus)) {
                    CommonLog.v(TAG, "Not enrolled yet : " + eachStatus);
                    return false;
                }

                isEnrolled = true;
            }
        }

        return isEnrolled;
    }

    @Override
    public boolean isFeatureEnabled(Context context, int status) {
        CommonLog.v(TAG, "isFeatureEnabled");
        if (!initialize()) {
            return false;
        }

        // Uses the same scan as isEnrolled without the enrollment step. It returns true only if
        // status covers at least one key and every covered type is supported.
        boolean isFeatureEnabled = false;

        Set<Integer> keySet = mSupportedDeviceOperations.keySet();
        for (int eachStatus : keySet) {
            if ((status & eachStatus) != 0) {
                AuthenticatorDeviceOperation deviceOperation = mSupportedDeviceOperations.get(eachStatus);
                if (deviceOperation == null || !deviceOperation.isFeatureEnabled(context, eachStatus)) {
                    CommonLog.v(TAG, "Not supported in the device : " + eachStatus);
                    return false;
                }

                isFeatureEnabled = true;
            }
        }

        return isFeatureEnabled;
    }

    @Override
    public short getEnrollOpCode() {
        return 0;
    }

    @Override
    public short getIdentifyOpCode() {
        // Identify 12 and cancel 13 are the op codes placed in the helper activity intents of
        // identifyWithFallback and cancelIdentify.
        return 12;
    }

    @Override
    public short getCancelOpCode() {
        return 13;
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
    public boolean needChallenge() {
        return true;
    }

    @Override
    public boolean overAndroidP() {
        return false;
    }

    @Override
    public int identifyWithFallback() {
        CommonLog.v(TAG, "identifyWithFallback");

        // Uses the same counting as cancelIdentify, over the mask identify recorded.
        int size = 0;
        int lastStatus = 0;

        Set<Integer> keySet = mSupportedDeviceOperations.keySet();
        for (int eachStatus : keySet) {
            if ((mIssuedMultimodalUserVerification & eachStatus) != 0) {
                size++;
                lastStatus = eachStatus;
            }
        }

        if (size == 1) {
            AuthenticatorDeviceOperation deviceOperation = mSupportedDeviceOperations.get(lastStatus);
            if (deviceOperation == null) {
                CommonLog.e(TAG, "identifyWithFallback failed");
                getHandler().obtainMessage(41).sendToTarget();
                return 1;
            }

            // The single type is identified with its own bit as status rather than the original
            // mask, using the request that identify stored.
            return deviceOperation.identify(getContext(), getHandler(), getChallenge(), getCallerPkgName(), lastStatus);
        } else {
            Intent intent = new Intent(getContext(), FingerprintIrisHelperActivity.class);
            intent.putExtra("OPCODE", getIdentifyOpCode());
            intent.putExtra("MESSENGER", new Messenger(getHandler()));
            // REQUEST is derived from the stored challenge. TIMEOUT is an absolute elapsedRealtime
            // deadline 2800 ms ahead, so an uptime of 100000 ms gives 102800.
            intent.putExtra("REQUEST", Util.getRequest(getChallenge()));
            intent.putExtra("TIMEOUT", SystemClock.elapsedRealtime() + 2800L);

            CommonLog.d(TAG, "callerPackageName:" + getCallerPkgName());
            // Partner branding is looked up only when the caller is known, and attached only when
            // a bitmap is found.
            if (getCallerPkgName() != null) {
                CommonLog.d(TAG, "need partner bi");
                Bitmap bitmap = BiHelper.getInstance().getPartnerBi(getContext(), getCallerPkgName());
                if (bitmap != null) {
                    intent.putExtra("PARTNER_BI", bitmap);
                }
            }
            // CLEAR_TASK together with NEW_TASK clears any existing task for the helper activity
            // before it starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);

            // Message 5 is sent only on this path; the single-type path returns that operation's
            // own result instead.
            getHandler().obtainMessage(5).sendToTarget();
            return 0;
        }
    }
}
