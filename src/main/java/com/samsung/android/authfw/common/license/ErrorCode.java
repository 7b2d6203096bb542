/*
 * Integer codes for license operation outcomes: zero means success, small values describe device
 * or version limits, and 16 and up cover network and server failures.
 */
package com.samsung.android.authfw.common.license;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorCode {
	public static final int NO_ERROR = 0;
	public static final int NOT_SUPPORT_DEVICE = 1;
	public static final int NOT_SUPPORT_VERSION = 2;
	public static final int TEMPORARY_UNAVAILABLE = 3;
	public static final int NETWORK_STATUS_ERROR = 16;
	public static final int INTERNAL_SERVER_ERROR = 17;
	public static final int ERROR_UNKNOWN = 255;

	/**
	 * Retained only in source, so the annotation leaves nothing in class files and has no effect
	 * at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LicenseErrorCode {}
}
