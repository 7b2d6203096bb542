/*
 * Holds at most one random value, keyed by a certificate subject DN. P7Sign sets it after a
 * successful signature, and it is handed out once to a caller presenting a certificate with the
 * same DN.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.logger.PSLog;

public final class RValueCache {
    private static final String TAG = RValueCache.class.getSimpleName();
    private static RValue sRValue = null;

    private RValueCache() {
        throw new AssertionError();
    }

    /**
     * On a DN match the value is returned and the cache is cleared, so a second call gets an empty
     * array; a mismatch returns an empty array and leaves the entry in place.
     */
    public static byte[] getRValue(byte[] certificate) {
        PSLog.i(TAG, "grv");

        if (sRValue == null) {
            PSLog.d(TAG, "rvalue is not set");
            return new byte[0];
        }

        String dn = BaseUtil.getCertificateSubjectDN(certificate);
        if (dn != null && dn.equals(sRValue.dn)) {
            byte[] rValue = sRValue.rValue;
            if (rValue == null || rValue.length == 0) {
                rValue = new byte[0];
            }
            sRValue = null;
            return rValue;
        }
        PSLog.d(TAG, "rvalue is invalid");
        return new byte[0];
    }

    /**
     * Overwrites any previous entry, so only the latest DN and value are kept.
     */
    public static void setRValue(String dn, byte[] rValue) {
        if (null == sRValue) {
            sRValue = new RValue();
        }
        sRValue.dn = dn;
        sRValue.rValue = rValue;
    }

    public static final class RValue {
        String dn;
        public byte[] rValue;

        private RValue() {
        }
    }
}
