/*
 * Models a command message as a tag-length-value structure: five required elements followed by up
 * to three optional ones, all wrapped under the command's own tag. Instances come either from the
 * Builder, whose build() runs validate() before returning, or from a byte array decoded element by
 * element. encode() writes the elements in the same order the decoding constructor reads them, so
 * an encoded command decodes back to the same fields. toString never renders any field.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvKmxGenerateCredentialCommand implements Tlv {
    /**
     * Outer tag passed to both TlvEncoder.newEncoder and TlvDecoder.newDecoder; the two must match
     * for an encoded command to decode.
     */
    private static final short sTag = (short) 0x3531;

    private final TlvGuid tlvSaGuid;
    private final TlvByteArray tlvServiceName;
    private final TlvCertificate tlvHsmEncCredCert;
    private final TlvChallenge tlvChallenge;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    /**
     * The three optional elements below stay null when absent; encode() skips them and validate()
     * checks them only when set.
     */
    private TlvCertificate tlvSakCert;
    private TlvSignature tlvSignature;
    private TlvPublicKey tlvEncodedPublicKey;

    private TlvKmxGenerateCredentialCommand(Builder builder) {
        tlvSaGuid = builder.tlvSaGuid;
        tlvServiceName = builder.tlvServiceName;
        tlvHsmEncCredCert = builder.tlvHsmEncCredCert;
        tlvChallenge = builder.tlvChallenge;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;

        tlvSakCert = builder.tlvSakCert;
        tlvSignature = builder.tlvSignature;
        tlvEncodedPublicKey = builder.tlvEncodedPublicKey;
    }

    /**
     * Reads the five required elements in a fixed order, each from the next element of the
     * decoder; unlike build(), this constructor does not call validate().
     */
    public TlvKmxGenerateCredentialCommand(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        tlvSaGuid = new TlvGuid(decoder.getTlv());
        tlvServiceName = new TlvByteArray(decoder.getTlv());
        tlvHsmEncCredCert = new TlvCertificate(decoder.getTlv());
        tlvChallenge = new TlvChallenge(decoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        // Each optional element is read only if the next element carries the expected tag, so they
        // are recognised only in this order: if the element tagged 10510 comes before the one
        // tagged 10509, the 10509 check fails first and that element is never read. When a tag
        // does not match, the field stays null.
        if (decoder.isTag((short) 10509)) {
            tlvSakCert = new TlvCertificate(decoder.getTlv());
        }
        if (decoder.isTag((short) 10510)) {
            tlvSignature = new TlvSignature(decoder.getTlv());
        }
        if (decoder.isTag((short) 10519)) {
            tlvEncodedPublicKey = new TlvPublicKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvGuid tlvSaGuid, TlvByteArray tlvServiceName,
                                     TlvCertificate tlvHsmEncCredCert, TlvChallenge tlvChallenge,
                                     TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(tlvSaGuid, tlvServiceName, tlvHsmEncCredCert, tlvChallenge, tlvDrkKeyHandle);
    }

    @Override
    public byte[] encode() {
        // Required elements are appended first, in the same order the decoding constructor reads
        // them; the optional ones follow, each only when non-null, matching the tag checks on
        // decode.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvSaGuid.encode());
        encoder.putValue(tlvServiceName.encode());
        encoder.putValue(tlvHsmEncCredCert.encode());
        encoder.putValue(tlvChallenge.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());

        if (tlvSakCert != null) {
            encoder.putValue(tlvSakCert.encode());
        }
        if (tlvSignature != null) {
            encoder.putValue(tlvSignature.encode());
        }
        if (tlvEncodedPublicKey != null) {
            encoder.putValue(tlvEncodedPublicKey.encode());
        }

        return encoder.encode();
    }

    public TlvChallenge getTlvChallenge() {
        return tlvChallenge;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvPublicKey getTlvEncodedPublicKey() {
        return tlvEncodedPublicKey;
    }

    public TlvCertificate getTlvHsmEncCredCert() {
        return tlvHsmEncCredCert;
    }

    public TlvGuid getTlvSaGuid() {
        return tlvSaGuid;
    }

    public TlvCertificate getTlvSakCert() {
        return tlvSakCert;
    }

    public TlvByteArray getTlvServiceName() {
        return tlvServiceName;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    /**
     * Returns a fixed string in place of any field contents.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Each required element must be non-null and pass its own validate(); the first failure
        // throws IllegalArgumentException naming that field, so later fields are not checked.
        if (tlvSaGuid == null) {
            throw new IllegalArgumentException("tlvSaGuid is null");
        }
        tlvSaGuid.validate();
        if (tlvServiceName == null) {
            throw new IllegalArgumentException("tlvServiceName is null");
        }
        tlvServiceName.validate();
        if (tlvHsmEncCredCert == null) {
            throw new IllegalArgumentException("tlvHsmEncCredCert is null");
        }
        tlvHsmEncCredCert.validate();
        if (tlvChallenge == null) {
            throw new IllegalArgumentException("tlvChallenge is null");
        }
        tlvChallenge.validate();
        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();

        // Optional elements are validated only when present; a null one is accepted.
        if (tlvSakCert != null) {
            tlvSakCert.validate();
        }
        if (tlvSignature != null) {
            tlvSignature.validate();
        }
        if (tlvEncodedPublicKey != null) {
            tlvEncodedPublicKey.validate();
        }
    }

    /**
     * Collects the five required elements through newBuilder and the optional ones through setters
     * that return the builder for chaining; nothing is checked until build().
     */
    public static final class Builder {
        private final TlvGuid tlvSaGuid;
        private final TlvByteArray tlvServiceName;
        private final TlvCertificate tlvHsmEncCredCert;
        private final TlvChallenge tlvChallenge;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        private TlvCertificate tlvSakCert;
        private TlvSignature tlvSignature;
        private TlvPublicKey tlvEncodedPublicKey;

        private Builder(TlvGuid tlvSaGuid, TlvByteArray tlvServiceName,
                        TlvCertificate tlvHsmEncCredCert, TlvChallenge tlvChallenge,
                        TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvSaGuid = tlvSaGuid;
            this.tlvServiceName = tlvServiceName;
            this.tlvHsmEncCredCert = tlvHsmEncCredCert;
            this.tlvChallenge = tlvChallenge;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        /**
         * Creates the command from the builder's current fields and validates it, so a null
         * required element makes build() throw IllegalArgumentException instead of returning.
         */
        public TlvKmxGenerateCredentialCommand build() {
            TlvKmxGenerateCredentialCommand command = new TlvKmxGenerateCredentialCommand(this);
            command.validate();
            return command;
        }

        public Builder setTlvEncodedPublicKey(TlvPublicKey tlvEncodedPublicKey) {
            this.tlvEncodedPublicKey = tlvEncodedPublicKey;
            return this;
        }

        public Builder setTlvSakCert(TlvCertificate tlvSakCert) {
            this.tlvSakCert = tlvSakCert;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }
}
