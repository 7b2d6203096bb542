/*
 * Groups face error codes as int constants with no instance state. Being static final literals,
 * they are compile-time constants, so callers hold copies of the values and must be recompiled if
 * one changes.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BioFaceError {
    public static final Companion Companion = new Companion(null);
    /**
     * The codes are not contiguous (2 to 5 beside 10001 to 10005), so a range check over 10001 to
     * 10005 would also take in 10004, which no constant names.
     */
    public static final int FACE_ERROR_CAMERA_FAILURE = 10003;
    public static final int FACE_ERROR_CAMERA_UNAVAILABLE = 10005;
    public static final int FACE_ERROR_CANCELED = 5;
    public static final int FACE_ERROR_LOCKOUT = 10001;
    public static final int FACE_ERROR_LOCKOUT_PERMANENT = 10002;
    public static final int FACE_ERROR_NO_SPACE = 4;
    public static final int FACE_ERROR_TIMEOUT = 3;
    public static final int FACE_ERROR_UNABLE_TO_PROCESS = 2;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
