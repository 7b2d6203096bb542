/*
 * Models the reply to a recover-credential command as a TLV container under tag 0x3733 whose
 * status code decides its shape. A status of 0 means a wrapped key follows, and any other status
 * means the status code is the only child. The decoding constructor, encode and validate all
 * branch on this same check, so they agree on when the wrapped key is present.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvKmxRecoverCredentialResponse implements Tlv {
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor sets it only on status 0; for any other status it
     * stays null.
     */
    private TlvWrappedKey tlvWrappedPkek;

    private TlvKmxRecoverCredentialResponse(Builder builder) {
        // List Data
        tlvStatusCode = builder.tlvStatusCode;
        tlvWrappedPkek = builder.tlvWrappedPkek;
    }

    public TlvKmxRecoverCredentialResponse(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The wrapped key is read only after a zero status; for a non-zero status any remaining
        // bytes are left unparsed.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvWrappedPkek = new TlvWrappedKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(
            TlvStatusCode tlvStatusCode
    ) {
        return new Builder(
                tlvStatusCode
        );
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // For a non-zero status, a wrapped key set through the builder is left out of the output.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvWrappedPkek.encode());
        }
        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedPkek() {
        return tlvWrappedPkek;
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvWrappedPkek == null) {
                throw new IllegalArgumentException("tlvWrappedPkek is null");
            }
            tlvWrappedPkek.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedKey tlvWrappedPkek;

        public Builder(
                TlvStatusCode tlvStatusCode
        ) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvKmxRecoverCredentialResponse build() {
            TlvKmxRecoverCredentialResponse object = new TlvKmxRecoverCredentialResponse(this);
            object.validate();
            return object;
        }

        public Builder setTlvWrappedPkek(TlvWrappedKey val) {
            tlvWrappedPkek = val;
            return this;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = 0x3733;
}
