/*
 * Base for FIDO2 errors; each subclass must supply a string error code.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

public abstract class Fido2Exception extends Exception{
    public abstract String getErrorCode();

    public Fido2Exception(String message) {
        super(message);
    }
}
