/*
 * Defines the command status codes carried as short values, plus a range check over them. The
 * check uses its own two bounds rather than the map, so only sLowerBound and sUpperBound decide
 * which codes pass.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.HashMap;
import java.util.Map;

public final class StatusCode {
    public static final short PASS_CMD_STATUS_OK = 0;
    public static final short PASS_CMD_STATUS_ERR_UNKNOWN = 1;
    public static final short PASS_CMD_STATUS_ACCESS_DENIED = 2;
    public static final short PASS_CMD_STATUS_CMD_NOT_SUPPORTED = 3;
    public static final short PASS_CMD_STATUS_UVI_MISMATCH = 4;
    public static final short PASS_CMD_STATUS_VERIFICATION_METHOD_MISMATCH = 5;
    public static final short PASS_CMD_STATUS_ERR_PASS_SERVER_CERTIFICATE = 6;

    private static final int sLowerBound = PASS_CMD_STATUS_OK;
    /**
     * The upper bound is 3, so contains accepts 0 through 3 and returns false for 4, 5 and 6.
     */
    private static final int sUpperBound = PASS_CMD_STATUS_CMD_NOT_SUPPORTED;

    private static Map<Short, String> sStatusCode = new HashMap<>();

    static {
        sStatusCode.put(PASS_CMD_STATUS_OK, "PASS_CMD_STATUS_OK");
        sStatusCode.put(PASS_CMD_STATUS_ERR_UNKNOWN, "PASS_CMD_STATUS_ERR_UNKNOWN");
        sStatusCode.put(PASS_CMD_STATUS_ACCESS_DENIED, "PASS_CMD_STATUS_ACCESS_DENIED");
        sStatusCode.put(PASS_CMD_STATUS_CMD_NOT_SUPPORTED, "PASS_CMD_STATUS_CMD_NOT_SUPPORTED");
        sStatusCode.put(PASS_CMD_STATUS_UVI_MISMATCH, "PASS_CMD_STATUS_UVI_MISMATCH");
        sStatusCode.put(PASS_CMD_STATUS_VERIFICATION_METHOD_MISMATCH, "PASS_CMD_STATUS_VERIFICATION_METHOD_MISMATCH");
    }

    /**
     * Throws even when reached through reflection, so the class can never be instantiated.
     */
    private StatusCode() {
        throw new AssertionError();
    }

    /**
     * Null returns false before unboxing; for example contains((short) 2) is true and
     * contains((short) 5) is false.
     */
    public static boolean contains(final Short statusCode) {
        if (statusCode == null) {
            return false;
        }
        return (sLowerBound <= statusCode && statusCode <= sUpperBound);
    }
}
