package com.samsung.android.authfw.asm.crypto;

/**
 * Hashes a byte array; implementations choose the algorithm.
 */
public interface HashOperation {

    /**
     * hash
     *
     * @param data byte array
     * @return hashed byte array
     */
    byte[] hash(byte[] data);

}
