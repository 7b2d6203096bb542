package com.sec.android.fido.uaf.message.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Attestation tags of the UAF authenticator command TLVs.
 */
public final class TagType {
    public static final int TAG_ATTESTATION_BASIC_FULL = 0x3E07;
    public static final int TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
    public static final int TAG_ATTESTATION_ECDAA = 0x3E09;
    public static final int TAG_ATTESTATION_ATTCA = 0x3E0A;

    private static final Map<Integer, String> VALUES = new HashMap<>();

    static {
        VALUES.put(TAG_ATTESTATION_BASIC_FULL, "TAG_ATTESTATION_BASIC_FULL");
        VALUES.put(TAG_ATTESTATION_BASIC_SURROGATE, "TAG_ATTESTATION_BASIC_SURROGATE");
        VALUES.put(TAG_ATTESTATION_ECDAA, "TAG_ATTESTATION_ECDAA");
        VALUES.put(TAG_ATTESTATION_ATTCA, "TAG_ATTESTATION_ATTCA");
    }

    public static boolean containAttestationType(int value) {
        return VALUES.containsKey(value);
    }

    private TagType() {
    }
}
