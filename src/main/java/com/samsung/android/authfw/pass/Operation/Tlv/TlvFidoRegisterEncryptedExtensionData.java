/*
 * Packs one opaque byte array into a tagged TLV element and unpacks it again. Building through
 * Builder runs validate, so a built object never holds a null or empty array. Decoding from bytes
 * skips that check. TlvFidoRegisterSignedExtensionData in this package nests this element as its
 * second child and calls its validate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoRegisterEncryptedExtensionData implements Tlv {

    private static final short sTag = (short) 0x2933;

    private final byte[] fidoRegisterEncryptedExtensionData;

    private TlvFidoRegisterEncryptedExtensionData(final Builder builder) {
        this.fidoRegisterEncryptedExtensionData = builder.fidoRegisterEncryptedExtensionData;
    }

    public TlvFidoRegisterEncryptedExtensionData(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);
        // The decoded value is kept without validation, so an empty value survives until validate
        // is called, for example through the validate of TlvFidoRegisterSignedExtensionData.
        this.fidoRegisterEncryptedExtensionData = tlvDecoder.getValue();
    }

    public static Builder newBuilder(final byte[] fidoRegisterEncryptedExtensionData) {
        return new Builder(fidoRegisterEncryptedExtensionData);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoRegisterEncryptedExtensionData)
                .encode();
    }

    /**
     * Hands out the stored array itself rather than a copy, so caller changes alter what encode
     * writes.
     */
    public byte[] getFidoRegisterEncryptedExtensionData() {
        return fidoRegisterEncryptedExtensionData;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoRegisterEncryptedExtensionData == null) {
            throw new IllegalArgumentException("fidoRegisterEncryptedExtensionData is null");
        } else {
            if (fidoRegisterEncryptedExtensionData.length == 0) {
                throw new IllegalArgumentException("fidoRegisterEncryptedExtensionData is invalid");
            }
        }
    }

    public static final class Builder {

        private final byte[] fidoRegisterEncryptedExtensionData;

        private Builder(final byte[] fidoRegisterEncryptedExtensionData) {
            this.fidoRegisterEncryptedExtensionData = fidoRegisterEncryptedExtensionData;
        }

        /**
         * Build object.
         *
         * @return TlvFidoRegisterEncryptedExtensionData
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoRegisterEncryptedExtensionData build() {
            TlvFidoRegisterEncryptedExtensionData o = new TlvFidoRegisterEncryptedExtensionData(this);
            o.validate();
            return o;
        }
    }
}
