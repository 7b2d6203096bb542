/*
 * Wraps android.util.Log and prefixes every tag with a fixed module marker. Error, warning and
 * info messages always reach the platform log. Debug output and byte dumps are switched off by the
 * false DEBUG flag, and verbose calls do nothing.
 */
package com.samsung.android.authfw.trustzone.util;

public class Log {
    private static final boolean DEBUG = false;
    private static final boolean LOG_VERBOSE = false;

    public Log() {
        throw new AssertionError();
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // Concatenating with an empty string turns a null message into the text null before it
            // reaches the platform logger.
            android.util.Log.d(getTag(tag), "" + msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(getTag(tag), "" + msg);
    }

    public static void e(String tag, String msg, Throwable ex) {
        android.util.Log.e(getTag(tag), "" + msg, ex);
    }

    public static void showByteArray(String tag, String title, byte[] arr) {
        if (!DEBUG) {
            return;
        }

        if (arr == null) {
            v(tag, "=================== " + title + " is null.  ===================");
            v(tag, "====================================================");
        } else {
            StringBuilder sb = new StringBuilder();

            // Builds a header row of column indices 00 to 0F, matching the sixteen bytes printed
            // per row below.
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("|%02X|", i));
            }
            v(tag, "=================== " + title + " ===================");
            v(tag, title + " length = " + arr.length);
            v(tag, sb.toString());
            sb.delete(0, sb.length());

            int i = 0;
            while (i < arr.length) {
                sb.append(String.format("[%02X]", arr[i]));

                i++;
                // Flushes a row after every sixteenth byte; for a 20-byte array this prints one
                // full row, and the check below prints the remaining four.
                if (i % 16 == 0) {
                    v(tag, sb.toString());
                    sb.delete(0, sb.length());
                }
            }
            if (0 < sb.length()) {
                v(tag, sb.toString());
            }
            v(tag, "====================================================");
        }
    }

    public static void v(String tag, String msg) {
        // Verbose logging is disabled.
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(getTag(tag), "" + msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(getTag(tag), "" + msg);
    }

    private static String getTag(String tag) {
        return "[AUTHFW][TZ]" + tag;
    }
}
