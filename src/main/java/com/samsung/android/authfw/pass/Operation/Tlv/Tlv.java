/*
 * Common contract for TLV values: encode to bytes, validate own fields.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public interface Tlv {
    byte[] encode();

    void validate();
}
