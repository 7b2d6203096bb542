package com.sec.android.fido.uaf.message.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Public key representation formats of the FIDO registry.
 */
public final class PublicKeyFormat {
    public static final int UAF_ALG_KEY_ECC_X962_RAW = 0x100;
    public static final int UAF_ALG_KEY_ECC_X962_DER = 0x101;
    public static final int UAF_ALG_KEY_RSA_2048_RAW = 0x102;
    public static final int UAF_ALG_KEY_RSA_2048_DER = 0x103;
    public static final int UAF_ALG_KEY_COSE = 0x104;

    private static final Map<Integer, String> VALUES = new HashMap<>();

    static {
        VALUES.put(UAF_ALG_KEY_ECC_X962_RAW, "UAF_ALG_KEY_ECC_X962_RAW");
        VALUES.put(UAF_ALG_KEY_ECC_X962_DER, "UAF_ALG_KEY_ECC_X962_DER");
        VALUES.put(UAF_ALG_KEY_RSA_2048_RAW, "UAF_ALG_KEY_RSA_2048_RAW");
        VALUES.put(UAF_ALG_KEY_RSA_2048_DER, "UAF_ALG_KEY_RSA_2048_DER");
        VALUES.put(UAF_ALG_KEY_COSE, "UAF_ALG_KEY_COSE");
    }

    public static boolean contains(int value) {
        return VALUES.containsKey(value);
    }

    private PublicKeyFormat() {
    }
}
