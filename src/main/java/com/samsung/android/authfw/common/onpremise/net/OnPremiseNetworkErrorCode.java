/*
 * Holds the server error codes and builds a lookup map from them once, when the class loads.
 * ClassUtil.generateNameMap fills the map from the constants whose names start with ERROR_.
 * contains tests whether a code is a key of that map, and stringValueOf returns the mapped value.
 */
package com.samsung.android.authfw.common.onpremise.net;

import com.samsung.android.authfw.common.utils.ClassUtil;

import java.util.HashMap;
import java.util.Map;

final class OnPremiseNetworkErrorCode {

    public static final String ERROR_MISSING_QUERY_PARAM = "PSS1N1001";
    public static final String ERROR_INVALID_QUERY_PARAM = "PSS1N1002";
    public static final String ERROR_MISSING_HEADER = "PSS1N2001";
    public static final String ERROR_INVALID_HEADER = "PSS1N2002";
    public static final String ERROR_MISSING_BODY_DATA = "PSS1N3001";
    public static final String ERROR_INVALID_BODY_DATA = "PSS1N3002";
    public static final String ERROR_ONPREMISE_SIGNATURE_VERIFICATION_FAILED = "PSS3N7301";
    public static final String ERROR_DB_OPERATION_FAILED = "PSS4N8001";
    public static final String ERROR_INTERNAL_SERVER_ERROR = "PSS5N9001";

    private static Map<String, String> sNetworkErrorCode = new HashMap<String, String>();
    static {
        // The map built here replaces the empty initial map, so lookups use only the generated
        // one.
        sNetworkErrorCode = ClassUtil.generateNameMap(OnPremiseNetworkErrorCode.class, "ERROR_");
    }

    private OnPremiseNetworkErrorCode() {
        // Throwing here blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    public static boolean contains(String errorCode) {
        if (errorCode == null) {
            return false;
        }

        return sNetworkErrorCode.containsKey(errorCode);
    }

    public static String stringValueOf(String errorCode) {
        // A null or unknown code yields an empty string rather than null.
        String stringError = "";
        if (errorCode != null && contains(errorCode)) {
            stringError = sNetworkErrorCode.get(errorCode);
        }
        return stringError;
    }
}
