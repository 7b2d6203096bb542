/*
 * Integer result codes for an authentication attempt, running from NO_ERROR at 0 to
 * LOCAL_AUTHENTICATION_FAIL at 5, with 0xff (255) set aside for an unknown error.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AuthenticationResultCode {
    public static final int NO_ERROR = 0;
    public static final int USER_CANCEL = 1;
    public static final int LOCK_OUT = 2;
    public static final int NOT_SUPPORTED_AUTHNR_TYPE = 3;
    public static final int AUTHENTICATION_FAIL = 4;
    public static final int LOCAL_AUTHENTICATION_FAIL = 5;
    public static final int ERROR_UNKNOWN = 0xff;
    
    /**
     * With SOURCE retention, ErrorCode is dropped at compile time and cannot be read by reflection
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode{}
}
