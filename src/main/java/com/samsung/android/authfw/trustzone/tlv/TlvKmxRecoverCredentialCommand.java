/*
 * Models a recover-credential command as a TLV container under tag 0x3533 holding four required
 * child elements and one optional certificate. Callers can build it with newBuilder, passing the
 * four required children, optionally add the certificate with setTlvSakCert, then call build,
 * which validates before returning. Alternatively they parse received bytes with the byte-array
 * constructor, which reads the children back in the same order. encode writes the children in that
 * fixed order and appends the certificate last only when it is present, so encoding and decoding
 * stay symmetric.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvKmxRecoverCredentialCommand implements Tlv {
    /**
     * Required children: the builder path rejects a null one through validate, but the byte-array
     * constructor never calls validate.
     */
    private final TlvEncryptedKey tlvEncryptedPkek;
    private final TlvSignature tlvEncryptedPkekSignature;
    private final TlvCertificate tlvHsmVerificationCert;
    private final TlvWrappedData tlvWrappedData;
    /**
     * Not final because the decoding constructor assigns it only when the trailing element is
     * present, and a final field must be assigned on every path; it stays null when absent.
     */
    private TlvCertificate tlvSakCert;

    /**
     * Copies references from the builder without checks; build calls validate right afterwards.
     */
    private TlvKmxRecoverCredentialCommand(Builder builder) {
        // List Data
        tlvEncryptedPkek = builder.tlvEncryptedPkek;
        tlvEncryptedPkekSignature = builder.tlvEncryptedPkekSignature;
        tlvHsmVerificationCert = builder.tlvHsmVerificationCert;
        tlvWrappedData = builder.tlvWrappedData;
        tlvSakCert = builder.tlvSakCert;
    }

    public TlvKmxRecoverCredentialCommand(byte[] tlv) {
        // Children are pulled one at a time in sequence, so this order must match encode exactly;
        // reordering either side makes each getTlv hand an element to the wrong parser.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        tlvEncryptedPkek = new TlvEncryptedKey(decoder.getTlv());
        tlvEncryptedPkekSignature = new TlvSignature(decoder.getTlv());
        tlvHsmVerificationCert = new TlvCertificate(decoder.getTlv());
        tlvWrappedData = new TlvWrappedData(decoder.getTlv());
        // Optional trailing certificate
        if (decoder.isTag((short) 0x290D)) {
            tlvSakCert = new TlvCertificate(decoder.getTlv());
        }
    }

    public static Builder newBuilder(
            TlvEncryptedKey tlvEncryptedPkek,
            TlvSignature tlvEncryptedPkekSignature,
            TlvCertificate tlvHsmVerificationCert,
            TlvWrappedData tlvWrappedData
    ) {
        return new Builder(
                tlvEncryptedPkek,
                tlvEncryptedPkekSignature,
                tlvHsmVerificationCert,
                tlvWrappedData
        );
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvEncryptedPkek.encode());
        encoder.putValue(tlvEncryptedPkekSignature.encode());
        encoder.putValue(tlvHsmVerificationCert.encode());
        encoder.putValue(tlvWrappedData.encode());
        // Skipping a null certificate makes the output identical to that of a command built
        // without one, which the tag check in the decoder then reads back.
        if (tlvSakCert != null) {
            encoder.putValue(tlvSakCert.encode());
        }
        return encoder.encode();
    }

    public TlvEncryptedKey getTlvEncryptedPkek() {
        return tlvEncryptedPkek;
    }

    public TlvSignature getTlvEncryptedPkekSignature() {
        return tlvEncryptedPkekSignature;
    }

    public TlvCertificate getTlvHsmVerificationCert() {
        return tlvHsmVerificationCert;
    }

    public TlvCertificate getTlvSakCert() {
        return tlvSakCert;
    }

    public TlvWrappedData getTlvWrappedData() {
        return tlvWrappedData;
    }

    @Override
    public void validate() {
        // Each required child is checked for null before its own validate runs, so the first
        // missing child raises the exception; the optional certificate is validated only when set.
        if (tlvEncryptedPkek == null) {
            throw new IllegalArgumentException("tlvEncryptedPkek is null");
        }
        tlvEncryptedPkek.validate();

        if (tlvEncryptedPkekSignature == null) {
            throw new IllegalArgumentException("tlvEncryptedPkekSignature is null");
        }
        tlvEncryptedPkekSignature.validate();

        if (tlvHsmVerificationCert == null) {
            throw new IllegalArgumentException("tlvHsmVerificationCert is null");
        }
        tlvHsmVerificationCert.validate();

        if (tlvWrappedData == null) {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
        tlvWrappedData.validate();

        if (tlvSakCert != null) {
            tlvSakCert.validate();
        }
    }

    public static final class Builder {
        private final TlvEncryptedKey tlvEncryptedPkek;
        private final TlvSignature tlvEncryptedPkekSignature;
        private final TlvCertificate tlvHsmVerificationCert;
        private final TlvWrappedData tlvWrappedData;
        private TlvCertificate tlvSakCert;

        private Builder(
                TlvEncryptedKey tlvEncryptedPkek,
                TlvSignature tlvEncryptedPkekSignature,
                TlvCertificate tlvHsmVerificationCert,
                TlvWrappedData tlvWrappedData
        ) {
            this.tlvEncryptedPkek = tlvEncryptedPkek;
            this.tlvEncryptedPkekSignature = tlvEncryptedPkekSignature;
            this.tlvHsmVerificationCert = tlvHsmVerificationCert;
            this.tlvWrappedData = tlvWrappedData;
        }

        public TlvKmxRecoverCredentialCommand build() {
            TlvKmxRecoverCredentialCommand object = new TlvKmxRecoverCredentialCommand(this);
            object.validate();
            return object;
        }

        public Builder setTlvSakCert(TlvCertificate val) {
            tlvSakCert = val;
            return this;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = 0x3533;
}
