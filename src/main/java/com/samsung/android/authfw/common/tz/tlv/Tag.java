/*
 * Two-byte tag values; every TLV begins with one. The encoder writes the tag and the decoder
 * compares it with the expected one.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class Tag {
    //============= define for Common TAG =============//
    public static final short TAG_COMMON_KEYHANDLE                   = (short) 0x2901;
    /**
     * Each wrapper type picks one of these as its sTag. They are written little-endian, so 0x2902
     * appears as the bytes 02 29.
     */
    public static final short TAG_COMMON_STATUS_CODE                 = (short) 0x2902;
    public static final short TAG_COMMON_CERTIFICATE                 = (short) 0x2903;
    public static final short TAG_COMMON_WRAPPED_KEY                 = (short) 0x2904;
    public static final short TAG_COMMON_IS_SUPPORTED_OPERATION_TYPE = (short) 0x2905;
    public static final short TAG_COMMON_IS_SUPPORTED                = (short) 0x2906;
    public static final short TAG_COMMON_SIGN_ALGORITHM              = (short) 0x2907;
    public static final short TAG_COMMON_PLAIN_DATA                  = (short) 0x2908;
    public static final short TAG_COMMON_SIGNATURE                   = (short) 0x2909;

    //============= define for Command/Response TAG =============//
    public static final short TAG_COMMON_IS_SUPPORTED_OPERATION_COMMAND  = (short) 0x3201;
    /**
     * A response tag differs from its command tag only in the high byte, 0x33 instead of 0x32; for
     * example, 0x3201 pairs with 0x3301.
     */
    public static final short TAG_COMMON_IS_SUPPORTED_OPERATION_RESPONSE = (short) 0x3301;
    public static final short TAG_COMMON_SKPM_PROVISIONING_COMMAND       = (short) 0x3202;
    public static final short TAG_COMMON_SKPM_PROVISIONING_RESPONSE      = (short) 0x3302;
}
