/*
 * Adds status codes for transaction and user confirmation, user verification, registration and
 * identification to the shared authenticator status codes it extends.
 */
package com.samsung.android.authfw.asm.authenticator;

public class AuthenticatorStatusCode extends com.samsung.android.authfw.common.authenticator.operation.AuthenticatorStatusCode {
    /**
     * The confirmation codes are shorts grouped by high nibble: 0x6x is transaction confirmation
     * and 0x7x is user confirmation, with 0 success, 1 fail and 2 user cancelled.
     */
    public static final short STATUS_TC_SUCCESS = 0x60;
    public static final short STATUS_TC_FAIL = 0x61;
    public static final short STATUS_TC_USER_CANCELLED = 0x62;
    public static final short STATUS_UC_SUCCESS = 0x70;
    public static final short STATUS_UC_FAIL = 0x71;
    public static final short STATUS_UC_USER_CANCELLED = 0x72;
    /**
     * The codes from here on are ints, not shorts; 0x4x is user verification, 0x1x registration
     * and 0x2x identification.
     */
    public static final int STATUS_USER_VERIFY_SUCCESS = 0x40;
    public static final int STATUS_USER_VERIFY_FAIL = 0x41;
    public static final int STATUS_USER_VERIFY_FAIL_INVALID_PARAM = 0x42;
    public static final int STATUS_USER_VERIFY_FAIL_USER_NOT_IDENTIFIED_ENROLLED = 0x43;
    public static final int STATUS_USER_VERIFY_FAIL_NOT_MATCH = 0x44;
    public static final int STATUS_REGISTER_FAIL = 0x11;
    public static final int STATUS_REGISTER_ALREADY_ENROLLED_FAILED = 0x14;
    public static final int STATUS_REGISTER_ALREADY_STARTED_FAILED = 0x15;
    public static final int STATUS_REGISTER_NOT_SUPPORT_FAILED = 0x16;
    public static final int STATUS_FAIL_ALREADY_AVAILABLE = 0x02;
    public static final int STATUS_IDENTIFY_NOT_SUPPORT_FAILED = 0x26;
    public static final int STATUS_IDENTIFY_NO_ENROLLED_FAILED = 0x27;
    public static final int STATUS_IDENTIFY_ALREADY_STARTED_FAILED = 0x28;
}
