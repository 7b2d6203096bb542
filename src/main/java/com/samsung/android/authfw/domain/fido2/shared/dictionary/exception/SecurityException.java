/*
 * Signals a security failure, reporting ErrorCode.SecurityError's value through getErrorCode().
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.exception;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecurityException extends Fido2Exception {
    private final String errorCode = ErrorCode.SecurityError.INSTANCE.getValue();

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    /**
     * Bit 0 of mask picks the default null message; the no-arg constructor passes 1, so message
     * here is ignored.
     */
    public SecurityException(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : message);
    }
}
