/*
 * Turns a raw signature made of two concatenated big-endian integers into a DER SEQUENCE of two
 * INTEGERs. The static method forwards to one shared Companion instance, which slices the halves,
 * normalises each as an integer and lays out the bytes.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import android.support.v4.media.session.Checks;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Utility class to convert a raw signature to ASN.1 format.
 */
public final class AsnUtil {

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Encodes the two 32-byte halves (r and s) as a DER SEQUENCE of two INTEGERs.
        public final byte[] convertRawSignatureToAsnFormat(byte[] signature) {
            Intrinsics.checkNotNullParameter(signature, "signature");
            // BigInteger with signum 1 reads the bytes as unsigned. toByteArray then gives the
            // minimal two's-complement form: it drops leading zero bytes and adds a 0x00 byte when
            // the top bit is set, as a DER INTEGER requires.
            byte[] byteArray = new BigInteger(1, Checks.slice(0,
                    32, signature)).toByteArray();
            byte[] byteArray2 = new BigInteger(1, Checks.slice(32,
                    signature.length, signature)).toByteArray();
            // Six header bytes are a tag and a length for the SEQUENCE and for each INTEGER.
            // Example: r with its top bit set becomes 33 bytes and s stays 32 bytes, so the array
            // is 71 bytes and the SEQUENCE length byte is 69.
            byte[] der = new byte[byteArray.length + 6 + byteArray2.length];
            // 48 is the SEQUENCE tag and 2 the INTEGER tag; with 32-byte halves the content is at
            // most 70 bytes, which fits a single length byte.
            ByteBuffer.wrap(der).put((byte) 48).put((byte) (byteArray.length + 4 + byteArray2.length))
                    .put((byte) 2).put((byte) byteArray.length).put(byteArray).put((byte) 2)
                    .put((byte) byteArray2.length).put(byteArray2);
            return der;
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final byte[] convertRawSignatureToAsnFormat(byte[] signature) {
        return Companion.convertRawSignatureToAsnFormat(signature);
    }
}
