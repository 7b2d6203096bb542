/*
 * Wraps an opaque byte array as a single TLV value under one tag. The builder path rejects null or
 * empty arrays through validate(), while decoding from bytes stores whatever value the decoder
 * yields.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRandomNumber implements Tlv {
    private static final short sTag = 10575;

    private final byte[] randomNumber;

    private TlvRandomNumber(Builder builder) {
        this.randomNumber = builder.randomNumber;
    }

    public static Builder newBuilder(byte[] randomNumber) {
        return new Builder(randomNumber);
    }

    public TlvRandomNumber(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        // Assigned from the decoder without validation, so an empty value is accepted here even
        // though build() would reject it.
        this.randomNumber = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(randomNumber)
                .encode();
    }

    public byte[] getRandomNumber() {
        return randomNumber;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * A zero-length array counts as invalid, just like null.
     */
    @Override
    public void validate() {
        if (randomNumber == null) {
            throw new IllegalArgumentException("randomNumber is null");
        }
        if (randomNumber.length == 0) {
            throw new IllegalArgumentException("randomNumber is invalid");
        }
    }

    public static final class Builder {
        private final byte[] randomNumber;

        /**
         * The array is held by reference, so the same array is later returned by the getter and
         * written by encode.
         */
        private Builder(byte[] randomNumber) {
            this.randomNumber = randomNumber;
        }

        public TlvRandomNumber build() {
            TlvRandomNumber number = new TlvRandomNumber(this);
            number.validate();
            return number;
        }
    }
}
