/*
 * Wraps one iris error code in an immutable object and lists known iris error codes as int
 * constants. The constructor accepts any int, not just the listed ones, and getErrorCode returns
 * it unchanged.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BioIrisError {
    public static final Companion Companion = new Companion(null);
    public static final int IRIS_ERROR_EVICTED = 13;
    public static final int IRIS_ERROR_EYE_SAFETY_TIMEOUT = 9;
    public static final int IRIS_ERROR_FEATURE_OFF = 18;
    public static final int IRIS_ERROR_HW_UNAVAILABLE = 0;
    public static final int IRIS_ERROR_PROXIMITY_ALERT = 123;
    public static final int IRIS_ERROR_UNABLE_TO_PROCESS = 1;
    /**
     * Final and set only in the constructor, so an instance never changes its code.
     */
    private final int errorCode;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public BioIrisError(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }
}
