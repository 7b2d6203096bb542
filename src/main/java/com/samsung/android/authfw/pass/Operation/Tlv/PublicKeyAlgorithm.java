/*
 * Holds the accepted public key algorithm identifiers and range-checks a candidate value; the
 * accepted range is currently the single value 1.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.HashMap;
import java.util.Map;

public final class PublicKeyAlgorithm {
    public static final int PASS_PUBLIC_KEY_ALGORITHM_RSA_2048_RSASSA_PSS = 1;

    private static final int sLowerBound = PASS_PUBLIC_KEY_ALGORITHM_RSA_2048_RSASSA_PSS;
    private static final int sUpperBound = PASS_PUBLIC_KEY_ALGORITHM_RSA_2048_RSASSA_PSS;

    private static Map<Integer, String> sPublicKeyAlgorithm = new HashMap<>();

    static {
        sPublicKeyAlgorithm.put(PASS_PUBLIC_KEY_ALGORITHM_RSA_2048_RSASSA_PSS, "PASS_PUBLIC_KEY_ALGORITHM_RSA_2048_RSASSA_PSS");
    }

    private PublicKeyAlgorithm() {
        throw new AssertionError();
    }

    /**
     * Null returns false before the comparisons, which would otherwise unbox it and throw; with
     * both bounds at 1, contains(1) is true and contains(2) is false.
     */
    public static boolean contains(final Integer publicKeyAlgorithm) {
        if (publicKeyAlgorithm == null) {
            return false;
        }
        return (sLowerBound <= publicKeyAlgorithm && publicKeyAlgorithm <= sUpperBound);
    }
}
