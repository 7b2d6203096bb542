package com.sec.android.fido.uaf.message.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Status codes that a UAF server returns.
 */
public final class UafStatusCode {
    public static final int OK = 1200;
    public static final int ACCEPTED = 1202;
    public static final int BAD_REQUEST = 1400;
    public static final int UNAUTHORIZED = 1401;
    public static final int FORBIDDEN = 1403;
    public static final int NOT_FOUND = 1404;
    public static final int REQUEST_TIMEOUT = 1408;
    public static final int UNKNOWN_AAID = 1480;
    public static final int UNKNOWN_KEYID = 1481;
    public static final int CHANNEL_BINDING_REFUSED = 1490;
    public static final int REQUEST_INVALID = 1491;
    public static final int UNACCEPTABLE_AUTHENTICATOR = 1492;
    public static final int REVOKED_AUTHENTICATOR = 1493;
    public static final int UNACCEPTABLE_KEY = 1494;
    public static final int UNACCEPTABLE_ALGORITHM = 1495;
    public static final int UNACCEPTABLE_ATTESTATION = 1496;
    public static final int UNACCEPTABLE_CLIENT_CAPABILITIES = 1497;
    public static final int UNACCEPTABLE_CONTENT = 1498;
    public static final int INTERNAL_SERVER_ERROR = 1500;

    private static final Map<Integer, String> VALUES = new HashMap<>();

    static {
        VALUES.put(OK, "OK");
        VALUES.put(ACCEPTED, "ACCEPTED");
        VALUES.put(BAD_REQUEST, "BAD_REQUEST");
        VALUES.put(UNAUTHORIZED, "UNAUTHORIZED");
        VALUES.put(FORBIDDEN, "FORBIDDEN");
        VALUES.put(NOT_FOUND, "NOT_FOUND");
        VALUES.put(REQUEST_TIMEOUT, "REQUEST_TIMEOUT");
        VALUES.put(UNKNOWN_AAID, "UNKNOWN_AAID");
        VALUES.put(UNKNOWN_KEYID, "UNKNOWN_KEYID");
        VALUES.put(CHANNEL_BINDING_REFUSED, "CHANNEL_BINDING_REFUSED");
        VALUES.put(REQUEST_INVALID, "REQUEST_INVALID");
        VALUES.put(UNACCEPTABLE_AUTHENTICATOR, "UNACCEPTABLE_AUTHENTICATOR");
        VALUES.put(REVOKED_AUTHENTICATOR, "REVOKED_AUTHENTICATOR");
        VALUES.put(UNACCEPTABLE_KEY, "UNACCEPTABLE_KEY");
        VALUES.put(UNACCEPTABLE_ALGORITHM, "UNACCEPTABLE_ALGORITHM");
        VALUES.put(UNACCEPTABLE_ATTESTATION, "UNACCEPTABLE_ATTESTATION");
        VALUES.put(UNACCEPTABLE_CLIENT_CAPABILITIES, "UNACCEPTABLE_CLIENT_CAPABILITIES");
        VALUES.put(UNACCEPTABLE_CONTENT, "UNACCEPTABLE_CONTENT");
        VALUES.put(INTERNAL_SERVER_ERROR, "INTERNAL_SERVER_ERROR");
    }

    public static boolean contains(int value) {
        return VALUES.containsKey(value);
    }

    /** The constant's name, or the value itself when it is none of them. */
    public static String stringValueOf(int value) {
        String name = VALUES.get(value);
        return name != null ? name : String.valueOf(value);
    }

    private UafStatusCode() {
    }
}
