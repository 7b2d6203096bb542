/*
 * Carries one 16-bit user verification method code in a TLV element under a fixed tag. The code is
 * written with putUint16 and read back with getUint16. validate accepts only values for which
 * UserVerifyMethod.contains returns true. build runs validate, but the parsing constructor does
 * not, so decoded codes stay unchecked until validate is called.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUserVerifyMethod implements Tlv {
    private static final short sTag = 10517;

    /**
     * Boxed so validate can tell an absent value from a present one. Built objects never hold
     * null, because the builder boxes a primitive.
     */
    private final Short userVerifyMethod;

    private TlvUserVerifyMethod(Builder builder) {
        this.userVerifyMethod = builder.userVerifyMethod;
    }

    public TlvUserVerifyMethod(byte[] value) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.userVerifyMethod = decoder.getUint16();
    }

    public static Builder newBuilder(short userVerifyMethod) {
        return new Builder(userVerifyMethod);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint16(userVerifyMethod);
        return encoder.encode();
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        if (userVerifyMethod == null) {
            throw new IllegalArgumentException("userVerifyMethod is null");
        }
        // A non-null code outside the accepted set throws here, so build rejects it too.
        if (!UserVerifyMethod.contains(userVerifyMethod)) {
            throw new IllegalArgumentException("userVerifyMethod is invalid");
        }
    }

    public short getUserVerifyMethod() {
        // Unboxes the field, which throws NullPointerException if the field is null.
        return userVerifyMethod;
    }

    public static final class Builder {
        private final Short userVerifyMethod;

        private Builder(short userVerifyMethod) {
            this.userVerifyMethod = userVerifyMethod;
        }

        public TlvUserVerifyMethod build() {
            final TlvUserVerifyMethod object = new TlvUserVerifyMethod(this);
            object.validate();
            return object;
        }
    }
}
