/*
 * Nests three required children under one tag: a TlvVersion, a
 * TlvFidoRegisterEncryptedExtensionData carrying opaque bytes, and a
 * TlvEncryptedContentEncryptionKey. It converts them to and from bytes. encode and the byte
 * constructor handle the children in the same order. Builder.build checks each child for null and
 * then calls that child's own validate, so the middle child's array must also be non-empty.
 * Decoding from bytes performs none of these checks.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoRegisterSignedExtensionData implements Tlv {

    /**
     * Outer tag shared by encode and the decoding constructor so written bytes can be decoded
     * back.
     */
    private static final short sTag = (short) 0x3932;

    private final TlvVersion tlvVersion;
    private final TlvFidoRegisterEncryptedExtensionData tlvFidoRegisterEncryptedExtensionData;
    private final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey;

    private TlvFidoRegisterSignedExtensionData(final Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvFidoRegisterEncryptedExtensionData = builder.tlvFidoRegisterEncryptedExtensionData;
        this.tlvEncryptedContentEncryptionKey = builder.tlvEncryptedContentEncryptionKey;
    }

    /**
     * The three getTlv results are passed to the child constructors in the order version,
     * encrypted extension data, encrypted key. Swapping two of these lines would hand a child
     * bytes meant for another type.
     */
    public TlvFidoRegisterSignedExtensionData(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);
        this.tlvVersion = new TlvVersion(tlvDecoder.getTlv());
        this.tlvFidoRegisterEncryptedExtensionData = new TlvFidoRegisterEncryptedExtensionData(tlvDecoder.getTlv());
        this.tlvEncryptedContentEncryptionKey = new TlvEncryptedContentEncryptionKey(tlvDecoder.getTlv());
    }

    public static Builder newBuilder(final TlvVersion tlvVersion,
            final TlvFidoRegisterEncryptedExtensionData tlvFidoRegisterEncryptedExtensionData,
            final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey) {
        return new Builder(tlvVersion, tlvFidoRegisterEncryptedExtensionData, tlvEncryptedContentEncryptionKey);
    }

    @Override
    public byte[] encode() {
        // Every child is encoded into its own tagged element before it is appended. The value of
        // this element is therefore three complete child elements back to back.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvFidoRegisterEncryptedExtensionData.encode());
        encoder.putValue(tlvEncryptedContentEncryptionKey.encode());

        return encoder.encode();
    }

    public TlvEncryptedContentEncryptionKey getTlvEncryptedContentEncryptionKey() {
        return tlvEncryptedContentEncryptionKey;
    }

    public TlvFidoRegisterEncryptedExtensionData getTlvFidoRegisterEncryptedExtensionData() {
        return tlvFidoRegisterEncryptedExtensionData;
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        } else {
            tlvVersion.validate();
        }

        if (tlvFidoRegisterEncryptedExtensionData == null) {
            throw new IllegalArgumentException("tlvFidoRegisterEncryptedExtensionData is null");
        } else {
            tlvFidoRegisterEncryptedExtensionData.validate();
        }

        if (tlvEncryptedContentEncryptionKey == null) {
            throw new IllegalArgumentException("tlvEncryptedContentEncryptionKey is null");
        } else {
            tlvEncryptedContentEncryptionKey.validate();
        }
    }

    public static final class Builder {

        private final TlvVersion tlvVersion;
        private final TlvFidoRegisterEncryptedExtensionData tlvFidoRegisterEncryptedExtensionData;
        private final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey;

        /**
         * All three children are required constructor arguments, and there are no setters. Null
         * arguments are accepted here and rejected when build calls validate.
         */
        private Builder(final TlvVersion tlvVersion,
                final TlvFidoRegisterEncryptedExtensionData tlvFidoRegisterEncryptedExtensionData,
                final TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey) {
            this.tlvVersion = tlvVersion;
            this.tlvFidoRegisterEncryptedExtensionData = tlvFidoRegisterEncryptedExtensionData;
            this.tlvEncryptedContentEncryptionKey = tlvEncryptedContentEncryptionKey;
        }

        /**
         * Build object.
         *
         * @return TlvFidoRegisterSignedExtensionData
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoRegisterSignedExtensionData build() {
            TlvFidoRegisterSignedExtensionData o = new TlvFidoRegisterSignedExtensionData(this);
            o.validate();
            return o;
        }
    }
}
