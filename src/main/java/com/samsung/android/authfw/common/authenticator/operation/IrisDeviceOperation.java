/*
 * Exposes iris authentication through the common device-operation interface by forwarding every
 * call to a SemIrisDeviceOperation built at construction. The wrapper keeps no state of its own,
 * so initialization, enrollment and identify results come straight from that delegate.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.CommonLog;

public final class IrisDeviceOperation implements AuthenticatorDeviceOperation {

    private static final String TAG = "IrisDeviceOperation";

    /**
     * Fixed at construction; the wrapper never switches delegates.
     */
    private final AuthenticatorDeviceOperationInternal mDeviceOperationInternal;

    public IrisDeviceOperation(Context context) {
        CommonLog.i(TAG, "IrisDeviceOperation - Use SemIris API");
        mDeviceOperationInternal = new SemIrisDeviceOperation(context);
    }

    @Override
    public int enroll(Context context, Handler handler, int status) {
        return mDeviceOperationInternal.enroll(context, handler, status);
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String partnerPackageName, int status) {
        return mDeviceOperationInternal.identify(context, handler, challenge, partnerPackageName, status);
    }

    @Override
    public int cancelIdentify(Context context, int status) {
        return mDeviceOperationInternal.cancelIdentify(context, status);
    }

    @Override
    public boolean isEnrolled(Context context, int status) {
        return mDeviceOperationInternal.isEnrolled(context, status);
    }

    @Override
    public boolean isFeatureEnabled(Context context, int status) {
        return mDeviceOperationInternal.isFeatureEnabled(context, status);
    }

    /**
     * Not an interface override. The composite fingerprint-iris and face-iris operations call it
     * to confirm the delegate is usable before relying on it.
     */
    public boolean initialize() {
        return mDeviceOperationInternal.initialize();
    }
}
