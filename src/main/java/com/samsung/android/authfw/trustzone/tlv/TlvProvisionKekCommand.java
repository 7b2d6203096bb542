/*
 * Models a command TLV that pairs an encrypted-data element with a wrapped-data element under one
 * outer tag. It can be assembled through the validating builder or decoded from bytes, and it is
 * serialized back with encode(). The encrypted data always comes before the wrapped data, both
 * when decoding and when encoding.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvProvisionKekCommand implements Tlv {
    private static final short sTag = 13584;

    private final TlvEncryptedData tlvEncryptedData;
    private final TlvWrappedData tlvWrappedData;

    private TlvProvisionKekCommand(Builder builder) {
        this.tlvEncryptedData = builder.tlvEncryptedData;
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    public static Builder newBuilder(TlvEncryptedData encryptedData, TlvWrappedData wrappedData) {
        return new Builder(encryptedData, wrappedData);
    }

    /**
     * Decodes the payload under sTag and reads two nested elements in fixed order; the decoded
     * instance is not validated here.
     */
    public TlvProvisionKekCommand(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        tlvEncryptedData = new TlvEncryptedData(decoder.getTlv());
        tlvWrappedData = new TlvWrappedData(decoder.getTlv());
    }

    /**
     * The encrypted data element is written first and the wrapped data second, matching the order
     * the byte[] constructor expects.
     */
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvEncryptedData.encode());
        encoder.putValue(tlvWrappedData.encode());
        return encoder.encode();
    }

    public TlvEncryptedData getTlvEncryptedData() {
        return tlvEncryptedData;
    }

    public TlvWrappedData getTlvWrappedData() {
        return tlvWrappedData;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Validates the encrypted data fully before checking the wrapped data, so the first missing or
     * invalid child stops the check.
     */
    @Override
    public void validate() {
        if (tlvEncryptedData == null) {
            throw new IllegalArgumentException("tlvEncryptedData is null");
        }
        tlvEncryptedData.validate();
        if (tlvWrappedData == null) {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
        tlvWrappedData.validate();
    }

    public static final class Builder {
        private final TlvEncryptedData tlvEncryptedData;
        private final TlvWrappedData tlvWrappedData;

        private Builder(TlvEncryptedData tlvEncryptedData, TlvWrappedData tlvWrappedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            this.tlvWrappedData = tlvWrappedData;
        }

        /**
         * Runs validate before handing out the command, so a builder given a null child throws
         * instead of returning an object whose encode would fail.
         */
        public TlvProvisionKekCommand build() {
            TlvProvisionKekCommand command = new TlvProvisionKekCommand(this);
            command.validate();
            return command;
        }
    }
}
