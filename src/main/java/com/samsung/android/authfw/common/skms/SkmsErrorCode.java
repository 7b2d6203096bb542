/*
 * Maps SKMS result strings to enum constants and back, using a static table keyed by the exact
 * eight-character string and built when the enum loads.
 */
package com.samsung.android.authfw.common.skms;

import java.util.HashMap;
import java.util.Map;

public enum SkmsErrorCode {

    SUCCEED("00000001"),
    UNKNOWN_ERROR("10000000"),
    APP_NOT_REGISTERED("10000015"),

    ESE_NO_RESPONSE("90202001"),
    INVALID_OTA_PARAM("90202022"),
    WRONG_TEMP_VALUE("90202034"),

    // This value is set by AuthFw
    SKMS_ERROR("20800072");

    private static final Map<String, SkmsErrorCode> typeByValue = new HashMap<>();

    static {
        for (SkmsErrorCode type : SkmsErrorCode.values()) {
            typeByValue.put(type.mErrorCode, type);
        }
    }

    private String mErrorCode;

    SkmsErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Converts a result string to its constant by exact match, so any string not listed, such as
     * "00000002", yields null.
     */
    public static SkmsErrorCode toCommand(String errorCode) {
        return typeByValue.get(errorCode);
    }

    public String getValue() {
        return mErrorCode;
    }
}
