/*
 * Chooses the AuthenticatorCommandOperation implementation for an authenticator interface type and
 * builds it with the given Context. Type 0x1 gets the reflection-backed software plugin operation.
 * Type 0x3 gets the auth-service operation, in its multimodal form when
 * Feature.isSupportMultimodalAuthentication() is true. Type 0x2 takes that same auth-service route
 * only if Version.CAN_HAVE_AUTH_SERVICE is set and AuthManager reports support; otherwise it gets
 * the biometric operation. Any other type is logged and also served by the biometric operation.
 */
package com.samsung.android.authfw.asm.authenticator.op.cmd;

import android.content.Context;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorCommandOperation;
import com.samsung.android.authfw.asm.config.Version;
import com.samsung.android.authfw.common.utils.Feature;

import app.trusted.AuthManager;

public class AuthenticatorCommandOperations {
    private static final String TAG = "AuthenticatorSignOperations";
    public static final int IFACE_SOFTWARE = 0x1;
    public static final int IFACE_TEE_BIOMETRIC = 0x2;
    public static final int IFACE_TEE_AUTH_SERVICE = 0x3;

    /**
     * The class only holds static members, and the constructor throws so that no instance can
     * exist, even through reflection.
     */
    private AuthenticatorCommandOperations() {
      throw new AssertionError();
    }

    public static AuthenticatorCommandOperation create(int interfaceType, Context context) {
        AuthenticatorCommandOperation authenticatorCommandOperation;
        switch (interfaceType) {
            case IFACE_SOFTWARE:
                authenticatorCommandOperation = new BoundSoftwareCommandOperation(context);
                break;
            case IFACE_TEE_AUTH_SERVICE:
                authenticatorCommandOperation = Feature.isSupportMultimodalAuthentication() ?
                    new BoundTeeAuthServiceCommandMultimodalableOperation(context) :
                    new BoundTeeAuthServiceCommandOperation(context);
                break;
            case IFACE_TEE_BIOMETRIC:
                // Both checks must pass, and when the constant is false the short-circuit skips
                // the AuthManager.isSupported call entirely.
                if (Version.CAN_HAVE_AUTH_SERVICE && AuthManager.isSupported(context)) {
                    AsmLog.v(TAG, "using auth-sdk");
                    authenticatorCommandOperation = Feature.isSupportMultimodalAuthentication() ?
                        new BoundTeeAuthServiceCommandMultimodalableOperation(context) :
                        new BoundTeeAuthServiceCommandOperation(context);
                } else {
                    AsmLog.v(TAG, "using pass-sdk");
                    authenticatorCommandOperation = new BoundTeeBiometricCommandOperation(context);
                }
                break;
            // An unknown type, for example 0 or 4, does not fail the call; it gets the biometric
            // operation after an error log.
            default:
                AsmLog.e(TAG, "Not Supported interface = " + interfaceType
                    + ", fallback to default");
                authenticatorCommandOperation = new BoundTeeBiometricCommandOperation(context);
                break;
        }
        return authenticatorCommandOperation;
    }
}
