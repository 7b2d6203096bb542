/*
 * Answers whether a biometric authenticator, named "Iris", "Faceprint" or "Fingerprint", is
 * supported or enrolled on the device. A name is mapped to a device operation object, which is
 * created on first use with the app context and cached in the singleton for later calls. Both
 * queries pass the app context and 0 to that object. Any other name throws
 * IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.authenticator;

import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.common.authenticator.operation.FaceDeviceOperation;
import com.samsung.android.authfw.common.authenticator.operation.FingerprintDeviceOperation;
import com.samsung.android.authfw.common.authenticator.operation.IrisDeviceOperation;
import com.samsung.android.authfw.pass.PassInjection;

public class DeviceAuthenticatorManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DeviceAuthenticatorManager mInstance;

    private IrisDeviceOperation mIrisDeviceOperation = null;
    private FaceDeviceOperation mFaceDeviceOperation = null;
    private FingerprintDeviceOperation mFingerprintDeviceOperation = null;

    public static DeviceAuthenticatorManager getInstance() {
        if(mInstance == null) {
            mInstance = new DeviceAuthenticatorManager();
        }
        return mInstance;
    }

    private AuthenticatorDeviceOperation getAuthenticatorDeviceOperation(String type) {
        // A switch on a null String throws NullPointerException before any case is tested. For
        // example, the first "Iris" call creates an IrisDeviceOperation, and later "Iris" calls
        // return that same object.
        switch(type) {
            case "Iris":
                if(mIrisDeviceOperation == null) {
                    mIrisDeviceOperation = new IrisDeviceOperation(PassInjection.getAppContext());
                }
                return mIrisDeviceOperation;
            case "Faceprint":
                if(mFaceDeviceOperation == null) {
                    mFaceDeviceOperation = new FaceDeviceOperation(PassInjection.getAppContext());
                }
                return mFaceDeviceOperation;
            case "Fingerprint":
                if(mFingerprintDeviceOperation == null) {
                    mFingerprintDeviceOperation = new FingerprintDeviceOperation(PassInjection.getAppContext());
                }
                return mFingerprintDeviceOperation;
            default:
                throw new IllegalArgumentException("Not Support authenticator type");
        }
    }

    public boolean isEnrolled(String authenticatorType) {
        AuthenticatorDeviceOperation ado = getAuthenticatorDeviceOperation(authenticatorType);
        // Enrollment is taken directly from the device operation's isEnrolled.
        return ado.isEnrolled(PassInjection.getAppContext(), 0);
    }

    public boolean isSupported(String authenticatorType) {
        AuthenticatorDeviceOperation ado = getAuthenticatorDeviceOperation(authenticatorType);
        // "Supported" here means the device operation reports the feature as enabled.
        return ado.isFeatureEnabled(PassInjection.getAppContext(), 0);
    }
}
