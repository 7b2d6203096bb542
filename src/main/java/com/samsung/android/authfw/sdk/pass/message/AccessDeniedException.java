package com.samsung.android.authfw.sdk.pass.message;

/**
 * The service refused access through biometric authentication.
 */
public class AccessDeniedException extends PassOperationException {

    public AccessDeniedException(String message) {
        super(message);
    }
}
