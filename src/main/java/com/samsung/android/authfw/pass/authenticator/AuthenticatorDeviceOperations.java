/*
 * Maps a user-verification method name to the matching AuthenticatorDeviceOperation, built with
 * the given Context; the class holds only this static factory.
 */
package com.samsung.android.authfw.pass.authenticator;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.op.device.FaceDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.op.device.FingerprintDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.op.device.IrisDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.op.sign.AuthenticatorSignOperations;
import com.samsung.android.authfw.common.PSLog;

public class AuthenticatorDeviceOperations {
    private static final String TAG = AuthenticatorSignOperations.class.getSimpleName();

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private AuthenticatorDeviceOperations() {
        throw new AssertionError();
    }

    /**
     * Matching is exact and case-sensitive on "Fingerprint", "Iris" and "Faceprint". Any other
     * name is logged and null is returned, so callers must check the result. A null argument makes
     * the String switch throw NullPointerException.
     */
    public static AuthenticatorDeviceOperation create(Context context, String userVerificationMethod) {
        AuthenticatorDeviceOperation authenticatorDeviceOperation = null;
        switch (userVerificationMethod) {
            case "Fingerprint":
                authenticatorDeviceOperation = new FingerprintDeviceOperation(context);
                break;
            case "Iris":
                authenticatorDeviceOperation = new IrisDeviceOperation(context);
                break;
            case "Faceprint":
                authenticatorDeviceOperation = new FaceDeviceOperation(context);
                break;

            default:
                PSLog.e(TAG, "Not Supported userVerificationMethod = " + userVerificationMethod);
                break;
        }

        return authenticatorDeviceOperation;
    }

}
