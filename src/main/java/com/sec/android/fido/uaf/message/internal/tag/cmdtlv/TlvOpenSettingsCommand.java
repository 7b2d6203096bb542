/*
 * Models a command message made of a required authenticator index followed by an optional run of
 * critical or normal extensions. The index is read as the first element and also written first by
 * encode, with extensions following in list order, matching the decode order. Instances come
 * either from parsing bytes or from a Builder seeded with the index through newBuilder. The
 * Builder's build validates the index and every extension.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvOpenSettingsCommand extends Tlv {
    private static final short sTag = (short) 13318;
    /**
     * Required and final; validate rejects a null index, which is how a Builder given null fails
     * at build.
     */
    private final TlvAuthenticatorIndex mTlvAuthenticatorIndex;
    private List<TlvExtension> mTlvExtensionList;

    private TlvOpenSettingsCommand(Builder builder) {
        super(sTag);
        this.mTlvAuthenticatorIndex = builder.mTlvAuthenticatorIndex;
        this.mTlvExtensionList = builder.mTlvExtensionList;
    }

    public TlvOpenSettingsCommand(byte[] byteArray) {
        super(sTag);
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, byteArray);
        // The index is taken from the first element with no tag check, so the body must begin with
        // it, and extensions can only follow it.
        this.mTlvAuthenticatorIndex = new TlvAuthenticatorIndex(decoder.getTlv());
        // 15889: critical extension, 15890: normal extension
        if (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
            this.mTlvExtensionList = new ArrayList();
            while (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
                // The tag decides the subclass for each element; e.g. 15889, 15889, 15890 gives
                // two critical extensions and then one normal, in that order.
                if (decoder.isTag((short) 15889)) {
                    this.mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                } else {
                    this.mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                }
            }
        }
    }

    public static Builder newBuilder(TlvAuthenticatorIndex tlvAuthenticatorIndex) {
        return new Builder(tlvAuthenticatorIndex);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Relies on the index being non-null, which validate enforces for built instances; the
        // byte constructor sets it from the first element.
        encoder.putValue(this.mTlvAuthenticatorIndex.encode());
        if (this.mTlvExtensionList != null) {
            for (Tlv encodeTlv : this.mTlvExtensionList) {
                encoder.putValue(encodeTlv.encode());
            }
        }
        return encoder.encode();
    }

    public TlvAuthenticatorIndex getTlvAuthenticatorIndex() {
        return this.mTlvAuthenticatorIndex;
    }

    public List<TlvExtension> getTlvExtensionList() {
        // Returns an immutable copy, so the stored list cannot be changed from outside; null when
        // no extensions exist.
        return this.mTlvExtensionList == null ? null : ImmutableList.copyOf(this.mTlvExtensionList);
    }

    public String toString() {
        return "TlvOpenSettingsCommand { sTag = 13318, mTlvAuthenticatorIndex = " + this.mTlvAuthenticatorIndex + " mTlvExtensionList = " + this.mTlvExtensionList + " }";
    }

    public void validate() {
        Preconditions.checkNotNull(this.mTlvAuthenticatorIndex, "mTlvStatusCode is NULL");
        // The index's own validate runs before any extension is checked, so an invalid index is
        // reported first.
        this.mTlvAuthenticatorIndex.validate();
        if (this.mTlvExtensionList != null) {
            for (TlvExtension tlvExtension : this.mTlvExtensionList) {
                Preconditions.checkNotNull(tlvExtension, "tlvExtension is NULL");
                tlvExtension.validate();
            }
        }
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private List<TlvExtension> mTlvExtensionList;
        private TlvAuthenticatorIndex mTlvAuthenticatorIndex;

        private Builder(TlvAuthenticatorIndex tlvAuthenticatorIndex) {
            this.mTlvAuthenticatorIndex = tlvAuthenticatorIndex;
        }

        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            // Null leaves any previously set list in place; a non-null list is copied.
            if (tlvExtensionList != null) {
                this.mTlvExtensionList = new ArrayList(tlvExtensionList);
            }
            return this;
        }

        public TlvOpenSettingsCommand build() {
            TlvOpenSettingsCommand tlvOpenSettingsCommand = new TlvOpenSettingsCommand(this);
            // Returns only after validate passes; otherwise the Preconditions exception propagates
            // to the caller.
            tlvOpenSettingsCommand.validate();
            return tlvOpenSettingsCommand;
        }
    }
}
