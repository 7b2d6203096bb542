/*
 * Contract for a TLV object that can check itself and produce its encoded bytes.
 */
package com.samsung.android.authfw.crosscuttingconcern.tlv;

public interface Tlv {
    byte[] encode();

    void validate();
}
