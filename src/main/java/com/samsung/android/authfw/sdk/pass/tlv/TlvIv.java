/*
 * Stores an initialization vector as one TLV element under tag sTag. It is created validated
 * through Builder, or decoded from an encoded element by the byte-array constructor. encode and
 * the decoding constructor use the same tag constant.
 */
package com.samsung.android.authfw.sdk.pass.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvIv implements Tlv {
    private static final short sTag = 10579;
    private final byte[] iv;

    public static final class Builder {
        private final byte[] iv;

        private Builder(byte[] iv) {
            this.iv = iv;
        }

        public TlvIv build() {
            TlvIv self = new TlvIv(this);
            self.validate();
            return self;
        }
    }

    private TlvIv(Builder builder) {
        this.iv = builder.iv;
    }

    /**
     * TlvDecoder rejects null, empty, wrongly tagged or wrongly sized input with
     * IllegalStateException. The kept value is a copy of the bytes after the header.
     */
    public TlvIv(byte[] original) {
        this.iv = TlvDecoder.newDecoder(sTag, original).getValue();
    }

    public static Builder newBuilder(byte[] iv) {
        return new Builder(iv);
    }

    @Override // com.samsung.android.authfw.sdk.pass.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.iv).encode();
    }

    public byte[] getIv() {
        return this.iv;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.sdk.pass.tlv.Tlv
    public void validate() {
        byte[] iv = this.iv;
        if (iv == null) {
            throw new IllegalArgumentException("iv is null");
        } else if (iv.length == 0) {
            throw new IllegalArgumentException("iv is invalid");
        }
    }
}
