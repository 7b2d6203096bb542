package com.sec.android.fido.uaf.message.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Authentication (signature) algorithms of the FIDO registry.
 */
public final class AuthenticationAlgorithm {
    public static final int UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW = 1;
    public static final int UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 2;
    public static final int UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW = 3;
    public static final int UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER = 4;
    public static final int UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW = 5;
    public static final int UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER = 6;
    public static final int UAF_ALG_SIGN_SM2_SM3_RAW = 7;
    public static final int UAF_ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW = 8;
    public static final int UAF_ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER = 9;
    public static final int UAF_ALG_SIGN_RSASSA_PSS_SHA384_RAW = 10;
    public static final int UAF_ALG_SIGN_RSASSA_PSS_SHA512_RAW = 11;
    public static final int UAF_ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW = 12;
    public static final int UAF_ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW = 13;
    public static final int UAF_ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW = 14;
    public static final int UAF_ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW = 15;
    public static final int UAF_ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW = 16;
    public static final int UAF_ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW = 17;
    public static final int UAF_ALG_SIGN_ED25519_EDDSA_SHA512_RAW = 18;

    private static final Map<Integer, String> VALUES = new HashMap<>();

    static {
        VALUES.put(UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW, "UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW");
        VALUES.put(UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER, "UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW, "UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER, "UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER");
        VALUES.put(UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW, "UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW");
        VALUES.put(UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER, "UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER");
        VALUES.put(UAF_ALG_SIGN_SM2_SM3_RAW, "UAF_ALG_SIGN_SM2_SM3_RAW");
        VALUES.put(UAF_ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW, "UAF_ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW");
        VALUES.put(UAF_ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER, "UAF_ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PSS_SHA384_RAW, "UAF_ALG_SIGN_RSASSA_PSS_SHA384_RAW");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PSS_SHA512_RAW, "UAF_ALG_SIGN_RSASSA_PSS_SHA512_RAW");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW, "UAF_ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW, "UAF_ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW, "UAF_ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW");
        VALUES.put(UAF_ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW, "UAF_ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW");
        VALUES.put(UAF_ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW, "UAF_ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW");
        VALUES.put(UAF_ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW, "UAF_ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW");
        VALUES.put(UAF_ALG_SIGN_ED25519_EDDSA_SHA512_RAW, "UAF_ALG_SIGN_ED25519_EDDSA_SHA512_RAW");
    }

    public static boolean contains(int value) {
        return VALUES.containsKey(value);
    }

    /** The constant's name, or the value itself when it is none of them. */
    public static String stringValueOf(int value) {
        String name = VALUES.get(value);
        return name != null ? name : String.valueOf(value);
    }

    private AuthenticationAlgorithm() {
    }
}
