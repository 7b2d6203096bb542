package com.samsung.android.authfw.common.utils;

import com.samsung.android.authfw.common.CommonLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

    private static final String TAG = "HashUtil";

    private HashUtil() {
        throw new AssertionError();
    }

    /**
     * Returns byte array of digest in {@code algorithm}. If {@code algorithm} is wrong, 0 length
     * byte array is returned.
     *
     * @param message message to hash
     * @param algorithm hash algorithm. e.g. MD5, SHA-256
     * @return byte array of digest in algorithm or 0 length byte array if algorithm is wrong.
     */
    public static byte[] digest(final byte[] message, final String algorithm) {
        MessageDigest digest;
        byte[] hashed = new byte[0];

        try {
            digest = MessageDigest.getInstance(algorithm);
            digest.update(message);
            hashed = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(TAG, "NoSuchAlgorithmException (" + algorithm + ") : " + e.getMessage());
        }

        return hashed;
    }

    /**
     * An unknown algorithm passes an empty array to bytesToHex.
     */
    public static String digestToHexString(final byte[] msg, final String algorithm) {
        return StringUtil.bytesToHex(digest(msg, algorithm));
    }
}
