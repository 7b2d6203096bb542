/*
 * Status codes carried by secure-side responses, with a table mapping each code to its name and a
 * numeric range check.
 */
package com.samsung.android.authfw.common.tz.tlv;

import java.util.HashMap;
import java.util.Map;

public final class StatusCode {
    public static final short STATUS_COMMON_SUCCESS          = 0;
    public static final short STATUS_COMMON_UNKNOWN_ERROR    = 1;
    public static final short STATUS_COMMON_ACCESS_DENIED    = 2;
    public static final short STATUS_COMMON_NOT_SUPPORTED    = 3;
    /**
     * Maps each code to its name; the static block below fills it when the class loads.
     */
    private static Map<Short, String> sStatusCode            = new HashMap<>();

    private static final int sLowerBound                     = 0;
    private static final int sUpperBound                     = 3;

    /**
     * Throws even when reached by reflection, so no instance can ever exist.
     */
    private StatusCode() {
        throw new AssertionError();
    }

    static {
        sStatusCode.put(STATUS_COMMON_SUCCESS,       "SKPM_CMD_STATUS_OK");
        sStatusCode.put(STATUS_COMMON_UNKNOWN_ERROR, "SKPM_CMD_STATUS_ERR_UNKNOWN");
        sStatusCode.put(STATUS_COMMON_ACCESS_DENIED, "SKPM_CMD_STATUS_ACCESS_DENIED");
        sStatusCode.put(STATUS_COMMON_NOT_SUPPORTED, "SKPM_CMD_STATUS_CMD_NOT_SUPPORTED");
    }

    /**
     * Checks only the range 0 to 3, not the map. For example, 2 passes while 4 or -1 fails. Null
     * returns false before any unboxing.
     */
    public static boolean contains(Short statusCode) {
        if (statusCode == null) {
            return false;
        }
        return statusCode >= sLowerBound && statusCode <= sUpperBound;
    }
}
