package com.samsung.android.authfw.trustzone.tlv;

/**
 * One tag-length-value element of a trusted application command or response. validate() throws
 * IllegalArgumentException on bad content. clear() zeroes what an element holds of secret data;
 * an element with none has nothing to clear.
 */
public interface Tlv {
    byte[] encode();

    void validate();

    default void clear() {
    }
}
