/*
 * Models the sign reply: a status code, followed by a signature only when that code is 0. The
 * parsing constructor, encode and validate all branch on the same status test. A reply with status
 * 0 therefore carries two nested elements, and a reply with any other status carries one. Replies
 * built in code go through Builder, whose build runs validate.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRsaSignResponse implements Tlv {
    // tag
    private static final short sTag = 14121;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because it stays null for a non-zero status; getTlvSignature then returns null.
     */
    private TlvSignature tlvSignature;


    private TlvRsaSignResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;

        if (builder.tlvSignature != null) {
            tlvSignature = builder.tlvSignature;
        }
    }

    public TlvRsaSignResponse(byte[] response) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, response);
        // The status code must be read first, since its value decides whether a second element is
        // read at all.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // the signature is only present on success
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvSignature = new TlvSignature(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());

        // With a non-zero status, a signature set on the builder is kept in the object but not
        // written out.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvSignature.encode());
        }

        return encoder.encode();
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

        // Only a status of 0 requires a signature; for example, status 5 with no signature passes,
        // and status 0 with no signature throws.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();
        }
    }

    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;
        private TlvSignature tlvSignature;


        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Optional; it is needed only when the status code is 0 and is ignored by encode
         * otherwise.
         */
        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;

            return this;
        }

        public TlvRsaSignResponse build() {
            TlvRsaSignResponse object = new TlvRsaSignResponse(this);
            object.validate();
            return object;
        }
    }
}
