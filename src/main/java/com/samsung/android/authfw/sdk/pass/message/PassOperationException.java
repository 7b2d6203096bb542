package com.samsung.android.authfw.sdk.pass.message;

/**
 * A failure of a pass operation that the caller is told of by its kind (biometric, token, access).
 */
public class PassOperationException extends Exception {

    public PassOperationException(String message) {
        super(message);
    }
}
