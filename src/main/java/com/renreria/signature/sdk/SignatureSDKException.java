package com.renreria.signature.sdk;

/**
 * A signature could not be captured, encoded or rendered.
 */
public class SignatureSDKException extends Exception {
    public SignatureSDKException(String message) {
        super(message);
    }

    public SignatureSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
