/*
 * Integer codes used both as return values of the device operations and as the what field of
 * handler messages. enroll and identify return STATUS_SUCCESS, STATUS_FAIL or
 * STATUS_FAIL_NOT_SUPPORT. STATUS_ACTIVITY_START is posted to the caller's handler after a helper
 * activity is launched.
 */
package com.samsung.android.authfw.common.authenticator.operation;

public class AuthenticatorStatusCode {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_REGISTER_SUCCESS = 16;
    public static final int STATUS_REGISTER_CENCEL = 19;

    public static final int STATUS_IDENTIFY_SUCCESS = 32;
    public static final int STATUS_IDENTIFY_TIMEOUT_FAILED = 33;
    public static final int STATUS_IDENTIFY_SENSOR_FAILED = 34;
    public static final int STATUS_IDENTIFY_USER_CANCELLED = 35;
    public static final int STATUS_IDENTIFY_QUALITY_FAILED = 36;
    public static final int STATUS_IDENTIFY_AUTHENTIFICATION_FAILED = 37;
    public static final int STATUS_IDENTIFY_OPERATION_DENIED = 41;
    public static final int STATUS_IDENTIFY_STARTED = 50;
    public static final int STATUS_IDENTIFY_READY = 49;

    public static final int STATUS_FAIL = 1;
    public static final int STATUS_FAIL_NOT_READY = 3;
    public static final int STATUS_FAIL_NOT_SUPPORT = 4;
    public static final int STATUS_ACTIVITY_START = 5;
    public static final int STATUS_ACTIVITY_READY = 6;
    /**
     * This code is never relayed to the caller: InternalHandler consumes it and calls
     * identifyWithFallback instead.
     */
    public static final int STATUS_UI_NOT_SUPPORT = 7;
}
