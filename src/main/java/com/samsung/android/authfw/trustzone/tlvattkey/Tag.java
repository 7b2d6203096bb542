/*
 * Holds the one-byte tags that the tlvattkey TLV classes give TlvEncoder. Each tag is written as
 * the first byte of its encoded element.
 */
package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * Tag for each TLV
 */
public class Tag {
    public static final byte TAG_SAK_SERVICE_KEYHANDLE = (byte) 0x06;
    public static final byte TAG_SAK_CERTIFICATE = (byte) 0x07;
    public static final byte TAG_SAK_SERVICE_CERTIFICATE = (byte) 0x08;
    public static final byte TAG_SAK_KEY_SPEC = (byte) 0x0E;
    public static final byte TAG_SAK_KEY_TYPE = (byte) 0x0F;
}
