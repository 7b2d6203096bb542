/*
 * Encodes a top-level request TLV under tag 0x0023 that nests three TLVs in a fixed order: auth
 * data, signature algorithm, signature. encode concatenates the children's encodings as its value.
 * The byte-array constructor reads them back with three sequential getTlv calls and hands each
 * slice to the matching child's parsing constructor. validate walks the same three children,
 * null-checking each before calling its validate. One call therefore checks the whole tree, down
 * to the challenge, user name, algorithm byte and signature. Builder assembles already-built
 * children, and build validates the result; parsing does not.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < TLVAuthenticationRequest >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0023  |     Length        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |       Data                      |
 *    + - - - - - - - - - - - +
 *    | Algorithm   |
 *    + - - - - - - - - - - - +
 *    |       Signature                 |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag             : A field with a two-byte tag 'AuthenticationRequest', value is 0x0023.
 *      Length          : The length of the value field (in bytes).
 *      Data            : TLV Data object.
 *      Algorithm       : TLV signature algorithm object.
 *      Signature       : TLV signature object.
 * </pre>
 */
public final class ApTlvAuthRequest extends Tlv {
    private static final short sTag = (short) 0x0023;

    /**
     * The children are kept as objects rather than bytes, so every encode call re-encodes each
     * one.
     */
    private final ApTlvAuthData mApTlvAuthData;
    private final ApTlvAlgorithm mApTlvAlgorithm;
    private final ApTlvSignature mApTlvSignature;

    private ApTlvAuthRequest(final Builder builder) {
        super(sTag);
        mApTlvAuthData = builder.mApTlvAuthData;
        mApTlvAlgorithm = builder.mApTlvAlgorithm;
        mApTlvSignature = builder.mApTlvSignature;
    }

    public ApTlvAuthRequest(final byte[] authenticationRequest) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, authenticationRequest);

        // Read order must match the write order in encode. The first nested TLV is parsed as
        // ApTlvAuthData, the second as ApTlvAlgorithm and the third as ApTlvSignature.
        mApTlvAuthData = new ApTlvAuthData(decoder.getTlv());
        mApTlvAlgorithm = new ApTlvAlgorithm(decoder.getTlv());
        mApTlvSignature = new ApTlvSignature(decoder.getTlv());
    }

    public static Builder newBuilder(final ApTlvAuthData authenticationData,
                                     final ApTlvAlgorithm signatureAlgorithm,
                                     final ApTlvSignature signature) {

        return new Builder(authenticationData, signatureAlgorithm, signature);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        // The byte constructor relies on this write order when it reads the children back;
        // changing it here alone breaks round trips.
        encoder.putValue(mApTlvAuthData.encode());
        encoder.putValue(mApTlvAlgorithm.encode());
        encoder.putValue(mApTlvSignature.encode());

        return encoder.encode();
    }

    public ApTlvAlgorithm getApTlvAlgorithm() {
        return mApTlvAlgorithm;
    }

    public ApTlvAuthData getApTlvAuthData() {
        return mApTlvAuthData;
    }

    public ApTlvSignature getApTlvSignature() {
        return mApTlvSignature;
    }

    @Override
    public void validate() {
        // Children are validated in the order they are encoded, so the earliest invalid child is
        // reported first. For example, a bad algorithm byte is reported before the signature is
        // examined.
        Checks.checkNotNull("mApTlvAuthData is NULL", mApTlvAuthData);
        mApTlvAuthData.validate();

        Checks.checkNotNull("mApTlvAlgorithm is NULL", mApTlvAlgorithm);
        mApTlvAlgorithm.validate();

        Checks.checkNotNull("mApTlvSignature is NULL", mApTlvSignature);
        mApTlvSignature.validate();
    }

    @Override
    public String toString() {
        return "ApTlvAuthRequest { "
                + "sTag = " + sTag
                + ", mApTlvAuthData = " + mApTlvAuthData
                + ", mApTlvAlgorithm = " + mApTlvAlgorithm
                + ", mApTlvSignature = " + mApTlvSignature
                + " }";
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private ApTlvAuthData mApTlvAuthData;
        private ApTlvAlgorithm mApTlvAlgorithm;
        private ApTlvSignature mApTlvSignature;

        private Builder(final ApTlvAuthData authenticationData,
                        final ApTlvAlgorithm signatureAlgorithm,
                        final ApTlvSignature signature) {

            mApTlvAuthData = authenticationData;
            mApTlvAlgorithm = signatureAlgorithm;
            mApTlvSignature = signature;
        }

        @Override
        public ApTlvAuthRequest build() {
            // validate re-checks the supplied child objects, so a child that was decoded from
            // bytes and never validated on its own is checked here too.
            final ApTlvAuthRequest apTlvAuthenticationRequest = new ApTlvAuthRequest(this);

            apTlvAuthenticationRequest.validate();

            return apTlvAuthenticationRequest;
        }
    }
}
