/*
 * Carries a request for encrypted user keys: a list of certificates, a wrapped autofill secret key
 * and an optional wrapped pass key secret key. It is built through newBuilder(...).build(), which
 * validates, or decoded from bytes by the public constructor, which does not. The nested order is
 * certificates, autofill key, then the optional pass key. encode() omits the pass key when it is
 * null, and decoding adds it only when the next tag is 10596, so an absent key round-trips as
 * null.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvGetEncryptedUserKeysCommand implements Tlv
{
    public static final class Builder
    {
        public TlvGetEncryptedUserKeysCommand build()
        {
            TlvGetEncryptedUserKeysCommand ret = new TlvGetEncryptedUserKeysCommand(this);
            ret.validate();
            return ret;
        }

        private Builder
        (
            List<TlvCertificate> tlvCertificates,
            TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey,
            TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey
        )
        {
            // The list is stored as given, not copied, so changes the caller makes to it
            // afterwards show through getTlvCertificates() and encode().
            this.tlvCertificates = tlvCertificates;
            this.tlvWrappedAutofillSecretKey = tlvWrappedAutofillSecretKey;
            this.tlvWrappedPassKeySecretKey = tlvWrappedPassKeySecretKey;
        }

        private final List<TlvCertificate> tlvCertificates;
        private final TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey;
        private TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey;
    }

    public static Builder newBuilder
    (
        List<TlvCertificate> tlvCertificates,
        TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey,
        TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey
    )
    {
        return new Builder
        (
            tlvCertificates,
            tlvWrappedAutofillSecretKey,
            tlvWrappedPassKeySecretKey
        );
    }

    /**
     * Returns the stored list itself, not a read-only view.
     */
    public List<TlvCertificate> getTlvCertificates()
    {
        return tlvCertificates;
    }

    public TlvWrappedAutofillSecretKey getTlvWrappedAutofillSecretKey()
    {
        return tlvWrappedAutofillSecretKey;
    }

    public TlvWrappedPassKeySecretKey getTlvWrappedPassKeySecretKey()
    {
        return tlvWrappedPassKeySecretKey;
    }

    public TlvGetEncryptedUserKeysCommand(byte[] value)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // Certificates are collected while the next tag is 10509; unlike the PSK response, an
        // empty run is kept as a list of size 0, and validate() accepts it.
        tlvCertificates = new ArrayList<>();
        while (decoder.isTag((short) 10509))
        {
            tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
        }
        // The autofill key is required: getTlv() reads the next element unconditionally once the
        // certificate run ends.
        tlvWrappedAutofillSecretKey = new TlvWrappedAutofillSecretKey(decoder.getTlv());
        // The pass key secret key is optional
        if (decoder.isTag((short) 10596))
        {
            tlvWrappedPassKeySecretKey = new TlvWrappedPassKeySecretKey(decoder.getTlv());
        }
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        for (TlvCertificate item : tlvCertificates)
        {
            encoder.putValue(item.encode());
        }
        encoder.putValue(tlvWrappedAutofillSecretKey.encode());
        // A null pass key writes nothing, matching the tag check on decode that leaves the field
        // null.
        if (tlvWrappedPassKeySecretKey != null)
            encoder.putValue(tlvWrappedPassKeySecretKey.encode());
        return encoder.encode();
    }

    @Override
    public void validate()
    {
        // A null list fails, but an empty one passes; each certificate present is validated in
        // turn.
        if (tlvCertificates == null)
            throw new IllegalArgumentException("tlvCertificates is null");
        for (TlvCertificate certificate : tlvCertificates)
        {
            certificate.validate();
        }
        if (tlvWrappedAutofillSecretKey == null)
            throw new IllegalArgumentException("tlvWrappedAutofillSecretKey is null");
        tlvWrappedAutofillSecretKey.validate();
        // The optional pass key is validated only when present, so null is a valid state.
        if (tlvWrappedPassKeySecretKey != null)
            tlvWrappedPassKeySecretKey.validate();
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }

    private TlvGetEncryptedUserKeysCommand(Builder builder)
    {
        tlvCertificates = builder.tlvCertificates;
        tlvWrappedAutofillSecretKey = builder.tlvWrappedAutofillSecretKey;
        tlvWrappedPassKeySecretKey = builder.tlvWrappedPassKeySecretKey;
    }

    private final List<TlvCertificate> tlvCertificates;
    private final TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey;
    private TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey = null;

    /**
     * Outer tag of this command, shared by encode() and the decoding constructor.
     */
    private static final short sTag = 13623;
}
