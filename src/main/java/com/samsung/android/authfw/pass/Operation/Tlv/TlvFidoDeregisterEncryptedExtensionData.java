/*
 * Wraps one opaque byte array as a TLV element with a fixed tag, and encode writes the array
 * unchanged as the element's value. The Builder path validates that the array is non-null and
 * non-empty. The decoding path stores the decoded value without checking it.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoDeregisterEncryptedExtensionData
 */
public class TlvFidoDeregisterEncryptedExtensionData implements Tlv {
    // Attributes
    private final byte[] fidoDeregisterEncryptedExtensionData;

    // TLV Fields
    private final static short sTag = 0x293C;

    // Constructors
    private TlvFidoDeregisterEncryptedExtensionData(Builder builder) {
        this.fidoDeregisterEncryptedExtensionData = builder.fidoDeregisterEncryptedExtensionData;
    }

    public TlvFidoDeregisterEncryptedExtensionData(byte[] tlv) {
        // No validate call happens here, so the non-empty rule applies to decoded instances only
        // if a caller runs validate.
        this.fidoDeregisterEncryptedExtensionData = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static Builder newBuilder(byte[] fidoDeregisterEncryptedExtensionData) {
        return new Builder(fidoDeregisterEncryptedExtensionData);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoDeregisterEncryptedExtensionData)
                .encode();
    }

    // Getters
    public byte[] getFidoDeregisterEncryptedExtensionData() {
        // The internal array is returned directly, so edits to it show up in later encode output.
        return fidoDeregisterEncryptedExtensionData;
    }

    // Object Methods
    @Override
    public String toString() {
        // Returns fixed text in place of the contents, so the payload bytes never appear in logs
        // or debug output.
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        // Null and zero-length arrays are rejected with different messages. Any array of one or
        // more bytes passes.
        if (fidoDeregisterEncryptedExtensionData == null) {
            throw new IllegalArgumentException("fidoDeregisterEncryptedExtensionData is null");
        } else if (fidoDeregisterEncryptedExtensionData.length == 0) {
            throw new IllegalArgumentException("fidoDeregisterEncryptedExtensionData is invalid");
        }
    }

    // Builder
    public final static class Builder {
        private final byte[] fidoDeregisterEncryptedExtensionData;

        private Builder(byte[] fidoDeregisterEncryptedExtensionData) {
            this.fidoDeregisterEncryptedExtensionData = fidoDeregisterEncryptedExtensionData;
        }

        /**
         * The private constructor is reached only through this method, so every built instance has
         * passed the non-empty check.
         */
        public TlvFidoDeregisterEncryptedExtensionData build() {
            TlvFidoDeregisterEncryptedExtensionData object = new TlvFidoDeregisterEncryptedExtensionData(this);
            object.validate();
            return object;
        }
    }

}
