/*
 * Log helpers that prefix each tag with "PS_" plus the given class name, then pass the tag and
 * message to the matching CommonLog method. A null class name leaves the tag as the bare prefix.
 * The ev method discards its arguments and logs nothing.
 */
package com.samsung.android.authfw.common;

public class PSLog {
	public static final boolean DEBUG = false;
	public static final boolean SHOW_ENCRYPTION_TEXT = false;
	private static final String TAG = "PS_";

	/**
	 * For example, the class name "Reader" yields the tag "PS_Reader".
	 */
	private static String concatTAG(String className) {
		return (className != null) ? TAG.concat(className) : TAG;
	}

	public static void d(String className, String text) {
		CommonLog.d(concatTAG(className), text);
	}

	public static void e(String className, String errorText) {
		CommonLog.e(concatTAG(className), errorText);
	}

	public static void ev(String className, String text) {
		/* Nothing to do */
	}

	public static String getStackTraceString(Throwable tr) {
		return CommonLog.getStackTraceString(tr);
	}

	public static void i(String className, String text) {
		CommonLog.i(concatTAG(className), text);
	}

	public static void showByteArray(String className, String tag, byte[] data) {
		CommonLog.showByteArray(concatTAG(className), tag, data);
	}

	public static void v(String className, String text) {
		CommonLog.v(concatTAG(className), text);
	}

	public static void w(String className, String warningText) {
		CommonLog.w(concatTAG(className), warningText);
	}
}
