/*
 * Wraps a byte string of at most 2048 bytes as a TLV element. There is no stream constructor, so
 * instances come only through the validating builder.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvTypeString implements Tlv {
    private static final short sTag = (short) 0x294a;
    /**
     * An inclusive limit on the raw array length in bytes, not characters: 2048 passes, 2049
     * throws.
     */
    private static final int MAX_STRING_LENGTH = 2048;

    private final byte[] string;

    private TlvTypeString(Builder builder) {
        this.string = builder.string;
    }

    public static Builder newBuilder(byte[] string) {
        return new Builder(string);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.string).encode();
    }

    public byte[] getString() {
        return string;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null fails, but an empty array passes because only the upper bound is checked.
        if (this.string == null) {
            throw new IllegalArgumentException("string is null");
        }

        if (this.string.length > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("string size is too large");
        }
    }

    public static final class Builder {
        private final byte[] string;

        private Builder(byte[] string) {
            this.string = string;
        }

        public TlvTypeString build() {
            TlvTypeString tlvTlvString = new TlvTypeString(this);
            tlvTlvString.validate();
            return tlvTlvString;
        }
    }
}
