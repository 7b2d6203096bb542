package com.quaberex.sdk.util.codec;

/** Base64 of the certificate readers. */
public final class Base64 {
    private Base64() {
    }

    /** The bytes of the Base64 text; whitespace in it is skipped. */
    public static byte[] decode(String text) {
        return org.bouncycastle.util.encoders.Base64.decode(text);
    }
}
