/*
 * Wraps one opaque byte array as a tagged TLV element and converts it to and from bytes.
 * Builder.build runs validate, which rejects a null or zero-length array. The byte constructor
 * keeps whatever value was decoded without checking it. The shape matches
 * TlvFidoRegisterEncryptedExtensionData, and only the tag separates the two in encoded form.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoSignEncryptedExtensionData implements Tlv {

    private static final short sTag = (short) 0x2935;

    private final byte[] fidoSignEncryptedExtensionData;

    private TlvFidoSignEncryptedExtensionData(final Builder builder) {
        this.fidoSignEncryptedExtensionData = builder.fidoSignEncryptedExtensionData;
    }

    public TlvFidoSignEncryptedExtensionData(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);
        // The whole decoded value is stored unchecked. Call validate to reject an empty one.
        this.fidoSignEncryptedExtensionData = tlvDecoder.getValue();
    }

    public static Builder newBuilder(final byte[] fidoSignEncryptedExtensionData) {
        return new Builder(fidoSignEncryptedExtensionData);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoSignEncryptedExtensionData)
                .encode();
    }

    /**
     * Returns the stored array itself, so modifying it changes what encode later writes.
     */
    public byte[] getFidoSignEncryptedExtensionData() {
        return fidoSignEncryptedExtensionData;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoSignEncryptedExtensionData == null) {
            throw new IllegalArgumentException("fidoSignEncryptedExtensionData is null");
        } else {
            if (fidoSignEncryptedExtensionData.length == 0) {
                throw new IllegalArgumentException("fidoSignEncryptedExtensionData is invalid");
            }
        }
    }

    public static final class Builder {

        private final byte[] fidoSignEncryptedExtensionData;

        private Builder(final byte[] fidoSignEncryptedExtensionData) {
            // Keeps the caller's array directly, with no copy.
            this.fidoSignEncryptedExtensionData = fidoSignEncryptedExtensionData;
        }

        /**
         * Build object.
         *
         * @return TlvFidoSignEncryptedExtensionData
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoSignEncryptedExtensionData build() {
            TlvFidoSignEncryptedExtensionData o = new TlvFidoSignEncryptedExtensionData(this);
            o.validate();
            return o;
        }
    }
}
