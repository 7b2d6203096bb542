/*
 * Assembles a deregistration request TLV with tag 49 from three child items in a fixed order:
 * deregister data, algorithm and signature. Builder collects children that are already built, and
 * build() runs validate(). validate() checks each child for null and then calls that child's own
 * validate(). The decoding constructor walks the outer TLV and takes one nested TLV per child.
 * encode() joins the children's full encodings as this item's value, in the same order.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvDeregisterRequest extends Tlv {
    public static final class Builder extends Tlv.Builder {
        private ApTlvAlgorithm mApTlvAlgorithm;
        private ApTlvDeregisterData mApTlvDeregisterData;
        private ApTlvSignature mApTlvSignature;

        /**
         * The parameters follow the order of newBuilder() and encode(). The field declarations
         * above use a different order, which has no effect on encoding.
         */
        private Builder(
                ApTlvDeregisterData apTlvDeregisterData,
                ApTlvAlgorithm apTlvAlgorithm,
                ApTlvSignature apTlvSignature) {
            mApTlvDeregisterData = apTlvDeregisterData;
            mApTlvAlgorithm = apTlvAlgorithm;
            mApTlvSignature = apTlvSignature;
        }

        @Override
        public ApTlvDeregisterRequest build() {
            ApTlvDeregisterRequest instance = new ApTlvDeregisterRequest(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 49;

    private final ApTlvDeregisterData mApTlvDeregisterData;
    private final ApTlvAlgorithm mApTlvAlgorithm;
    private final ApTlvSignature mApTlvSignature;

    private ApTlvDeregisterRequest(Builder builder) {
        super(sTag);
        mApTlvDeregisterData = builder.mApTlvDeregisterData;
        mApTlvAlgorithm = builder.mApTlvAlgorithm;
        mApTlvSignature = builder.mApTlvSignature;
    }

    public ApTlvDeregisterRequest(byte[] encodedTlv) {
        super(sTag);
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encodedTlv);
        // Each getTlv() call takes the next nested item, so these three calls must stay in the
        // order encode() writes them. Swapping them would, for example, hand the algorithm's bytes
        // to ApTlvDeregisterData, whose decoder expects tag 50.
        mApTlvDeregisterData = new ApTlvDeregisterData(
                decoder.getTlv());
        mApTlvAlgorithm = new ApTlvAlgorithm(
                decoder.getTlv());
        mApTlvSignature = new ApTlvSignature(
                decoder.getTlv());
    }

    public static Builder newBuilder(
            ApTlvDeregisterData apTlvDeregisterData,
            ApTlvAlgorithm apTlvAlgorithm,
            ApTlvSignature apTlvSignature) {
        return new Builder(
                apTlvDeregisterData,
                apTlvAlgorithm,
                apTlvSignature);
    }

    @Override
    public byte[] encode() {
        // Each child's encode() already includes its own tag and length, so the value is three
        // complete TLVs placed back to back.
        TlvEncoder encoder = TlvEncoder
                .newEncoder(sTag)
                .putValue(mApTlvDeregisterData.encode())
                .putValue(mApTlvAlgorithm.encode())
                .putValue(mApTlvSignature.encode());
        return encoder.encode();
    }

    public ApTlvAlgorithm getApTlvAlgorithm() {
        return mApTlvAlgorithm;
    }

    public ApTlvDeregisterData getApTlvDeregisterData() {
        return mApTlvDeregisterData;
    }

    public ApTlvSignature getApTlvSignature() {
        return mApTlvSignature;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApTlvDeregisterRequest { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mApTlvDeregisterData = ").append(mApTlvDeregisterData).append(", ")
                .append("mApTlvAlgorithm = ").append(mApTlvAlgorithm).append(", ")
                .append("mApTlvSignature = ").append(mApTlvSignature)
                .append(" }");
        return builder.toString();
    }

    @Override
    public void validate() {
        // Each child is checked for null just before its own validate() is called. The first
        // missing or invalid child stops the check, and the later children are not examined.
        Checks.checkNotNull("mApTlvDeregisterData is NULL", mApTlvDeregisterData);
        mApTlvDeregisterData.validate();

        Checks.checkNotNull("mApTlvAlgorithm is NULL", mApTlvAlgorithm);
        mApTlvAlgorithm.validate();

        Checks.checkNotNull("mApTlvSignature is NULL", mApTlvSignature);
        mApTlvSignature.validate();
    }
}
