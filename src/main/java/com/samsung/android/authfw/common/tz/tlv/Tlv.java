/*
 * Contract shared by every TLV type: validate throws on invalid content, and encode returns the
 * tag, length and value bytes.
 */
package com.samsung.android.authfw.common.tz.tlv;

public interface Tlv {
    void validate();

    byte[] encode();
}
