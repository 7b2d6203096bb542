/*
 * Turns the four-digit result codes a server sends into their names, using a static map filled
 * once when the class loads; contains tests a code and stringValueOf returns its name.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica.Network;

import java.util.HashMap;
import java.util.Map;

public class KicaOcspResultCode {
    public static final String INTERNAL_ERROR = "0500";
    public static final String REVOKED_CERTIFICATE = "0301";
    public static final String SUCCESS = "0200";
    public static final String UNKNOWN_CERTIFICATE = "0302";
    private static Map<String, String> sServerResponseCode = new HashMap();

    static {
        sServerResponseCode.put(SUCCESS, "SUCCESS");
        sServerResponseCode.put(REVOKED_CERTIFICATE, "REVOKED_CERTIFICATE");
        sServerResponseCode.put(UNKNOWN_CERTIFICATE, "UNKNOWN_CERTIFICATE");
        sServerResponseCode.put(INTERNAL_ERROR, "INTERNAL_ERROR");
    }

    public static boolean contains(String typeName) {
        // A null code is rejected before the lookup and counts as unknown.
        return typeName != null && sServerResponseCode.containsKey(typeName);
    }

    public static String stringValueOf(String resultCode) {
        // Returns an empty string, never null, for an unlisted code: "0404" gives "" while "0301"
        // gives "REVOKED_CERTIFICATE".
        return (resultCode == null || !contains(resultCode)) ? "" : sServerResponseCode.get(resultCode);
    }
}
