/*
 * Signals an aborted FIDO2 operation, reporting ErrorCode.AbortError's value as its code.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AbortException extends Fido2Exception{
    private final String errorCode = ErrorCode.AbortError.INSTANCE.getValue();

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public AbortException(String message) {
        super(message);
    }

    public AbortException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }


    /**
     * When bit 0 of mask is set, the message falls back to null; the no-arg constructor passes 1,
     * so its message is null.
     */
    public AbortException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : message);
    }
}
