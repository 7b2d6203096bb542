/*
 * Composes a command element from encrypted data followed by wrapped data, each nested inside this
 * element's tag. encode writes the encrypted data first, the decoding constructor reads it first,
 * and validate checks the children in that same order. Only the Builder path validates; an
 * instance parsed from bytes is checked only if validate is called on it.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvProvisionKekCommand implements Tlv {
    private static final short sTag = 0x3510;
    private final TlvEncryptedData tlvEncryptedData;
    private final TlvWrappedData tlvWrappedData;

    private TlvProvisionKekCommand(Builder builder) {
        this.tlvEncryptedData = builder.tlvEncryptedData;
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    public TlvProvisionKekCommand(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.tlvEncryptedData = new TlvEncryptedData(tlvDecoder.getTlv());
        this.tlvWrappedData = new TlvWrappedData(tlvDecoder.getTlv());
    }

    public static Builder newBuilder(TlvEncryptedData tlvEncryptedData, TlvWrappedData tlvWrappedData) {
        return new Builder(tlvEncryptedData, tlvWrappedData);
    }

    /**
     * Each child's complete encoding is added in turn to this element's value. encode assumes both
     * children are non-null, which build has already checked.
     */
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.tlvEncryptedData.encode());
        tlvEncoder.putValue(this.tlvWrappedData.encode());

        return tlvEncoder.encode();
    }

    public TlvEncryptedData getTlvEncryptedData() {
        return this.tlvEncryptedData;
    }

    public TlvWrappedData getTlvWrappedData() {
        return this.tlvWrappedData;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Throws IllegalArgumentException naming the first missing child; each child's own check may
     * throw with its own message.
     */
    public void validate() {
        if (this.tlvEncryptedData == null) {
            throw new IllegalArgumentException("tlvEncryptedData is null");
        }
        this.tlvEncryptedData.validate();

        if (this.tlvWrappedData == null) {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
        this.tlvWrappedData.validate();
    }

    public static final class Builder {
        private final TlvEncryptedData tlvEncryptedData;
        private final TlvWrappedData tlvWrappedData;

        private Builder(TlvEncryptedData tlvEncryptedData, TlvWrappedData tlvWrappedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            this.tlvWrappedData = tlvWrappedData;
        }

        public TlvProvisionKekCommand build() {
            TlvProvisionKekCommand tlvProvisionKekCommand = new TlvProvisionKekCommand(this);
            tlvProvisionKekCommand.validate();
            return tlvProvisionKekCommand;
        }
    }
}
