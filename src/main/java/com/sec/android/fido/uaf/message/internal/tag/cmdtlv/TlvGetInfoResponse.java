/*
 * Models a response message that starts with a status code and, only when that status is 0,
 * carries an API version, one or more authenticator info elements and an optional run of
 * extensions. Both the byte constructor and Builder.build end in validate, so every instance
 * obtained from them keeps the status rules: the status must be 0 or 1, and status 0 requires a
 * non-null API version and a non-empty authenticator list. encode writes the status first and then
 * each optional part that is non-null, in the same order the byte constructor reads them.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvApiVersion;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvStatusCode;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvGetInfoResponse extends Tlv {
    private static final short sTag = (short) 13825;
    private TlvApiVersion mTlvApiVersion;
    private List<TlvAuthenticatorInfo> mTlvAuthenticatorInfoList;
    private List<TlvExtension> mTlvExtensionList;
    /**
     * Final and required: it is the first element both read and written, and its value decides
     * whether the other fields are expected at all.
     */
    private final TlvStatusCode mTlvStatusCode;

    private TlvGetInfoResponse(Builder builder) {
        super(sTag);
        this.mTlvStatusCode = builder.mTlvStatusCode;
        this.mTlvApiVersion = builder.mApiVersion;
        this.mTlvAuthenticatorInfoList = builder.mTlvAuthenticatorInfoList;
        this.mTlvExtensionList = builder.mTlvExtensionList;
    }

    public TlvGetInfoResponse(byte[] byteArray) {
        super(sTag);
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, byteArray);
        // Read without an isTag check, so the body must begin with the status element.
        this.mTlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // For any other status the remaining fields stay null and the rest of the body is not
        // read; e.g. status 1 gives a response with only a status code, which validate accepts.
        if (this.mTlvStatusCode.getValue() == (short) 0) {
            // The API version is likewise taken from the next element without a tag check, so it
            // must directly follow the status.
            this.mTlvApiVersion = new TlvApiVersion(decoder.getTlv());
            // Created before the loop so the field is non-null for status 0 even if no
            // authenticator info follows; validate then rejects that empty list.
            this.mTlvAuthenticatorInfoList = new ArrayList();
            // 14353: authenticator info
            while (decoder.isTag((short) 14353)) {
                this.mTlvAuthenticatorInfoList.add(new TlvAuthenticatorInfo(decoder.getTlv()));
            }
            // 15889: critical extension, 15890: normal extension
            if (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
                // Extensions are only looked for after the last authenticator info element; any
                // 14353 element placed after an extension is not read.
                this.mTlvExtensionList = new ArrayList();
                while (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
                    if (decoder.isTag((short) 15889)) {
                        this.mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                    } else {
                        this.mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                    }
                }
            }
        }
        // Runs the same checks as build, so malformed input throws from the constructor instead of
        // producing a partial object.
        validate();
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // No null check is needed because validate requires the status; the optional parts follow
        // in decode order.
        encoder.putValue(this.mTlvStatusCode.encode());
        if (this.mTlvApiVersion != null) {
            encoder.putValue(this.mTlvApiVersion.encode());
        }
        if (this.mTlvAuthenticatorInfoList != null) {
            for (TlvAuthenticatorInfo tlvAuthenticatorInfo : this.mTlvAuthenticatorInfoList) {
                encoder.putValue(tlvAuthenticatorInfo.encode());
            }
        }
        if (this.mTlvExtensionList != null) {
            for (Tlv encodeTlv : this.mTlvExtensionList) {
                encoder.putValue(encodeTlv.encode());
            }
        }
        return encoder.encode();
    }

    public TlvApiVersion getTlvApiVersion() {
        return this.mTlvApiVersion;
    }

    public List<TlvAuthenticatorInfo> getTlvAuthenticatorInfoList() {
        // Returns an immutable copy, or null when the status was not 0 and no list was set.
        return this.mTlvAuthenticatorInfoList == null ? null : ImmutableList.copyOf(this.mTlvAuthenticatorInfoList);
    }

    public List<TlvExtension> getTlvExtensionList() {
        return this.mTlvExtensionList == null ? null : ImmutableList.copyOf(this.mTlvExtensionList);
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.mTlvStatusCode;
    }

    public String toString() {
        return "TlvGetInfoResponse { sTag = 13825, mApiVersion = " + this.mTlvApiVersion + ", mAuthenticatorInfoTagList = " + this.mTlvAuthenticatorInfoList + " mTlvExtensionList = " + this.mTlvExtensionList + " }";
    }

    public void validate() {
        Preconditions.checkNotNull(this.mTlvStatusCode, "mTlvStatusCode is NULL");
        this.mTlvStatusCode.validate();
        short statusCode = this.mTlvStatusCode.getValue();
        // Only 0 and 1 pass, checked after the status code's own validate; any other value throws
        // an IllegalArgumentException with this message.
        Preconditions.checkArgument(statusCode == (short) 0 || ((short) 1) == statusCode, "mTlvStatusCode is INVALID");
        // For status 1 the other fields are not checked at all, so a Builder may still attach them
        // and encode will write them.
        if (this.mTlvStatusCode.getValue() == (short) 0) {
            Preconditions.checkNotNull(this.mTlvApiVersion, "mTlvApiVersion is NULL");
            this.mTlvApiVersion.validate();
            Preconditions.checkNotNull(this.mTlvAuthenticatorInfoList, "mTlvAuthenticatorInfoList is NULL");
            // An empty list fails here even though it is non-null, so status 0 needs at least one
            // authenticator info element.
            Preconditions.checkArgument(!this.mTlvAuthenticatorInfoList.isEmpty(), "mTlvAuthenticatorInfoList is EMPTY");
            for (TlvAuthenticatorInfo tlvAuthenticatorInfo : this.mTlvAuthenticatorInfoList) {
                Preconditions.checkNotNull(tlvAuthenticatorInfo, "tlvAuthenticatorInfo is NULL");
                tlvAuthenticatorInfo.validate();
            }
            if (this.mTlvExtensionList != null) {
                for (TlvExtension tlvExtension : this.mTlvExtensionList) {
                    Preconditions.checkNotNull(tlvExtension, "tlvExtension is NULL");
                    tlvExtension.validate();
                }
            }
        }
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private TlvApiVersion mApiVersion;
        private List<TlvAuthenticatorInfo> mTlvAuthenticatorInfoList;
        private List<TlvExtension> mTlvExtensionList;
        private TlvStatusCode mTlvStatusCode;

        /**
         * The status is the only value fixed at creation, and newBuilder is the single public way
         * to get a Builder.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.mTlvStatusCode = tlvStatusCode;
        }

        public Builder setApiVersion(TlvApiVersion tlvApiVersion) {
            this.mApiVersion = tlvApiVersion;
            return this;
        }

        public Builder setTlvAuthenticatorInfoList(List<TlvAuthenticatorInfo> tlvAuthenticatorInfoList) {
            // Null is ignored and keeps any earlier list; otherwise the list is copied, so the
            // caller's later edits do not affect the response.
            if (tlvAuthenticatorInfoList != null) {
                this.mTlvAuthenticatorInfoList = new ArrayList(tlvAuthenticatorInfoList);
            }
            return this;
        }

        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            if (tlvExtensionList != null) {
                this.mTlvExtensionList = new ArrayList(tlvExtensionList);
            }
            return this;
        }

        public TlvGetInfoResponse build() {
            TlvGetInfoResponse tlvGetInfoResp = new TlvGetInfoResponse(this);
            // Throws instead of returning when the status is not 0 or 1, or when status 0 lacks
            // the API version or authenticator info.
            tlvGetInfoResp.validate();
            return tlvGetInfoResp;
        }
    }
}
