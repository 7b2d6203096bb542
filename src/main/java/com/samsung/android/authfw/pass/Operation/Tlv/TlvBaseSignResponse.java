/*
 * Represents a signing response as one TLV under tag sTag. It always carries a status code and,
 * only when that code is 0, a signature right after it. Callers either build it through newBuilder
 * and setTlvSignature, which validates on build, or parse it from bytes, which does not validate.
 * encode and the byte constructor both branch on the status value, so they write and read the same
 * layout.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvBaseSignResponse implements Tlv {
    private static final short sTag = (short) 14093;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the byte constructor assigns it only for status 0; otherwise it stays
     * null.
     */
    private TlvSignature tlvSignature;

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvSignature tlvSignature;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvBaseSignResponse build() {
            TlvBaseSignResponse instance = new TlvBaseSignResponse(this);
            instance.validate();
            return instance;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }

    private TlvBaseSignResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvSignature = builder.tlvSignature;
    }

    public TlvBaseSignResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The signature is read as the second nested TLV only on success, without a tag check, and
        // any bytes after it are left unread.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvSignature = new TlvSignature(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // A non-zero status writes only the status TLV, so a signature set through the builder is
        // left out of the output.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvSignature.encode());
        }
        return encoder.encode();
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvSignature.validate();
        }
    }
}
