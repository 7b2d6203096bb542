package com.samsung.android.authfw.sdk.pass.message;

/**
 * The biometric the stored contents were bound to is no longer enrolled; they are revoked.
 */
public class InvalidBiometricException extends PassOperationException {

    public InvalidBiometricException(String message) {
        super(message);
    }
}
