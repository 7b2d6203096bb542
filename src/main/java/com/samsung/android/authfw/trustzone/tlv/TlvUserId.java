/*
 * Wraps a user identifier as an opaque byte array in one TLV element under a fixed tag. The
 * builder validates before returning, so built objects hold a non-empty array. The parsing
 * constructor reads the value without validating it, and toString hides the content.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUserId implements Tlv {
    private static final short sTag = 10590;

    private final byte[] userId;

    private TlvUserId(Builder builder) {
        this.userId = builder.userId;
    }

    public TlvUserId(byte[] value) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.userId = decoder.getValue();
    }

    public static Builder newBuilder(byte[] userId) {
        return new Builder(userId);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(userId);
        return encoder.encode();
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        // Both null and a zero-length array are rejected.
        if (userId == null || userId.length == 0) {
            throw new IllegalArgumentException("userId is invalid");
        }
    }

    public byte[] getUserId() {
        // Returns the stored array itself, not a copy, so changes to its contents affect this
        // object.
        return userId;
    }

    public static final class Builder {
        private final byte[] userId;

        private Builder(byte[] userId) {
            this.userId = userId;
        }

        public TlvUserId build() {
            final TlvUserId object = new TlvUserId(this);
            object.validate();
            return object;
        }
    }
}
