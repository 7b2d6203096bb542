/*
 * Holds the certificate scheme codes and answers whether a number or decimal string is one of
 * them, and what its constant name is. The code-to-name map is built once at class load by
 * reflecting over the public SCHEME_ constants, so adding such a constant registers it with no
 * other change.
 */
package com.samsung.android.authfw.pass.common;

import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CertificateScheme {

    public static final int SCHEME_DEFAULT = 0;
    public static final int SCHEME_DEVICE = 1;
    public static final int SCHEME_EXTERNAL = 2;
    public static final int SCHEME_DSV = 3;
    private static final String TAG = CertificateScheme.class.getSimpleName();

    /**
     * This must stay declared above the static block, because static initializers run in textual
     * order and the block needs the map to exist.
     */
    private static Map<Integer, String> sCertificateSchemeCodes = new HashMap<>();

    static {
        generateNameMap(sCertificateSchemeCodes, "SCHEME_");
    }

    private CertificateScheme() {

        /**prevent initialization*/
        throw new AssertionError();
    }

    public static boolean contains(int value) {

        return sCertificateSchemeCodes.containsKey(value);
    }

    /**
     * Parses decimal text. "3" is a scheme, while "4", "abc" and null all give false.
     */
    public static boolean contains(String value) {
        boolean result = false;

        if (value != null) {
            int intValue = -1;

            try {
                intValue = Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                return result;
            }

            return contains(intValue);
        }

        return result;
    }

    private static void generateNameMap(Map<Integer, String> map, String prefix) {
        if (prefix == null) {
            return;
        }

        Field[] fields = CertificateScheme.class.getFields();

        for (Field field : fields) {
            if (field.getName().startsWith(prefix)) {
                try {
                    map.put(field.getInt(null), field.getName());
                } catch (Exception ex) {
                    PSLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    public static String stringValueOf(int value) {

        // Example: 2 yields "SCHEME_EXTERNAL", and an unregistered code yields the empty string.
        return sCertificateSchemeCodes.containsKey(value)
                ? sCertificateSchemeCodes.get(value)
                : "";
    }
}
