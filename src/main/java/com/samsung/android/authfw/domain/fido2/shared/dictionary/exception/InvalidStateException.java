/*
 * Signals an operation attempted in the wrong state, reporting ErrorCode.InvalidStateError's value
 * as its code.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidStateException extends Fido2Exception {
    private final String errorCode = ErrorCode.InvalidStateError.INSTANCE.getValue();

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public InvalidStateException(String message) {
        super(message);
    }

    public InvalidStateException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    /**
     * The branches are written the other way round from the sibling classes but behave the same:
     * mask 0 keeps message, while mask 1 gives null.
     */
    public InvalidStateException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) == 0 ? message : null);
    }
}
