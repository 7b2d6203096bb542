/*
 * Wraps one iris help code in an immutable object beside int constants for known help codes; any
 * int is accepted and returned unchanged by getHelpCode.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BioIrisHelp {
    public static final Companion Companion = new Companion(null);
    /**
     * The value 9 is also IRIS_ERROR_EYE_SAFETY_TIMEOUT in BioIrisError, so help and error codes
     * must be told apart by their type, not by value.
     */
    public static final int IRIS_ACQUIRED_EYES_CLOSED = 9;
    public static final int IRIS_ACQUIRED_INCORRECT_POSITION = 12;
    public static final int IRIS_ACQUIRED_TOO_BRIGHT = 11;
    public static final int IRIS_ACQUIRED_TOO_CLOSE = 4;
    public static final int IRIS_ACQUIRED_TOO_FAR = 3;
    private final int helpCode;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public BioIrisHelp(int helpCode) {
        this.helpCode = helpCode;
    }

    public final int getHelpCode() {
        return this.helpCode;
    }
}
