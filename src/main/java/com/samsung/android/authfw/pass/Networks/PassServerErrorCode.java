/*
 * Lists the error code strings the pass server can return as constants and maps each one to its
 * symbolic name. The static initializer fills a private HashMap once, when the class loads, and
 * the two lookup methods only read it. contains reports whether a code is known, and stringValueOf
 * returns that code's name or an empty string. Both lookups accept null and return false or ""
 * instead of throwing.
 */
package com.samsung.android.authfw.pass.Networks;

import java.util.HashMap;
import java.util.Map;

public class PassServerErrorCode {

    /**
     * Codes are matched as whole, case-sensitive strings, so "pss1n1001", or a code with
     * surrounding spaces, is not recognized.
     */
    public final static String MISSING_QUERY_PARAM = "PSS1N1001";
    public final static String INVALID_QUERY_PARAM = "PSS1N1002";
    public final static String MISSING_HEADER = "PSS1N2001";
    public final static String INVALID_HEADER = "PSS1N2002";
    public final static String MISSING_BODY_DATA = "PSS1N3001";
    public final static String INVALID_BODY_DATA = "PSS1N3002";

    public final static String USER_NOT_FOUND = "PSS2N6002";
    public final static String DEVICE_NOT_FOUND = "PSS2N6004";
    public final static String AUTHENTICATOR_ALREADY_EXIST = "PSS2N6006";
    public final static String AUTHENTICATOR_NOT_FOUND = "PSS2N6007";

    public final static String APP_VERIFICATION_FAILED = "PSS3N4001";
    public final static String NEED_CRITICAL_UPGRADE_FW = "PSS3N4003";

    public final static String TX_NOT_FOUND = "PSS3N6050";
    public final static String TX_TERMINATED = "PSS3N6051";
    public final static String TX_EXPIRED = "PSS3N6052";
    public final static String TX_INVALID_CONTEXT = "PSS3N6053";
    public final static String TX_CONTEXT_PREVIOUSLY_DONE = "PSS3N6054";
    public final static String SVC_POLICY_VIOLATION = "PSS3N7001";
    public final static String BIND_NOT_FOUND = "PSS3N7002";
    public final static String BIND_NOT_SUPPORTED_AUTHNR_TYPE = "PSS3N7003";
    public final static String DB_OPERATION_FAILED = "PSS4N8001";
    public final static String OPERATION_FAILED = "PSS4N8002";
    public final static String INTERNAL_SERVER_ERROR = "PSS5N9001";
    public final static String INTERRUPTED = "PSS5N9002";
    public final static String TEMPORARILY_UNAVAILABLE = "PSS5N9003";

    /**
     * These two codes are plain numeric strings without the PSS prefix, but they are registered in
     * the same map and looked up the same way.
     */
    public final static String ACCESS_TOKEN_TIME_OUT = "49502";
    public final static String ACCESS_TOKEN_INVALID = "19008";

    /**
     * Keyed by code, with the constant's own name as the value. It is written only in the static
     * block below, so every code value must stay distinct or a repeated code would overwrite the
     * earlier name.
     */
    private static Map<String,String> sServerResponseCode = new HashMap<>();

    static {
        // Each new constant has to be added here too; a code declared above but not put into the
        // map makes contains return false and stringValueOf return "".
        sServerResponseCode.put(MISSING_QUERY_PARAM, "MISSING_QUERY_PARAM");
        sServerResponseCode.put(INVALID_QUERY_PARAM, "INVALID_QUERY_PARAM");
        sServerResponseCode.put(MISSING_HEADER, "MISSING_HEADER");
        sServerResponseCode.put(INVALID_HEADER, "INVALID_HEADER");
        sServerResponseCode.put(MISSING_BODY_DATA, "MISSING_BODY_DATA");
        sServerResponseCode.put(INVALID_BODY_DATA, "INVALID_BODY_DATA");

        sServerResponseCode.put(USER_NOT_FOUND, "USER_NOT_FOUND");
        sServerResponseCode.put(DEVICE_NOT_FOUND, "DEVICE_NOT_FOUND");
        sServerResponseCode.put(AUTHENTICATOR_ALREADY_EXIST, "AUTHENTICATOR_ALREADY_EXIST");
        sServerResponseCode.put(AUTHENTICATOR_NOT_FOUND, "AUTHENTICATOR_NOT_FOUND");

        sServerResponseCode.put(APP_VERIFICATION_FAILED, "APP_VERIFICATION_FAILED");
        sServerResponseCode.put(NEED_CRITICAL_UPGRADE_FW, "NEED_CRITICAL_UPGRADE_FW");
        sServerResponseCode.put(TX_NOT_FOUND, "TX_NOT_FOUND");
        sServerResponseCode.put(TX_TERMINATED, "TX_TERMINATED");
        sServerResponseCode.put(TX_EXPIRED, "TX_EXPIRED");
        sServerResponseCode.put(TX_INVALID_CONTEXT, "TX_INVALID_CONTEXT");
        sServerResponseCode.put(TX_CONTEXT_PREVIOUSLY_DONE, "TX_CONTEXT_PREVIOUSLY_DONE");
        sServerResponseCode.put(SVC_POLICY_VIOLATION, "SVC_POLICY_VIOLATION");
        sServerResponseCode.put(BIND_NOT_FOUND, "BIND_NOT_FOUND");
        sServerResponseCode.put(BIND_NOT_SUPPORTED_AUTHNR_TYPE, "BIND_NOT_SUPPORTED_AUTHNR_TYPE");

        sServerResponseCode.put(DB_OPERATION_FAILED, "DB_OPERATION_FAILED");
        sServerResponseCode.put(OPERATION_FAILED, "OPERATION_FAILED");

        // 5: system failure
        sServerResponseCode.put(INTERNAL_SERVER_ERROR, "INTERNAL_SERVER_ERROR");
        sServerResponseCode.put(INTERRUPTED, "INTERRUPTED");
        sServerResponseCode.put(TEMPORARILY_UNAVAILABLE, "TEMPORARILY_UNAVAILABLE");

        sServerResponseCode.put(ACCESS_TOKEN_TIME_OUT, "ACCESS_TOKEN_TIME_OUT");
        sServerResponseCode.put(ACCESS_TOKEN_INVALID, "ACCESS_TOKEN_INVALID");
    }

    public static boolean contains(String errorCode)
    {
        boolean contains = false;

        // True only for an exact key in the map; for example, "PSS3N6052" gives true, while null
        // or "PSS3N6059" gives false.
        if ( errorCode != null && sServerResponseCode.containsKey(errorCode) ) {
            contains = true;
        }

        return contains;
    }

    public static String stringValueOf(String errorCode){

        // Defaults to the empty string, so an unknown or null code yields "" and never null; for
        // example, stringValueOf("19008") is "ACCESS_TOKEN_INVALID" and stringValueOf("PSS9N0000")
        // is "".
        String errorString = "";

        if ( errorCode !=null && contains(errorCode) ) {
            errorString = sServerResponseCode.get(errorCode);
        }

        return errorString;
    }

}
