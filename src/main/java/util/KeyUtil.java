package util;

import android.os.Handler;

import java.util.Arrays;

/**
 * Message helpers shared by the TLV decoders.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    /** A builder that starts with the first part and the separator (asm's key names). */
    public static StringBuilder startBuilder(String first, String separator) {
        return new StringBuilder(first).append(separator);
    }

    public static String tagMessage(int tag, String message) {
        return message + tag;
    }

    public static String mismatchMessage(String first, int decoded, int expected, String second) {
        return first + decoded + second + expected;
    }

    /** The TLVs' toString: the builder so far, the bytes as Arrays.toString gives them, then the end. */
    public static String appendBytes(StringBuilder builder, byte[] bytes, String end) {
        return builder.append(Arrays.toString(bytes)).append(end).toString();
    }

    public static String appendString(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** Sends the event what to the handler, with the value as its Integer argument. */
    public static void postEventMessage(int value, Handler handler, int what) {
        handler.obtainMessage(what, Integer.valueOf(value)).sendToTarget();
    }

    /** The TA downloader's additional data is not handled: this always throws. */
    public static void handleAdditionalData(Object additionalData) {
        throw new UnsupportedOperationException("additional data is not handled: " + additionalData);
    }

    /** Logs the three parts as one error line. */
    public static void logConcatenated(String first, String value, String last, String tag) {
        com.samsung.android.authfw.pass.logger.PSLog.e(tag, first + value + last);
    }

    public static void logMessage(String first, String value, String last, String tag) {
        logConcatenated(first, value, last, tag);
    }

    /** A message's toString: the builder so far, the last value, then the end. */
    public static String appendAndBuild(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String finish(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** Logs the three parts as one error line, as logConcatenated does. */
    public static void log(String first, String value, String last, String tag) {
        logConcatenated(first, value, last, tag);
    }

    /** Logs the builder's text followed by the exception's message as an error line. */
    public static void logException(Exception e, StringBuilder builder, String tag) {
        com.samsung.android.authfw.pass.logger.PSLog.e(tag, builder.append(e.getMessage()).toString());
    }

    public static void logError(Exception e, StringBuilder builder, String tag) {
        logException(e, builder, tag);
    }

    public static void logFailure(Exception e, StringBuilder builder, String tag) {
        logException(e, builder, tag);
    }

    public static void logWithMessage(Exception e, StringBuilder builder, String tag) {
        logException(e, builder, tag);
    }

    /** The handler events of the pass operations: the what, with the value as its Integer argument. */
    public static void sendEvent(int value, Handler handler, int what) {
        postEventMessage(value, handler, what);
    }

    public static void sendMessage(int value, Handler handler, int what) {
        postEventMessage(value, handler, what);
    }

    public static void sendError(int value, Handler handler, int what) {
        postEventMessage(value, handler, what);
    }

    public static void sendIntMessage(int value, Handler handler, int what) {
        postEventMessage(value, handler, what);
    }

    public static void postEvent(int value, Handler handler, int what) {
        postEventMessage(value, handler, what);
    }
}
