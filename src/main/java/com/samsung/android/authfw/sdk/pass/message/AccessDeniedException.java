package com.samsung.android.authfw.sdk.pass.message;

/**
 * The service refused access through biometric authentication.
 */
public class AccessDeniedException extends Exception {

    public AccessDeniedException(String message) {
        super(message);
    }
}
