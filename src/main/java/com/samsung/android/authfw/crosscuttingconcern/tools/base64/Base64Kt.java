package com.samsung.android.authfw.crosscuttingconcern.tools.base64;

import android.util.Base64;

import y7.i_2;

public final class Base64Kt {
    /**
     * Flag 0 is Base64.DEFAULT. Input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException instead of returning.
     */
    public static final byte[] decodeBase64(String str) {
        i_2.f("<this>", str);
        byte[] decoded = Base64.decode(str, 0);
        i_2.e("decode(...)", decoded);
        return decoded;
    }

    public static final byte[] decodeBase64Url(String str) {
        i_2.f("<this>", str);
        // Flag 8 is Base64.URL_SAFE, so the '-' and '_' alphabet is expected in place of '+' and
        // '/'.
        byte[] decoded = Base64.decode(str, 8);
        i_2.e("decode(...)", decoded);
        return decoded;
    }

    public static final String encodeBase64Url(byte[] bytes) {
        i_2.f("<this>", bytes);
        // Flag 11 is URL_SAFE (8) | NO_WRAP (2) | NO_PADDING (1): one line, no trailing '='.
        String encoded = Base64.encodeToString(bytes, 11);
        i_2.e("encodeToString(...)", encoded);
        return encoded;
    }
}
