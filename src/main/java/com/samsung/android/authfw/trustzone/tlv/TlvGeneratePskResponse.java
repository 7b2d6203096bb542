/*
 * Holds the result of PSK generation: always a status code and, only when that code is 0, ASK
 * data, a PSK device key handle, PSK data, one or more certificates, a signature algorithm, signed
 * data and a signature. The status code gates all three paths the same way: the byte[] constructor
 * decodes the rest only on 0, encode() writes the rest only on 0, and validate() checks the rest
 * only on 0. Instances come from newBuilder(status) plus optional setters and build(), which
 * validates, or from the decoding constructor, which does not. The certificates form a run of
 * repeated elements between PSK data and the signature algorithm.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvGeneratePskResponse implements Tlv
{
    public static final class Builder
    {
        public TlvGeneratePskResponse build()
        {
            TlvGeneratePskResponse ret = new TlvGeneratePskResponse(this);
            ret.validate();
            return ret;
        }

        /**
         * Each setter returns this for chaining; a field never set stays null, which build()
         * accepts only when the status code is non-zero.
         */
        public Builder setTlvAskData(TlvAskData tlvAskData)
        {
            this.tlvAskData = tlvAskData;
            return this;
        }

        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates)
        {
            // A null argument is ignored and leaves any earlier list in place; a non-null list is
            // copied, so later changes to the caller's list do not reach the built response.
            if (tlvCertificates != null)
            {
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            }
            return this;
        }

        public Builder setTlvDeviceKeyHandlePsk(TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk)
        {
            this.tlvDeviceKeyHandlePsk = tlvDeviceKeyHandlePsk;
            return this;
        }

        public Builder setTlvPskData(TlvPskData tlvPskData)
        {
            this.tlvPskData = tlvPskData;
            return this;
        }

        public Builder setTlvSignData(TlvSignData tlvSignData)
        {
            this.tlvSignData = tlvSignData;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature)
        {
            this.tlvSignature = tlvSignature;
            return this;
        }

        public Builder setTlvSignatureAlgorithm(TlvSignatureAlgorithm tlvSignatureAlgorithm)
        {
            this.tlvSignatureAlgorithm = tlvSignatureAlgorithm;
            return this;
        }

        /**
         * Public, unlike the command builders' constructors, so callers may create a builder
         * directly as well as through newBuilder.
         */
        public Builder(TlvStatusCode tlvStatusCode)
        {
            this.tlvStatusCode = tlvStatusCode;
        }

        private final TlvStatusCode tlvStatusCode;
        private TlvAskData tlvAskData;
        private TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk;
        private TlvPskData tlvPskData;
        private List<TlvCertificate> tlvCertificates;
        private TlvSignatureAlgorithm tlvSignatureAlgorithm;
        private TlvSignData tlvSignData;
        private TlvSignature tlvSignature;
    }

    public static Builder newBuilder
    (
        TlvStatusCode tlvStatusCode
    )
    {
        return new Builder
        (
            tlvStatusCode
        );
    }

    public TlvAskData getTlvAskData()
    {
        return tlvAskData;
    }

    /**
     * Callers get a read-only view over the stored list, so they cannot add or remove certificates
     * through it.
     */
    public List<TlvCertificate> getTlvCertificates()
    {
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvDeviceKeyHandlePsk getTlvDeviceKeyHandlePsk()
    {
        return tlvDeviceKeyHandlePsk;
    }

    public TlvPskData getTlvPskData()
    {
        return tlvPskData;
    }

    public TlvSignData getTlvSignData()
    {
        return tlvSignData;
    }

    public TlvSignature getTlvSignature()
    {
        return tlvSignature;
    }

    public TlvSignatureAlgorithm getTlvSignatureAlgorithm()
    {
        return tlvSignatureAlgorithm;
    }

    public TlvStatusCode getTlvStatusCode()
    {
        return tlvStatusCode;
    }

    public TlvGeneratePskResponse(byte[] value)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The status code is decoded first because its value decides whether any further elements
        // are read.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The remaining fields are only present when the status code is 0
        if (tlvStatusCode.getStatusCode() == 0)
        {
            tlvAskData = new TlvAskData(decoder.getTlv());
            tlvDeviceKeyHandlePsk = new TlvDeviceKeyHandlePsk(decoder.getTlv());
            tlvPskData = new TlvPskData(decoder.getTlv());
            // Certificates are read greedily: the loop peeks at the next tag and keeps reading
            // while it is 10509, stopping at the first element with another tag. Example: three
            // certificate elements followed by the signature algorithm yield a list of size 3.
            // Zero are accepted here even though validate() requires at least one.
            tlvCertificates = new ArrayList<>();
            while (decoder.isTag((short) 10509))
            {
                tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
            tlvSignatureAlgorithm = new TlvSignatureAlgorithm(decoder.getTlv());
            tlvSignData = new TlvSignData(decoder.getTlv());
            tlvSignature = new TlvSignature(decoder.getTlv());
        }
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Mirrors the decoding order exactly: status, then, on status 0, the fixed fields, the
        // certificate run and the signature fields.
        encoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0)
        {
            encoder.putValue(tlvAskData.encode());
            encoder.putValue(tlvDeviceKeyHandlePsk.encode());
            encoder.putValue(tlvPskData.encode());
            // Certificates are written in list order, so decoding the output yields them back in
            // the same order.
            for (TlvCertificate item : tlvCertificates)
            {
                encoder.putValue(item.encode());
            }
            encoder.putValue(tlvSignatureAlgorithm.encode());
            encoder.putValue(tlvSignData.encode());
            encoder.putValue(tlvSignature.encode());
        }
        return encoder.encode();
    }

    @Override
    public void validate()
    {
        if (tlvStatusCode == null)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        // On a non-zero status the other fields are not inspected at all, so values set on the
        // builder pass validation unchecked and are also left out by encode().
        if (tlvStatusCode.getStatusCode() == 0)
        {
            if (tlvAskData == null)
                throw new IllegalArgumentException("tlvAskData is null");
            tlvAskData.validate();
            if (tlvDeviceKeyHandlePsk == null)
                throw new IllegalArgumentException("tlvDeviceKeyHandlePsk is null");
            tlvDeviceKeyHandlePsk.validate();
            if (tlvPskData == null)
                throw new IllegalArgumentException("tlvPskData is null");
            tlvPskData.validate();
            // An empty list is rejected as well as null: a successful response needs at least one
            // certificate.
            if (tlvCertificates == null || tlvCertificates.size() == 0)
                throw new IllegalArgumentException("tlvCertificates is invalid");
            for (TlvCertificate certificate : tlvCertificates)
            {
                certificate.validate();
            }
            if (tlvSignatureAlgorithm == null)
                throw new IllegalArgumentException("tlvSignatureAlgorithm is null");
            tlvSignatureAlgorithm.validate();
            if (tlvSignData == null)
                throw new IllegalArgumentException("tlvSignData is null");
            tlvSignData.validate();
            if (tlvSignature == null)
                throw new IllegalArgumentException("tlvSignature is null");
            tlvSignature.validate();
        }
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }

    /**
     * The builder's list reference is taken directly; setTlvCertificates already stored its own
     * copy of the caller's list.
     */
    private TlvGeneratePskResponse(Builder builder)
    {
        tlvStatusCode = builder.tlvStatusCode;
        tlvAskData = builder.tlvAskData;
        tlvDeviceKeyHandlePsk = builder.tlvDeviceKeyHandlePsk;
        tlvPskData = builder.tlvPskData;
        tlvCertificates = builder.tlvCertificates;
        tlvSignatureAlgorithm = builder.tlvSignatureAlgorithm;
        tlvSignData = builder.tlvSignData;
        tlvSignature = builder.tlvSignature;
    }

    private final TlvStatusCode tlvStatusCode;
    private TlvAskData tlvAskData;
    private TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk;
    private TlvPskData tlvPskData;
    private TlvSignatureAlgorithm tlvSignatureAlgorithm;
    private TlvSignData tlvSignData;
    private TlvSignature tlvSignature;
    private List<TlvCertificate> tlvCertificates;

    /**
     * Outer tag of this response, used by both encode() and the decoding constructor.
     */
    private static final short sTag = 14127;
}
