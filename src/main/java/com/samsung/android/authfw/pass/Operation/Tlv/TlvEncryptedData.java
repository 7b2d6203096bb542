/*
 * Wraps an encrypted data byte array as a single tag-length-value element, made through a
 * validating builder or parsed from received bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvEncryptedData implements Tlv {
    private static final short sTag = 10506;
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

    /**
     * The decoded value becomes the field directly, and no validate call is made on this path.
     */
    public TlvEncryptedData(byte[] data) {
        this.encryptedData = TlvDecoder.newDecoder(sTag, data).getValue();
    }

    public static Builder newBuilder(byte[] encryptedData) {
        return new Builder(encryptedData);
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.encryptedData).encode();
    }

    public byte[] getEncryptedData() {
        return this.encryptedData;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * A null or zero-length array is rejected, and there is no upper limit here; a value too large
     * for the encoder's 9216-byte buffer fails only in encode.
     */
    public void validate() {
        if (this.encryptedData == null || this.encryptedData.length == 0) {
            throw new IllegalArgumentException("encryptedData is invalid");
        }
    }
}
