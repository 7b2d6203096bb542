package com.samsung.android.authfw.sdk.pass.message;

/**
 * The issued biometric token has expired; the user authenticates again.
 */
public class BiometricTokenExpiredException extends PassOperationException {

    public BiometricTokenExpiredException(String message) {
        super(message);
    }
}
