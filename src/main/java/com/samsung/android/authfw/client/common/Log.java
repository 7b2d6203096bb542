/*
 * Static logging front end: messages at or above a minimum priority go to the Android system log,
 * and at or above a separate file threshold they are also written as timestamped lines to a file
 * under external storage. Every public level method goes through log, which prints the message,
 * the cause's message and the throwable's message as separate entries and adds up the byte counts
 * returned by println. File output first goes through validate, which creates the directory and
 * file or rotates a full file via backup. It then goes through startLoggingFile, which writes the
 * text on a background thread.
 */
package com.samsung.android.authfw.client.common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;

import textutil.Strings;

public class Log {
    /**
     * Minimum priority printed to the system log; with 4, the v and d methods print nothing and
     * return 0, while i, w and e print.
     */
    private static final int sLogLevel = 4;
    /**
     * Minimum priority for file output, checked inside the sLogLevel branch, so a level must pass
     * both thresholds to reach the file.
     */
    private static final int sLogFileLevel = 8;

    /**
     * The priorities 2 to 6 passed by these wrappers are the android.util.Log values VERBOSE
     * through ERROR, which println expects and getLevel maps to a prefix.
     */
    public static int d(String tag, String message) {
        return log(3, tag, message, null);
    }

    public static int e(String tag, String message) {
        return log(6, tag, message, null);
    }

    public static int i(String tag, String message) {
        return log(4, tag, message, null);
    }

    public static int v(String tag, String message) {
        return log(2, tag, message, null);
    }

    public static int w(String tag, String message) {
        return log(5, tag, message, null);
    }

    public static int d(String tag, String message, Throwable exception) {
        return log(3, tag, message, exception);
    }

    public static int e(String tag, String message, Throwable exception) {
        return log(6, tag, message, exception);
    }

    public static int i(String tag, String message, Throwable exception) {
        return log(4, tag, message, exception);
    }

    public static int v(String tag, String message, Throwable exception) {
        return log(2, tag, message, exception);
    }

    public static int w(String tag, String message, Throwable exception) {
        return log(5, tag, message, exception);
    }

    /**
     * These overloads pass an empty message, which log skips, so only the cause's and the
     * throwable's messages are written; stack traces are not.
     */
    public static int d(String tag, Throwable exception) {
        return log(3, tag, "", exception);
    }

    public static int e(String tag, Throwable exception) {
        return log(6, tag, "", exception);
    }

    public static int i(String tag, Throwable exception) {
        return log(4, tag, "", exception);
    }

    public static int v(String tag, Throwable exception) {
        return log(2, tag, "", exception);
    }

    public static int w(String tag, Throwable exception) {
        return log(5, tag, "", exception);
    }

    private static String sLogDirName;
    private static String sLogName;

    static {
        // Built once at class load as <external storage root>/com.sec.android.fido/uaf-client.log.
        // The constants are reached through the class name because they are declared further down;
        // as compile-time constants they already hold their values here.
        StringBuilder logDirName = new StringBuilder();
        logDirName.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        logDirName.append(File.separator);
        logDirName.append(Log.sFolderName);

        StringBuilder logName = new StringBuilder();
        logName.append(logDirName.toString());
        logName.append(File.separator);
        logName.append(Log.sAppName);
        logName.append(Log.sExtName);

        sLogDirName = logDirName.toString();
        sLogName = logName.toString();
    }

    /**
     * Size at which validate rotates the file: 1024 * 512 = 524288 bytes.
     */
    private static final long sMaxLogSize = 1024 * 512; // 512KiB
    private static final String TAG = Log.class.getSimpleName();
    private static final String sAppName = "uaf-client";
    private static final String sFolderName = "com.sec.android.fido";
    private static final String sExtName = ".log";
    private static final String sLogSeparator = ", ";
    private static final String sLineSeparator = "\n";
    private static final String sLogDateFormat = "yyyy-MM-dd kk:mm:ss.S z";
    private static String sTimeStampPrefix = "timestamp=";

    private Log() {
        throw new AssertionError();
    }

    /**
     * Deletes any earlier copy at path plus ".1", renames the current file to it, then creates a
     * new empty file at path. Returns false at the first failing step, leaving earlier steps done:
     * if createNewFile fails, only the ".1" file remains.
     */
    private static boolean backup(String path) {
        String backupToPath = Strings.join(path, ".1");
        File src = new File(path);
        File dst = new File(backupToPath);

        if (dst.exists()) {
            if (!dst.delete()) {
                return false;
            }
        }

        if (!src.renameTo(dst)) {
            return false;
        }

        try {
            if (!src.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            android.util.Log.w(TAG, e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Maps a priority to the one-letter prefix written before the tag in file lines; unknown
     * priorities give an empty prefix.
     */
    private static String getLevel(int level) {
        switch (level) {
            case 2:
                return "V/";
            case 3:
                return "D/";
            case 4:
                return "I/";
            case 5:
                return "W/";
            case 6:
                return "E/";
            default:
                return "";
        }
    }

    public static String getLogDirPath() {
        return sLogDirName;
    }

    public static String getStackTraceString(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }

    /**
     * Returns the sum of println's byte counts, or 0 when the level is below sLogLevel or nothing
     * was printed. The message must not be null, since isEmpty is called on it.
     */
    private static int log(int level, String tag, String message, Throwable throwable) {
        int logResult = 0;
        if (sLogLevel <= level) {
            if (!message.isEmpty()) {
                logResult = android.util.Log.println(level, tag, message);
            }
            String throwableCause = null;
            String throwableMessage = null;
            if (null != throwable) {
                // Only the direct cause's message is logged, before the throwable's own message;
                // deeper causes are not walked.
                if (null != throwable.getCause()) {
                    throwableCause = throwable.getCause().getMessage();
                    if (null != throwableCause) {
                        logResult += android.util.Log.println(level, tag, throwableCause);
                    }
                }
                throwableMessage = throwable.getMessage();
                if (null != throwableMessage) {
                    logResult += android.util.Log.println(level, tag, throwableMessage);
                }
            }
            if (sLogFileLevel <= level && validate(sLogDirName, sLogName)) {
                StringBuilder logFileNameBuilder = new StringBuilder();
                String dateString = sTimeStampPrefix;
                try {
                    // If formatting throws, dateString stays just the prefix, so the lines still
                    // start with "timestamp=".
                    dateString += new SimpleDateFormat(sLogDateFormat).format(System.currentTimeMillis());
                } catch (NullPointerException | IllegalArgumentException e) {
                    android.util.Log.w(TAG, "Date format method occurred Exception.");
                }
                // Each present part becomes one line such as "timestamp=<date>, I/<tag>, <text>"
                // plus a newline; all lines from one call share one timestamp.
                if (!message.isEmpty()) {
                    logFileNameBuilder.append(dateString);
                    logFileNameBuilder.append(sLogSeparator);
                    logFileNameBuilder.append(getLevel(level));
                    logFileNameBuilder.append(tag);
                    logFileNameBuilder.append(sLogSeparator);
                    logFileNameBuilder.append(message);
                    logFileNameBuilder.append(sLineSeparator);
                }
                if (null != throwableCause) {
                    logFileNameBuilder.append(dateString);
                    logFileNameBuilder.append(sLogSeparator);
                    logFileNameBuilder.append(getLevel(level));
                    logFileNameBuilder.append(tag);
                    logFileNameBuilder.append(sLogSeparator);
                    logFileNameBuilder.append(throwableCause);
                    logFileNameBuilder.append(sLineSeparator);
                }
                if (null != throwableMessage) {
                    logFileNameBuilder.append(dateString);
                    logFileNameBuilder.append(sLogSeparator);
                    logFileNameBuilder.append(getLevel(level));
                    logFileNameBuilder.append(tag);
                    logFileNameBuilder.append(sLogSeparator);
                    logFileNameBuilder.append(throwableMessage);
                    logFileNameBuilder.append(sLineSeparator);
                }
                startLoggingFile(logFileNameBuilder.toString());
            }
        }
        return logResult;
    }

    /**
     * Writes on a newly created single-thread executor so the caller does not wait on file I/O;
     * failures only produce warnings. The stream is opened without append mode, so each write
     * replaces the file's content with this text.
     */
    private static void startLoggingFile(String data) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                BufferedWriter bufferedWriter = null;
                try {
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Log.sLogName),
                            StandardCharsets.UTF_8));
                    bufferedWriter.write(data);
                } catch (IOException e) {
                    android.util.Log.w(TAG, e.getMessage());
                }
                if (null != bufferedWriter) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        android.util.Log.w(TAG, e.getMessage());
                    }
                }
            }
        };
        Executors.newSingleThreadExecutor().execute(r);
    }

    /**
     * When the file is absent, requires the path to be a directory or creates it, then creates the
     * empty file; when the file is present and at least sMaxLogSize bytes, rotates it. Any failure
     * logs a warning and returns false, and log then skips the write.
     */
    private static boolean validate(String dirname, String filename) {
        File target = new File(filename);

        if (!target.exists()) {
            try {
                File dir = new File(dirname);
                if (dir.exists()) {
                    if (!dir.isDirectory()) {
                        android.util.Log.w(TAG, dirname + "is not directory");
                        return false;
                    }
                } else {
                    if (!dir.mkdirs()) {
                        android.util.Log.w(TAG, dirname + " directory creation error");
                        return false;
                    }
                }

                if (!target.createNewFile()) {
                    android.util.Log.w(TAG, filename + " creation error");
                    return false;
                }
            } catch (IOException e) {
                android.util.Log.w(TAG, e.getMessage());
                return false;
            }
        } else {
            long size = target.length();
            if (size >= sMaxLogSize) {
                if (!backup(filename)) {
                    android.util.Log.w(TAG, filename + " backup error");
                    return false;
                }
            }
        }
        return true;
    }
}
