package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * This interface defines the methods included in the TLV object class.
 */
public interface Tlv {

    /**
     * Validate all the data.
     *
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    void validate();

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    byte[] encode();
}
