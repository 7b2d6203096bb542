/*
 * Package-private size thresholds and layout constants for stored contents.
 * MdlCryptoHelper.secureStore picks an encoder by comparing the content length with
 * FAST_MODE_THRESHOLD_SIZE and CHUNK_SIZE. secureRead dispatches on FORMAT_1 to FORMAT_3.
 */
package com.samsung.android.authfw.pass.mcmdl;

@SuppressWarnings("PMD.UndefineMagicConstantRule")
class BigContentsConstant {
    static final int FAST_MODE_THRESHOLD_SIZE = 12288;       // 1024 * 12     = 12K
    static final int BIG_STORAGE_THRESHOLD_SIZE = 30720;     // 1024 * 30     = 30K
    static final int CHUNK_SIZE = 6144;                      // 1024 * 6      = 6K
    static final int KEYSTORE_THRESHOLD_SIZE = 102400;       // 1024 * 100    = 100K
    static final String ROOT_DIR_NAME = "mdl";

    static final int VERSION_FIELD_SIZE = Integer.BYTES;
    static final int FORMAT_FIELD_SIZE = Integer.BYTES;
    /**
     * This is 32 bytes: four bytes times eight.
     */
    static final int DIGEST_LENGTH_FIELD_SIZE = Integer.BYTES * 8;
    static final int PAYLOAD_LENGTH_FIELD_SIZE = Integer.BYTES;
    static final int HEADER_SIZE = 40;

    // format version
    static final int V1 = 1;
    // format
    static final int FORMAT_1 = 1;
    static final int FORMAT_2 = 2;
    static final int FORMAT_3 = 3;

    public BigContentsConstant() {}
}
