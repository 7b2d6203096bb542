/*
 * Maps each error code string used in the package to a readable message. The lookups return an
 * empty string for null or unknown codes. The codes travel as plain String constants, and the map
 * is filled once when the class loads.
 */
package com.samsung.android.authfw.pass.samsungaccount;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * SamsungAccountError
 * this class handles the error code comes from Samsung account
 */
public class SamsungAccountError {
    public static final String SAC_0102 = "SAC_0102";
    public static final String SAC_0203 = "SAC_0203";
    public static final String SAC_0204 = "SAC_0204";
    public static final String SAC_0205 = "SAC_0205";
    public static final String SAC_0301 = "SAC_0301";
    public static final String SAC_0302 = "SAC_0302";
    public static final String SAC_0401 = "SAC_0401";
    public static final String SAC_0402 = "SAC_0402";
    public static final String SAC_0501 = "SAC_0501";

    public static final String PSA_0000 = "PAS_0000";
    public static final String PSA_0100 = "PAS_0100";
    public static final String PSA_0101 = "PSA_0101";
    public static final String PSA_0200 = "PSA_0200";
    public static final String PSA_0300 = "PSA_0300";

    /**
     * Filled once in the static block and only read afterward. A code that is not put here has no
     * message.
     */
    private static Map<String, String> sSAErrorCode = new HashMap<>();
    static {
        sSAErrorCode.put(SAC_0102, "Samsung account does not exist");
        sSAErrorCode.put(SAC_0203, "The upgrade process must be completed if you want to use Samsung account");
        sSAErrorCode.put(SAC_0204, "The certification process must be completed before you use your Samsung account");
        sSAErrorCode.put(SAC_0205, "The signature of this application is not registered with the server");
        sSAErrorCode.put(SAC_0301, "Network is not available");
        sSAErrorCode.put(SAC_0302, "Error occurred while connection to SSL");
        sSAErrorCode.put(SAC_0401, "Internal error occurred");
        sSAErrorCode.put(SAC_0402, "Auth token expired");
        sSAErrorCode.put(SAC_0501, "Request Fail. Should request after finishing of current request.");
        sSAErrorCode.put(SamsungAccountError.PSA_0000, "ErrorCode is null");
        sSAErrorCode.put(SamsungAccountError.PSA_0100, "requestInformation mISaService is already null. Ignore this request");
        sSAErrorCode.put(SamsungAccountError.PSA_0101, "requestInformation but it is not signed in state");
        sSAErrorCode.put(SamsungAccountError.PSA_0200, "Samsung account Registration Code is null");
        sSAErrorCode.put(SamsungAccountError.PSA_0300, "User Canceled");
    }

    /**
     * Throwing here blocks instances even through reflection, since the class holds only constants
     * and static lookups.
     */
    private SamsungAccountError() {
        throw new AssertionError();
    }

    /**
     * Null is checked before the map lookup, so contains(null) is false.
     */
    public static boolean contains(@ErrorCode final String errorCode) {
        return errorCode != null && sSAErrorCode.containsKey(errorCode);
    }

    /**
     * Null and unknown codes both give an empty string. For example, stringValueOf(SAC_0301)
     * returns "Network is not available", while an unlisted code such as "XYZ" gets the empty
     * string.
     */
    public static String stringValueOf(@ErrorCode final String errorCode) {
        if (errorCode == null) {
            return "";
        }
        return contains(errorCode) ? sSAErrorCode.get(errorCode) : "";
    }

    /**
     * With source retention, the annotation is dropped at compile time. It only marks parameters
     * as error codes and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }
}
