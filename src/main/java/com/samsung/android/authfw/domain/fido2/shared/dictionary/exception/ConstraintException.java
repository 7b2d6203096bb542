/*
 * Signals a violated constraint, reporting ErrorCode.ConstraintError's value through
 * getErrorCode().
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConstraintException extends Fido2Exception {
    private final String errorCode = ErrorCode.ConstraintError.INSTANCE.getValue();

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public ConstraintException(String message) {
        super(message);
    }

    public ConstraintException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    /**
     * Bit 0 of mask selects the default null message over the given one. For example, mask 1 gives
     * null, while mask 0 keeps message.
     */
    public ConstraintException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : message);
    }
}
