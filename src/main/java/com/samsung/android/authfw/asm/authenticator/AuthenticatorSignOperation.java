/*
 * Hashing contract that also defines two output format constants, raw and DER.
 */
package com.samsung.android.authfw.asm.authenticator;

public interface AuthenticatorSignOperation {
    public static final short FORMAT_RAW = 1;
    public static final short FORMAT_DER = 2;

    /**
     * Hashes the given input.
     */
    public byte[] hash(byte[] input);
}
