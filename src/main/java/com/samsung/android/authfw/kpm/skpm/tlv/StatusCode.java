/*
 * Defines the short status codes 0 to 4 and fills a private map with a readable name for each,
 * once, when the class loads. It also offers a range check on a code.
 */
package com.samsung.android.authfw.kpm.skpm.tlv;

import java.util.HashMap;
import java.util.Map;

public final class StatusCode {
    public static final short STATUS_COMMON_ACCESS_DENIED = 2;
    public static final short STATUS_COMMON_EXPIRED_CERT = 4;
    public static final short STATUS_COMMON_NOT_SUPPORTED = 3;
    public static final short STATUS_COMMON_SUCCESS = 0;
    public static final short STATUS_COMMON_UNKNOWN_ERROR = 1;
    private static final int sLowerBound = 0;
    private static Map<Short, String> sStatusCode = new HashMap<>();
    private static final int sUpperBound = 4;

    static {
        // The key is sLowerBound, which is 0, so this is the same entry as STATUS_COMMON_SUCCESS.
        sStatusCode.put(Short.valueOf((short) sLowerBound), "SKPM_CMD_STATUS_OK");
        sStatusCode.put(Short.valueOf(STATUS_COMMON_UNKNOWN_ERROR), "SKPM_CMD_STATUS_ERR_UNKNOWN");
        sStatusCode.put(Short.valueOf(STATUS_COMMON_ACCESS_DENIED), "SKPM_CMD_STATUS_ACCESS_DENIED");
        sStatusCode.put(Short.valueOf(STATUS_COMMON_NOT_SUPPORTED), "SKPM_CMD_STATUS_CMD_NOT_SUPPORTED");
        sStatusCode.put(Short.valueOf(STATUS_COMMON_EXPIRED_CERT), "STATUS_COMMON_EXPIRED_CERT");
    }

    private StatusCode() {
        // Because the constructor throws as well as being private, it blocks instances even when
        // called through reflection.
        throw new AssertionError();
    }

    /**
     * Tests the numeric range 0 to 4, not the map keys, so a code added outside that range needs
     * sUpperBound changed too. Null returns false.
     */
    public static boolean contains(Short code) {
        return code != null && code.shortValue() >= sLowerBound && code.shortValue() <= sUpperBound;
    }
}
