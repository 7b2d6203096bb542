package com.sec.android.fido.uaf.message.metadata.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Authenticator status values of a metadata status report.
 */
public final class AuthenticatorStatus {
    public static final String NOT_FIDO_CERTIFIED = "NOT_FIDO_CERTIFIED";
    public static final String FIDO_CERTIFIED = "FIDO_CERTIFIED";
    public static final String USER_VERIFICATION_BYPASS = "USER_VERIFICATION_BYPASS";
    public static final String ATTESTATION_KEY_COMPROMISE = "ATTESTATION_KEY_COMPROMISE";
    public static final String USER_KEY_REMOTE_COMPROMISE = "USER_KEY_REMOTE_COMPROMISE";
    public static final String USER_KEY_PHYSICAL_COMPROMISE = "USER_KEY_PHYSICAL_COMPROMISE";
    public static final String UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
    public static final String REVOKED = "REVOKED";
    public static final String SELF_ASSERTION_SUBMITTED = "SELF_ASSERTION_SUBMITTED";
    public static final String FIDO_CERTIFIED_L1 = "FIDO_CERTIFIED_L1";
    public static final String FIDO_CERTIFIED_L1plus = "FIDO_CERTIFIED_L1plus";
    public static final String FIDO_CERTIFIED_L2 = "FIDO_CERTIFIED_L2";
    public static final String FIDO_CERTIFIED_L2plus = "FIDO_CERTIFIED_L2plus";
    public static final String FIDO_CERTIFIED_L3 = "FIDO_CERTIFIED_L3";
    public static final String FIDO_CERTIFIED_L3plus = "FIDO_CERTIFIED_L3plus";

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put(NOT_FIDO_CERTIFIED, "NOT_FIDO_CERTIFIED");
        VALUES.put(FIDO_CERTIFIED, "FIDO_CERTIFIED");
        VALUES.put(USER_VERIFICATION_BYPASS, "USER_VERIFICATION_BYPASS");
        VALUES.put(ATTESTATION_KEY_COMPROMISE, "ATTESTATION_KEY_COMPROMISE");
        VALUES.put(USER_KEY_REMOTE_COMPROMISE, "USER_KEY_REMOTE_COMPROMISE");
        VALUES.put(USER_KEY_PHYSICAL_COMPROMISE, "USER_KEY_PHYSICAL_COMPROMISE");
        VALUES.put(UPDATE_AVAILABLE, "UPDATE_AVAILABLE");
        VALUES.put(REVOKED, "REVOKED");
        VALUES.put(SELF_ASSERTION_SUBMITTED, "SELF_ASSERTION_SUBMITTED");
        VALUES.put(FIDO_CERTIFIED_L1, "FIDO_CERTIFIED_L1");
        VALUES.put(FIDO_CERTIFIED_L1plus, "FIDO_CERTIFIED_L1plus");
        VALUES.put(FIDO_CERTIFIED_L2, "FIDO_CERTIFIED_L2");
        VALUES.put(FIDO_CERTIFIED_L2plus, "FIDO_CERTIFIED_L2plus");
        VALUES.put(FIDO_CERTIFIED_L3, "FIDO_CERTIFIED_L3");
        VALUES.put(FIDO_CERTIFIED_L3plus, "FIDO_CERTIFIED_L3plus");
    }

    public static boolean contains(String value) {
        return VALUES.containsKey(value);
    }

    private AuthenticatorStatus() {
    }
}
