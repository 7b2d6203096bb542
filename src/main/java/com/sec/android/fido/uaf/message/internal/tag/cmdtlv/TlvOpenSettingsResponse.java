/*
 * Models a response message holding a required status code and, only when the status is 0, an
 * optional run of extensions. The byte constructor and Builder.build both finish with validate,
 * which accepts only the statuses 0, 1 and 6. encode writes the status first and then any
 * extensions in list order, mirroring the read order.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvStatusCode;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvOpenSettingsResponse extends Tlv {
    private static final short sTag = (short) 13830;
    private List<TlvExtension> mTlvExtensionList;
    /**
     * Final and required; its value decides whether extensions are read and checked.
     */
    private final TlvStatusCode mTlvStatusCode;

    private TlvOpenSettingsResponse(Builder builder) {
        super(sTag);
        this.mTlvStatusCode = builder.mTlvStatusCode;
        this.mTlvExtensionList = builder.mTlvExtensionList;
    }

    public TlvOpenSettingsResponse(byte[] byteArray) {
        super(sTag);
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, byteArray);
        // The status is read from the first element without a tag check, so the body must start
        // with it.
        this.mTlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // 15889: critical extension, 15890: normal extension
        if (this.mTlvStatusCode.getValue() == (short) 0 && (decoder.isTag((short) 15889) || decoder.isTag((short) 15890))) {
            this.mTlvExtensionList = new ArrayList();
            // The loop ends only when isTag sees neither tag, so each getTlv must move the decoder
            // on; it stops at the first element with another tag.
            while (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
                if (decoder.isTag((short) 15889)) {
                    this.mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                } else {
                    this.mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                }
            }
        }
        // Validating here makes a byte array whose status is not 0, 1 or 6 throw from the
        // constructor.
        validate();
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Written unconditionally; validate has already required a non-null status for built
        // instances.
        encoder.putValue(this.mTlvStatusCode.encode());
        // Extensions set through the Builder are written even when the status is not 0, since only
        // decoding and validation depend on the status.
        if (this.mTlvExtensionList != null) {
            for (Tlv encodeTlv : this.mTlvExtensionList) {
                encoder.putValue(encodeTlv.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvExtension> getTlvExtensionList() {
        return this.mTlvExtensionList == null ? null : ImmutableList.copyOf(this.mTlvExtensionList);
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.mTlvStatusCode;
    }

    public String toString() {
        return "TlvOpenSettingsResponse { sTag = 13830, mTlvStatusCode = " + this.mTlvStatusCode + " mTlvExtensionList = " + this.mTlvExtensionList + " }";
    }

    public void validate() {
        Preconditions.checkNotNull(this.mTlvStatusCode, "mTlvStatusCode is NULL");
        this.mTlvStatusCode.validate();
        short statusCode = this.mTlvStatusCode.getValue();
        // statusCode is a short, so it is widened to int for the comparison with 6; any value
        // outside 0, 1 and 6 throws an IllegalArgumentException.
        Preconditions.checkArgument(statusCode == (short) 0 || 6 == statusCode || ((short) 1) == statusCode, "mTlvStatusCode is INVALID");
        // Extensions are only checked for status 0; with status 1 or 6, a null element in the list
        // passes validate.
        if (this.mTlvStatusCode.getValue() == (short) 0 && this.mTlvExtensionList != null) {
            for (TlvExtension tlvExtension : this.mTlvExtensionList) {
                Preconditions.checkNotNull(tlvExtension, "tlvExtension is NULL");
                tlvExtension.validate();
            }
        }
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private List<TlvExtension> mTlvExtensionList;
        private TlvStatusCode mTlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.mTlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            // Null keeps any earlier list; a non-null list is copied, so later changes by the
            // caller do not reach the response.
            if (tlvExtensionList != null) {
                this.mTlvExtensionList = new ArrayList(tlvExtensionList);
            }
            return this;
        }

        public TlvOpenSettingsResponse build() {
            TlvOpenSettingsResponse tlvOpenSettingsResponse = new TlvOpenSettingsResponse(this);
            // Throws rather than return an instance whose status is missing, fails its own
            // validate, or lies outside 0, 1 and 6.
            tlvOpenSettingsResponse.validate();
            return tlvOpenSettingsResponse;
        }
    }
}
