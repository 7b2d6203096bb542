/*
 * Wraps an encrypt-passkey response as a TLV element that holds a status code and, only when that
 * code is 0, an encrypted private-key child. Instances come from the Builder, which validates
 * before returning, or from the decoding constructor, which does not validate. encode() writes the
 * children in the same order the byte constructor reads them, so the two must change together.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptPasskeyResponse implements Tlv {
    /**
     * Tag written by encode() and required by the decoder, so both sides must use the same value.
     */
    private static final short sTag = (short) 14132;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the byte constructor sets it only for status 0. For any other status it
     * stays null.
     */
    private TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle;

    public static final class Builder {
        private TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle;
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvEncryptPasskeyResponse build() {
            TlvEncryptPasskeyResponse tlvEncryptPasskeyResponse = new TlvEncryptPasskeyResponse(this);
            // Validation runs here, so a built instance with status 0 always carries a non-empty
            // payload; a nonzero status may come with or without one.
            tlvEncryptPasskeyResponse.validate();
            return tlvEncryptPasskeyResponse;
        }

        public Builder setTlvEncryptedData(TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle) {
            this.tlvEncryptedPasskeyKeyhandle = tlvEncryptedPasskeyKeyhandle;
            return this;
        }
    }

    private TlvEncryptPasskeyResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedPasskeyKeyhandle = builder.tlvEncryptedPasskeyKeyhandle;
    }

    public TlvEncryptPasskeyResponse(byte[] message) {
        TlvDecoder tlv = TlvDecoder.newDecoder(sTag, message);
        // The first child is always the status. Its value decides whether a second child is read.
        this.tlvStatusCode = new TlvStatusCode(tlv.getTlv());
        // For a nonzero status the rest of the message is never read and the payload stays null.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedPasskeyKeyhandle = new TlvEncryptedPrivateKey(tlv.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // The same status-0 condition as decoding, so a nonzero status encodes to the status child
        // alone even if a payload was set.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvEncryptedPasskeyKeyhandle.encode());
        }
        return encoder.encode();
    }

    public TlvEncryptedPrivateKey getTlvEncryptedPasskeyKeyhandle() {
        return this.tlvEncryptedPasskeyKeyhandle;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        // The payload is required, and checked, only for status 0. A payload set alongside another
        // status is ignored.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvEncryptedPasskeyKeyhandle == null) {
                throw new IllegalArgumentException("tlvEncryptedPasskeyKeyhandle is null");
            }
            this.tlvEncryptedPasskeyKeyhandle.validate();
        }
    }
}
