/*
 * Packages a version, an encrypted extension payload and an encrypted content encryption key as
 * one composite TLV element. The three children are encoded in that order as the outer element's
 * value, and decoding reads them back in the same order. encode and the byte-array constructor
 * must therefore stay in step. Building through the Builder runs validate, which rejects any null
 * child and delegates to each child's own checks, such as the payload's non-empty rule. Decoding
 * runs no checks, and getters return the children as stored.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoDeregisterSignedExtensionData
 */
public class TlvFidoDeregisterSignedExtensionData implements Tlv {
    // Attributes
    private final TlvVersion tlvVersion;
    /**
     * An opaque byte payload whose own validate rejects null or empty content.
     */
    private final TlvFidoDeregisterEncryptedExtensionData tlvFidoDeregisterEncryptedExtensionData;
    private final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey;

    // TLV Fields
    private final static short sTag = 0x393B;

    // Constructors
    private TlvFidoDeregisterSignedExtensionData(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvFidoDeregisterEncryptedExtensionData = builder.tlvFidoDeregisterEncryptedExtensionData;
        this.tlvEncryptedContentEncryptionKey = builder.tlvEncryptedContentEncryptionKey;
    }

    /**
     * decoder.getTlv is called three times in sequence, and each result goes to the matching
     * child's decoding constructor, so the read order is fixed.
     */
    public TlvFidoDeregisterSignedExtensionData(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        this.tlvVersion = new TlvVersion(decoder.getTlv());
        this.tlvFidoDeregisterEncryptedExtensionData = new TlvFidoDeregisterEncryptedExtensionData(decoder.getTlv());
        this.tlvEncryptedContentEncryptionKey = new TlvEncryptedContentEncryptionKey(decoder.getTlv());
    }

    public static Builder newBuilder(TlvVersion tlvVersion,
                                     TlvFidoDeregisterEncryptedExtensionData tlvFidoDeregisterEncryptedExtensionData,
                                     TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey) {
        return new Builder(tlvVersion, tlvFidoDeregisterEncryptedExtensionData, tlvEncryptedContentEncryptionKey);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        // The order written here, version then payload then key, is the order the decoding
        // constructor expects.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvFidoDeregisterEncryptedExtensionData.encode());
        encoder.putValue(tlvEncryptedContentEncryptionKey.encode());
        return encoder.encode();
    }

    // Getters
    public TlvEncryptedContentEncryptionKey getTlvEncryptedContentEncryptionKey() {
        return tlvEncryptedContentEncryptionKey;
    }

    public TlvFidoDeregisterEncryptedExtensionData getTlvFidoDeregisterEncryptedExtensionData() {
        return tlvFidoDeregisterEncryptedExtensionData;
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    // Object Methods
    @Override
    public String toString() {
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        // Each field is checked for null and then validated in turn. Checking stops at the first
        // failing field with an IllegalArgumentException.
        if (tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        } else tlvVersion.validate();

        // An empty payload passes the null test here but then fails inside
        // TlvFidoDeregisterEncryptedExtensionData.validate with
        // "fidoDeregisterEncryptedExtensionData is invalid".
        if (tlvFidoDeregisterEncryptedExtensionData == null) {
            throw new IllegalArgumentException("tlvFidoDeregisterEncryptedExtensionData is null");
        } else tlvFidoDeregisterEncryptedExtensionData.validate();

        if (tlvEncryptedContentEncryptionKey == null)
            throw new IllegalArgumentException("tlvEncryptedContentEncryptionKey is null");
        else tlvEncryptedContentEncryptionKey.validate();
    }

    // Builder
    public final static class Builder {
        private final TlvVersion tlvVersion;
        private final TlvFidoDeregisterEncryptedExtensionData tlvFidoDeregisterEncryptedExtensionData;
        private final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey;

        /**
         * Arguments are stored without checks, so nulls or invalid children surface only when
         * build calls validate.
         */
        private Builder(TlvVersion tlvVersion,
                        TlvFidoDeregisterEncryptedExtensionData tlvFidoDeregisterEncryptedExtensionData,
                        TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey) {
            this.tlvVersion = tlvVersion;
            this.tlvFidoDeregisterEncryptedExtensionData = tlvFidoDeregisterEncryptedExtensionData;
            this.tlvEncryptedContentEncryptionKey = tlvEncryptedContentEncryptionKey;
        }

        /**
         * Construction and validation happen together, so a caller either gets a fully checked
         * element or an IllegalArgumentException.
         */
        public TlvFidoDeregisterSignedExtensionData build() {
            TlvFidoDeregisterSignedExtensionData object = new TlvFidoDeregisterSignedExtensionData(this);
            object.validate();
            return object;
        }
    }

}
