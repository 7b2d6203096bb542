/*
 * Holds the reply to a change-provision command under tag 0x3702: a status code, followed by a
 * server key handle only when that status is zero. Decoding, encoding and validate() all branch on
 * the status the same way, so a nonzero status gives an encoding with just the status TLV and
 * leaves the key handle null. Builder.build() validates, but the byte-array constructor does not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvChangeProvisionResponse implements Tlv {
    private static final short sTag = 0x3702;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because it is assigned only when the status is zero; otherwise it stays null.
     */
    private TlvServerKeyHandle tlvServerKeyHandle;

    private TlvChangeProvisionResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvServerKeyHandle = builder.tlvServerKeyHandle;
    }

    public TlvChangeProvisionResponse(byte[] encoding) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoding);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The key handle is read only for a zero status; for any other status, nothing after the
        // status TLV is parsed.
        if (tlvStatusCode.getStatusCode() == 0x00) {
            tlvServerKeyHandle = new TlvServerKeyHandle(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0x00) {
            encoder.putValue(tlvServerKeyHandle.encode());
        }
        return encoder.encode();
    }

    public TlvServerKeyHandle getTlvServerKeyHandle() {
        return tlvServerKeyHandle;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // The key handle is required only for a zero status; for other statuses, a handle set on
        // the builder is kept but never checked or encoded.
        if (tlvStatusCode.getStatusCode() == 0x00) {
            if (tlvServerKeyHandle == null) {
                throw new IllegalArgumentException("tlvServerKeyHandle is null");
            }
            tlvServerKeyHandle.validate();
        }
    }

    static public final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvServerKeyHandle tlvServerKeyHandle;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvChangeProvisionResponse build() {
            TlvChangeProvisionResponse tlvChangeProvisionResponse = new TlvChangeProvisionResponse(this);
            tlvChangeProvisionResponse.validate();
            return tlvChangeProvisionResponse;
        }

        /**
         * Optional, but it must be set before build() when the status code is zero, or validate()
         * throws.
         */
        public Builder setTlvServerKeyHandle(TlvServerKeyHandle tlvServerKeyHandle) {
            this.tlvServerKeyHandle = tlvServerKeyHandle;
            return this;
        }
    }
}
