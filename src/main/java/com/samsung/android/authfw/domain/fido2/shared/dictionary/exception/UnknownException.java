/*
 * Catch-all FIDO2 error whose getErrorCode() reports ErrorCode.UnknownError's value.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UnknownException extends Fido2Exception {
    private final String errorCode = ErrorCode.UnknownError.INSTANCE.getValue();

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public UnknownException(String message) {
        super(message);
    }

    public UnknownException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    /**
     * If bit 0 of mask is set, the message becomes null; otherwise the given message is kept.
     */
    public UnknownException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : message);
    }
}
