/*
 * A factory that maps an authenticator type, given as a name or an integer method value, to an
 * AuthenticatorDeviceOperation. The name-based create holds the central switch. Fingerprint and
 * iris go to MultimodalableDeviceOperation when the multimodal feature is on and
 * MultimodalUserVerification.contains accepts the matching value. Unknown inputs are logged and
 * give null, so callers must check the result.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.Feature;

public class AuthenticatorDeviceOperations {
    private static final String TAG = "AuthenticatorDeviceOperations";

    /**
     * A null authenticatorType throws NullPointerException from the string switch.
     */
    public static AuthenticatorDeviceOperation create(Context context, String authenticatorType) {
        AuthenticatorDeviceOperation deviceOperation = null;
        switch (authenticatorType) {
            case "Fingerprint":
                // Both conditions must hold; otherwise the plain fingerprint operation is used.
                if (Feature.isSupportMultimodalAuthentication()
                        && MultimodalUserVerification.contains(2)) {
                    deviceOperation = new MultimodalableDeviceOperation(context);
                } else {
                    deviceOperation = new FingerprintDeviceOperation(context);
                }
                break;
            case "Faceprint":
                deviceOperation = new FaceDeviceOperation(context);
                break;
            case "Iris":
                if (Feature.isSupportMultimodalAuthentication()
                        && MultimodalUserVerification.contains(64)) {
                    deviceOperation = new MultimodalableDeviceOperation(context);
                } else {
                    deviceOperation = new IrisDeviceOperation(context);
                }
                break;
            // The combined type has no multimodal check.
            case "Fingerprint|Iris":
                deviceOperation = new FingerprintIrisDeviceOperation(context);
                break;
            default:
                CommonLog.e(TAG, "Not Supported userVerificationMethod = " + authenticatorType);
                break;
        }
        return deviceOperation;
    }

    /**
     * Unlike the name-based create, this overload never picks MultimodalableDeviceOperation and
     * has no case for 0.
     */
    public static AuthenticatorDeviceOperation create(Context context,
                                                      int userVerificationMethod) {
        AuthenticatorDeviceOperation deviceOperation = null;
        switch (userVerificationMethod) {
        case 2:
            deviceOperation = new FingerprintDeviceOperation(context);
            break;
        case 64:
            deviceOperation = new IrisDeviceOperation(context);
            break;
        case 16:
            deviceOperation = new FaceDeviceOperation(context);
            break;
        default:
            CommonLog.e(TAG, "Not Supported userVerificationMethod = "
                    + userVerificationMethod);
        }
        return deviceOperation;
    }

    public static AuthenticatorDeviceOperation create(Context context, int userVerificationMethod,
                                                      boolean multimodal) {
        // When multimodal is true, the method value is ignored and a NoDeviceOperation is
        // returned.
        if (multimodal) {
            return new NoDeviceOperation();
        }
        // An unmapped value keeps "None", which also hits the name-based default, so the error is
        // logged twice and null is returned. For example, 0 becomes "Fingerprint|Iris" and yields
        // a FingerprintIrisDeviceOperation.
        String authenticatorType = "None";
        switch (userVerificationMethod) {
            case 2:
                authenticatorType = "Fingerprint";
                break;
            case 64:
                authenticatorType = "Iris";
                break;
            case 16:
                authenticatorType = "Faceprint";
                break;
            case 0:
                authenticatorType = "Fingerprint|Iris";
                break;
            default:
                CommonLog.e(TAG, "Not Supported userVerificationMethod = " + userVerificationMethod);
                break;
        }
        return AuthenticatorDeviceOperations.create(context, authenticatorType);
    }

    /**
     * Throwing here stops the factory from being instantiated, even through reflection.
     */
    private AuthenticatorDeviceOperations() {
        throw new AssertionError();
    }
}
