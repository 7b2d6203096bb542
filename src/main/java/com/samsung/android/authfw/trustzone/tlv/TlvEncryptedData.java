/*
 * Holds one opaque byte array as a single TLV element under its own tag, with no nested children.
 * The Builder stores the caller's array and rejects it in build() when it is null or empty. The
 * byte constructor takes the element's value from the decoder without validating it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptedData implements Tlv {
    private static final short sTag = (short) 10506;
    private final byte[] encryptedData;

    public static final class Builder {
        private final byte[] encryptedData;

        private Builder(byte[] encryptedData) {
            this.encryptedData = encryptedData;
        }

        public TlvEncryptedData build() {
            TlvEncryptedData tlvEncryptedData = new TlvEncryptedData(this);
            tlvEncryptedData.validate();
            return tlvEncryptedData;
        }
    }

    private TlvEncryptedData(Builder builder) {
        this.encryptedData = builder.encryptedData;
    }

    public TlvEncryptedData(byte[] message) {
        // No validate() call here, so decoded data that is empty is not rejected until validate()
        // is called.
        this.encryptedData = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public static Builder newBuilder(byte[] encryptedData) {
        return new Builder(encryptedData);
    }

    @Override
    public byte[] encode() {
        // The stored array is written as the whole value of one element tagged sTag.
        return TlvEncoder.newEncoder(sTag).putValue(this.encryptedData).encode();
    }

    public byte[] getEncryptedData() {
        return this.encryptedData;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and zero-length arrays are both rejected with the same message.
        if (this.encryptedData == null || this.encryptedData.length == 0) {
            throw new IllegalArgumentException("encryptedData is invalid");
        }
    }
}
