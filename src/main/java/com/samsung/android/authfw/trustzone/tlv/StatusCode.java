/*
 * Defines the nine status codes a TA command can return, 0 through 8. It also keeps a map from
 * each code to its constant name and offers a range check over the codes.
 */
package com.samsung.android.authfw.trustzone.tlv;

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
    public static final short PASS_CMD_STATUS_ACCESS_DENIED_ACCESS_TOKEN_EXPIRED = 7;
    public static final short PASS_CMD_STATUS_ENCRYPTION_KEY_MISMATCH = 8;

    /**
     * contains relies on the codes being contiguous from sLowerBound to sUpperBound, so a code
     * added past 8 must also move sUpperBound or contains will reject it.
     */
    private static final int sLowerBound = PASS_CMD_STATUS_OK;
    private static final int sUpperBound = PASS_CMD_STATUS_ENCRYPTION_KEY_MISMATCH;

    /**
     * Keyed by the short code value; the static block below enters each of the nine codes once.
     */
    private static Map<Short, String> sStatusCode = new HashMap<Short, String>();
    static {
        sStatusCode.put(PASS_CMD_STATUS_OK, "PASS_CMD_STATUS_OK");
        sStatusCode.put(PASS_CMD_STATUS_ERR_UNKNOWN, "PASS_CMD_STATUS_ERR_UNKNOWN");
        sStatusCode.put(PASS_CMD_STATUS_ACCESS_DENIED, "PASS_CMD_STATUS_ACCESS_DENIED");
        sStatusCode.put(PASS_CMD_STATUS_CMD_NOT_SUPPORTED, "PASS_CMD_STATUS_CMD_NOT_SUPPORTED");
        sStatusCode.put(PASS_CMD_STATUS_UVI_MISMATCH, "PASS_CMD_STATUS_UVI_MISMATCH");
        sStatusCode.put(PASS_CMD_STATUS_VERIFICATION_METHOD_MISMATCH,
                "PASS_CMD_STATUS_VERIFICATION_METHOD_MISMATCH");
        sStatusCode.put(PASS_CMD_STATUS_ERR_PASS_SERVER_CERTIFICATE,
                "PASS_CMD_STATUS_ERR_PASS_SERVER_CERTIFICATE");
        sStatusCode.put(PASS_CMD_STATUS_ACCESS_DENIED_ACCESS_TOKEN_EXPIRED,
                "PASS_CMD_STATUS_ACCESS_DENIED_ACCESS_TOKEN_EXPIRED");
        sStatusCode.put(PASS_CMD_STATUS_ENCRYPTION_KEY_MISMATCH,
                "PASS_CMD_STATUS_ENCRYPTION_KEY_MISMATCH");
    }

    /**
     * Throwing rather than only hiding the constructor stops instantiation even through
     * reflection.
     */
    private StatusCode()  {
        throw new AssertionError();
    }

    /**
     * Null yields false; otherwise the Short is unboxed and compared with the bounds, so 0 and 8
     * are accepted while -1 and 9 are not.
     */
    public static boolean contains(Short status) {
        return (status != null) ? ((sLowerBound <= status && status <= sUpperBound) ? true : false)
                : false;
    }
}
