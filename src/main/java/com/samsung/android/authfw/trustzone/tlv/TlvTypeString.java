/*
 * Wraps a byte string of at most 2048 bytes in one TLV element under a fixed tag. It is
 * encode-only: there is no constructor from bytes. Objects therefore come only from the builder,
 * whose build calls validate before returning.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvTypeString implements Tlv {
    /**
     * Upper bound on the array length in bytes, checked in validate.
     */
    private static final int MAX_STRING_LENGTH = 2048;

    private static final short sTag = 10570;

    private final byte[] string;

    private TlvTypeString(Builder builder) {
        this.string = builder.string;
    }

    public static Builder newBuilder(byte[] string) {
        return new Builder(string);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(string);
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (string == null) {
            throw new IllegalArgumentException("string is null");
        }
        // The bound is inclusive: 2048 bytes passes and 2049 throws. An empty array passes,
        // because only null is rejected above.
        if (string.length > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("string size is too large");
        }
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    public byte[] getString() {
        return string;
    }

    public static final class Builder {
        private final byte[] string;

        private Builder(byte[] string) {
            this.string = string;
        }

        public TlvTypeString build() {
            final TlvTypeString object = new TlvTypeString(this);
            object.validate();
            return object;
        }
    }
}
