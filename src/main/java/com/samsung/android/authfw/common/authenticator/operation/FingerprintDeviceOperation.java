/*
 * A fingerprint operation that forwards each call unchanged to a SemFingerprintDeviceOperation
 * created in the constructor, so its behavior and return codes are those of that delegate.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;

public final class FingerprintDeviceOperation implements AuthenticatorDeviceOperation {
    private static final String TAG = "FingerprintDeviceOperation";
    /**
     * The delegate is typed as the abstract base so that initialize, which the interface lacks,
     * can be called on it.
     */
    private final AuthenticatorDeviceOperationInternal mDeviceOperationInternal;

    public FingerprintDeviceOperation(Context context) {
        CommonLog.d(TAG, "Use SemFingerprint API");
        mDeviceOperationInternal = new SemFingerprintDeviceOperation(context);
    }

    @Override
    public int cancelIdentify(Context context, int userId) {
        return mDeviceOperationInternal.cancelIdentify(context, userId);
    }

    @Override
    public int enroll(Context context, Handler handler, int userId) {
        return mDeviceOperationInternal.enroll(context, handler, userId);
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge,
                        String callerPkgName, int userId) {
        return mDeviceOperationInternal.identify(context, handler, challenge, callerPkgName, userId);
    }

    /**
     * initialize is not part of AuthenticatorDeviceOperation, so callers reach it only through
     * this concrete type.
     */
    public boolean initialize() {
        return mDeviceOperationInternal.initialize();
    }

    @Override
    public boolean isEnrolled(Context context, int userId) {
        return mDeviceOperationInternal.isEnrolled(context, userId);
    }

    @Override
    public boolean isFeatureEnabled(Context context, int userId) {
        return mDeviceOperationInternal.isFeatureEnabled(context, userId);
    }
}
