/*
 * Models a signed-extension record under tag 0x3934 that nests three TLVs in fixed order: a
 * version, encrypted extension data and an encrypted content-encryption key. There are two ways to
 * get an instance. newBuilder followed by build checks all three children before returning the
 * object. The byte[] constructor decodes the children from a prefixed value and does not call
 * validate. encode writes the children in the same order the decoding constructor reads them, so
 * the two must change together.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoSignSignedExtensionData implements Tlv {

    private static final short sTag = 0x3934;

    private final TlvVersion tlvVersion;
    private final TlvFidoSignEncryptedExtensionData tlvFidoSignEncryptedExtensionData;
    private final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey;

    /**
     * Called only from Builder.build. It copies the three references unchecked and relies on the
     * validate call that build makes right after.
     */
    private TlvFidoSignSignedExtensionData(Builder builder) {
        tlvVersion = builder.tlvVersion;
        tlvFidoSignEncryptedExtensionData = builder.tlvFidoSignEncryptedExtensionData;
        tlvEncryptedContentEncryptionKey = builder.tlvEncryptedContentEncryptionKey;
    }

    public TlvFidoSignSignedExtensionData(byte[] prefixedValue) {
        // Each getTlv call feeds one child constructor in version, data, key order, which must
        // match encode. Each child passes its own tag to its decoder, so its bytes are read
        // against that tag.
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        tlvVersion = new TlvVersion(tlv.getTlv());
        tlvFidoSignEncryptedExtensionData = new TlvFidoSignEncryptedExtensionData(tlv.getTlv());
        tlvEncryptedContentEncryptionKey = new TlvEncryptedContentEncryptionKey(tlv.getTlv());
    }

    public static Builder newBuilder(TlvVersion tlvVersion,
            TlvFidoSignEncryptedExtensionData tlvFidoSignEncryptedExtensionData,
            TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey) {
        return new Builder(
                tlvVersion,
                tlvFidoSignEncryptedExtensionData,
                tlvEncryptedContentEncryptionKey);
    }

    @Override
    public byte[] encode() {
        // Each child encodes itself in full, with its own tag, and those bytes become the payload
        // of the outer 0x3934 element.
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putValue(tlvVersion.encode());
        tlv.putValue(tlvFidoSignEncryptedExtensionData.encode());
        tlv.putValue(tlvEncryptedContentEncryptionKey.encode());
        return tlv.encode();
    }

    public TlvEncryptedContentEncryptionKey getTlvEncryptedContentEncryptionKey() {
        return tlvEncryptedContentEncryptionKey;
    }

    public TlvFidoSignEncryptedExtensionData getTlvFidoSignEncryptedExtensionData() {
        return tlvFidoSignEncryptedExtensionData;
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    @Override
    public String toString() {
        // Returns a fixed string, so no field content can reach logs or string concatenation.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure. A null version is reported even
        // when later fields are also bad, and each non-null child then runs its own checks.
        if (tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        }
        tlvVersion.validate();

        if (tlvFidoSignEncryptedExtensionData == null) {
            throw new IllegalArgumentException("tlvFidoSignEncryptedExtensionData is null");
        }
        tlvFidoSignEncryptedExtensionData.validate();

        if (tlvEncryptedContentEncryptionKey == null) {
            throw new IllegalArgumentException("tlvEncryptedContentEncryptionKey is null");
        }
        tlvEncryptedContentEncryptionKey.validate();
    }

    public static final class Builder {

        private final TlvVersion tlvVersion;
        private final TlvFidoSignEncryptedExtensionData tlvFidoSignEncryptedExtensionData;
        private final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey;

        private Builder(TlvVersion tlvVersion,
                TlvFidoSignEncryptedExtensionData tlvFidoSignEncryptedExtensionData,
                TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey) {
            this.tlvVersion = tlvVersion;
            this.tlvFidoSignEncryptedExtensionData = tlvFidoSignEncryptedExtensionData;
            this.tlvEncryptedContentEncryptionKey = tlvEncryptedContentEncryptionKey;
        }

        /**
         * Validation happens here, so an incomplete or invalid set of children throws
         * IllegalArgumentException instead of yielding an object.
         */
        public TlvFidoSignSignedExtensionData build() {
            final TlvFidoSignSignedExtensionData tlv = new TlvFidoSignSignedExtensionData(this);
            tlv.validate();
            return tlv;
        }
    }
}
