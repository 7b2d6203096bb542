/*
 * Holds the accepted signature algorithm identifiers and range-checks a candidate Short; the
 * accepted range is currently the single value 1.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.HashMap;
import java.util.Map;

public final class SignatureAlgorithm {
    public static final int PASS_SIGNATURE_ALGORITHM_RSASSA_PSS_SHA256 = 1;

    private static final int sLowerBound = PASS_SIGNATURE_ALGORITHM_RSASSA_PSS_SHA256;
    private static final int sUpperBound = PASS_SIGNATURE_ALGORITHM_RSASSA_PSS_SHA256;

    private static Map<Integer, String> sSignatureAlgorithm = new HashMap<>();

    static {
        sSignatureAlgorithm.put(PASS_SIGNATURE_ALGORITHM_RSASSA_PSS_SHA256, "PASS_SIGNATURE_ALGORITHM_RSASSA_PSS_SHA256");
    }

    private SignatureAlgorithm() {
        throw new AssertionError();
    }

    /**
     * A null Short returns false instead of throwing on unboxing; other values are widened to int
     * and compared, so only 1 passes and 0 or 2 fail.
     */
    public static boolean contains(final Short signatureAlgorithm) {
        if (signatureAlgorithm == null) {
            return false;
        }
        return (sLowerBound <= signatureAlgorithm && signatureAlgorithm <= sUpperBound);
    }
}
