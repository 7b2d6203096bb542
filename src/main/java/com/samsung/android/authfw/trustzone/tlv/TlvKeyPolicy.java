/*
 * Carries a key policy as a 32-bit unsigned integer in a tag 0x2942 element. The Builder takes an
 * int, and build() accepts it only if PolicyScheme.contains reports it as a known policy. The
 * byte-array constructor reads the value with getUint32 and skips that check.
 */
package com.samsung.android.authfw.trustzone.tlv;

import com.samsung.android.authfw.pass.common.PolicyScheme;

public class TlvKeyPolicy implements Tlv {
    static private final short sTag = (short) 0x2942;

    // required item
    private final Integer keyPolicy;

    // constructor
    private TlvKeyPolicy(Builder builder) {
        keyPolicy = builder.getKeyPolicy();
    }

    public TlvKeyPolicy(byte[] message) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, message);
        keyPolicy = tlvDecoder.getUint32();
    }

    static public Builder newBuilder(int keyPolicy) {
        return new Builder(keyPolicy);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putUint32(keyPolicy);
        return tlvEncoder.encode();
    }

    public int getKeyPolicy() {
        return keyPolicy;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (keyPolicy == null) {
            throw new IllegalArgumentException("keyPolicy is null"); // required data
        }
        // Membership is decided by PolicyScheme, so a new policy value must be known there before
        // build() accepts it.
        if (!PolicyScheme.contains(keyPolicy)) {
            throw new IllegalArgumentException("keyPolicy is invalid");
        }
    }

    static public final class Builder {
        // required item
        private final Integer keyPolicy;

        // constructor
        private Builder(int keyPolicy) {
            // The int parameter is autoboxed here, so a builder never holds null.
            this.keyPolicy = keyPolicy;
        }

        public TlvKeyPolicy build() {
            TlvKeyPolicy tlvKeyPolicy = new TlvKeyPolicy(this);
            tlvKeyPolicy.validate();
            return tlvKeyPolicy;
        }

        private Integer getKeyPolicy() {
            return keyPolicy;
        }
    }
}
