/*
 * Thin wrappers over the Android Base64 codec: standard decoding, URL-safe decoding, and URL-safe
 * encoding.
 */
package com.samsung.android.authfw.crosscuttingconcern.tools.base64;

import android.util.Base64;

import kotlin.jvm.internal.Intrinsics;

public final class Base64Kt {
    public static final byte[] decodeBase64(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Flag 0 is DEFAULT, the standard alphabet; malformed input makes Base64.decode throw
        // IllegalArgumentException.
        byte[] decoded = Base64.decode(str, 0);
        Intrinsics.checkNotNullExpressionValue(decoded, "decode(...)");
        return decoded;
    }

    public static final byte[] decodeBase64Url(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Flag 8 is URL_SAFE, which decodes '-' and '_' in place of '+' and '/'.
        byte[] decoded = Base64.decode(str, 8);
        Intrinsics.checkNotNullExpressionValue(decoded, "decode(...)");
        return decoded;
    }

    public static final String encodeBase64Url(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        // 11 is NO_PADDING (1) | NO_WRAP (2) | URL_SAFE (8), so the output has no '=' padding and
        // no line breaks.
        String encoded = Base64.encodeToString(bytes, 11);
        Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }
}
