/*
 * Wraps one ApTlvKeyId as the nested value of a TLV with tag 50. Builder takes a key id that is
 * already built, and validate() checks it through. The decoding constructor takes the nested TLV
 * out of the outer one and passes it to ApTlvKeyId's decoding constructor. encode() reverses this
 * by placing the key id's full encoding, with its own tag and length, as this item's value.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvDeregisterData extends Tlv {
    public static final class Builder extends Tlv.Builder {
        private ApTlvKeyId mApTlvKeyId;

        private Builder(ApTlvKeyId apTlvKeyId) {
            this.mApTlvKeyId = apTlvKeyId;
        }

        @Override
        public ApTlvDeregisterData build() {
            ApTlvDeregisterData instance = new ApTlvDeregisterData(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 50;

    private final ApTlvKeyId mApTlvKeyId;

    private ApTlvDeregisterData(Builder builder) {
        super(sTag);
        mApTlvKeyId = builder.mApTlvKeyId;
    }

    public ApTlvDeregisterData(byte[] encodedTlv) {
        super(sTag);
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encodedTlv);
        // The inner item is handed over whole, so ApTlvKeyId decodes it against its own tag 40
        // rather than this class reading it as a raw value.
        mApTlvKeyId = new ApTlvKeyId(
                decoder.getTlv());
    }

    public static Builder newBuilder(ApTlvKeyId apTlvKeyId) {
        return new Builder(apTlvKeyId);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder
                .newEncoder(sTag)
                .putValue(mApTlvKeyId.encode());
        // The value is one complete inner TLV, so the result is an outer tag and length followed
        // by the key id's own tag, length and bytes.
        return encoder.encode();
    }

    public ApTlvKeyId getApTlvKeyId() {
        return mApTlvKeyId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApTlvDeregisterData { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mApTlvKeyId = ").append(mApTlvKeyId)
                .append(" }");
        return builder.toString();
    }

    @Override
    public void validate() {
        // Null must be rejected before delegating, because mApTlvKeyId.validate() cannot be called
        // on a null reference.
        Checks.checkNotNull("mApTlvKeyId is NULL", mApTlvKeyId);
        mApTlvKeyId.validate();
    }
}
