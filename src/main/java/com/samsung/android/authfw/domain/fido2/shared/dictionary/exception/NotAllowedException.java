/*
 * Signals a disallowed FIDO2 operation, reporting ErrorCode.NotAllowedError's value through
 * getErrorCode().
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotAllowedException extends Fido2Exception {
    private final String errorCode = ErrorCode.NotAllowedError.INSTANCE.getValue();

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public NotAllowedException(String message) {
        super(message);
    }

    public NotAllowedException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    /**
     * A clear bit 0 keeps the given message; the no-arg constructor sets it, leaving the message
     * null.
     */
    public NotAllowedException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) == 0 ? message : null);
    }
}
