/*
 * Assembles a nonce, an access token, an optional extension key handle, a DRK key handle and zero
 * or more certificates into one composite TLV element. encode writes them in that order and skips
 * the key handle when it is absent. Decoding reads the fixed fields in order and tests the next
 * tag to tell whether the optional handle is present and how many certificates follow. The Builder
 * takes the required fields up front and the optional handle through a setter, and build validates
 * everything, including each certificate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * fidoMakeDeregisterExtensionCommand.
 */
public class TlvFidoMakeDeregisterExtensionCommand implements Tlv {
    // Attributes
    private final TlvNonce tlvNonce;
    private final TlvAccessToken tlvAccessToken;
    private final TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    /**
     * May be empty. Decoding always creates a new list, while the Builder path keeps the caller's
     * list reference without copying it.
     */
    private final List<TlvCertificate> tlvCertificates;

    // TLV Fields
    private final static short sTag = 0x3516;

    // Constructors
    private TlvFidoMakeDeregisterExtensionCommand(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvFidoExtensionKeyHandle = builder.tlvFidoExtensionKeyHandle;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvFidoMakeDeregisterExtensionCommand(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        // Optional fidoExtensionKeyHandle tag
        if (decoder.isTag((short) 0x2937)) {
            this.tlvFidoExtensionKeyHandle = new TlvFidoExtensionKeyHandle(decoder.getTlv());
        } else {
            this.tlvFidoExtensionKeyHandle = null;
        }
        this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        // Certificates are read as long as the next element has the certificate tag, so zero, one
        // or many are accepted. For example, two certificate elements after the DRK handle yield a
        // list of size two.
        this.tlvCertificates = new ArrayList<>();
        // Certificate tag
        while (decoder.isTag((short) 0x290D)) {
            this.tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
        }
    }

    /**
     * The extension key handle is not a parameter here. Set it with setTlvFidoExtensionKeyHandle
     * before build when it is needed.
     */
    public static Builder newBuilder(TlvNonce tlvNonce,
                                     TlvAccessToken tlvAccessToken,
                                     TlvDrkKeyHandle tlvDrkKeyHandle,
                                     List<TlvCertificate> tlvCertificates) {
        return new Builder(tlvNonce, tlvAccessToken, tlvDrkKeyHandle, tlvCertificates);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAccessToken.encode());
        // An absent handle leaves no bytes at all, which matches the decoder's tag test for its
        // presence.
        if (tlvFidoExtensionKeyHandle != null) {
            encoder.putValue(tlvFidoExtensionKeyHandle.encode());
        }
        encoder.putValue(tlvDrkKeyHandle.encode());
        // An empty list writes nothing after the DRK handle.
        for (TlvCertificate tlvCertificate : tlvCertificates) {
            encoder.putValue(tlvCertificate.encode());
        }
        return encoder.encode();
    }

    // Getters
    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvFidoExtensionKeyHandle getTlvFidoExtensionKeyHandle() {
        return tlvFidoExtensionKeyHandle;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    // Object Methods
    @Override
    public String toString() {
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        if (tlvNonce == null) throw new IllegalArgumentException("tlvNonce is null");
        else tlvNonce.validate();

        if (tlvAccessToken == null) throw new IllegalArgumentException("tlvAccessToken is null");
        else tlvAccessToken.validate();

        // Only the handle may be null. When present, it must pass its own non-empty check.
        if (tlvFidoExtensionKeyHandle != null) {
            tlvFidoExtensionKeyHandle.validate();
        }

        if (tlvDrkKeyHandle == null) throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        else tlvDrkKeyHandle.validate();

        // A null list is rejected, but an empty list passes, and each entry runs its own validate.
        if (tlvCertificates == null) throw new IllegalArgumentException("tlvCertificates is null");
        else for (TlvCertificate tlvCert : tlvCertificates) {
            tlvCert.validate();
        }
    }

    // Builder
    public final static class Builder {
        private final TlvNonce tlvNonce;
        private final TlvAccessToken tlvAccessToken;
        private TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle = null;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        private final List<TlvCertificate> tlvCertificates;

        private Builder(TlvNonce tlvNonce,
                        TlvAccessToken tlvAccessToken,
                        TlvDrkKeyHandle tlvDrkKeyHandle,
                        List<TlvCertificate> tlvCertificates) {
            this.tlvNonce = tlvNonce;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            // The list is kept by reference, so changes the caller makes after build alter what
            // encode writes without being validated again.
            this.tlvCertificates = tlvCertificates;
        }

        /**
         * Optional. Passing null, or never calling this, leaves the handle absent from the
         * encoding.
         */
        public Builder setTlvFidoExtensionKeyHandle(TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle) {
            this.tlvFidoExtensionKeyHandle = tlvFidoExtensionKeyHandle;
            return this;
        }

        public TlvFidoMakeDeregisterExtensionCommand build() {
            TlvFidoMakeDeregisterExtensionCommand object = new TlvFidoMakeDeregisterExtensionCommand(this);
            object.validate();
            return object;
        }
    }

}
