package android.support.v4.media.session;

import android.os.ParcelFileDescriptor;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Checks and byte-array helpers that the whole program calls. Each part adds the members that its
 * callers use, in the section below that it owns.
 */
public final class f_2 {
    private f_2() {
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void f(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws NullPointerException with the message when the value is null. */
    public static void k(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void p(boolean condition, String message) {
        f(message, condition);
    }

    /** Throws IllegalArgumentException with the formatted message when the condition is false. */
    public static void q(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    /** Throws IllegalArgumentException when the condition is false. */
    public static void g(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalArgumentException when the condition is false. */
    public static void o(boolean condition) {
        g(condition);
    }

    /** The bytes from index from (inclusive) to index to (exclusive). */
    public static byte[] A(int from, int to, byte[] bytes) {
        return Arrays.copyOfRange(bytes, from, to);
    }

    /** The two arrays one after the other. */
    public static byte[] J(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    // core

    // crypto

    // uaf

    // tz

    /**
     * The length bytes of the stream from offset on, in a descriptor of their own (a temporary file,
     * deleted once opened).
     */
    public static ParcelFileDescriptor J(InputStream in, long offset, long length) throws IOException {
        File file = File.createTempFile("ta", null);
        try {
            for (long skipped = 0; skipped < offset; ) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    throw new EOFException("offset " + offset + " past the end");
                }
                skipped += n;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (long left = length; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new EOFException("length " + length + " past the end");
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            file.delete();
        }
    }

    // support

    // common

    // asm

    // client

    // fido2

    // passop

    // passnet

    // passcore
}
