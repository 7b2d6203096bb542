/*
 * Models a tagged command message whose only content is an optional run of extension elements,
 * each kept as either a critical or a normal extension. Instances are either built through the
 * Builder, which validates on build, or parsed from bytes. encode writes the elements back in list
 * order under tag 13313. A null extension list means no extensions were given, and encode then
 * adds no inner values.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvGetInfoCommand extends Tlv {
    private static final short sTag = (short) 13313;
    /**
     * Null when no extension was decoded or set; a Builder can still leave it as an empty list.
     */
    private List<TlvExtension> mTlvExtensionList;

    private TlvGetInfoCommand(Builder builder) {
        super(sTag);
        this.mTlvExtensionList = builder.mTlvExtensionList;
    }

    /**
     * Creates a command with no extensions, so mTlvExtensionList stays null and encode adds no
     * inner values.
     */
    public TlvGetInfoCommand() {
        super(sTag);
    }

    public TlvGetInfoCommand(byte[] byteArray) {
        super(sTag);
        // The decoder is bound to this class's tag, and parsing reads only consecutive extension
        // elements, stopping at the first element with any other tag.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, byteArray);
        // 15889: critical extension, 15890: normal extension
        if (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
            // The list is only created when at least one extension leads the body, so an input
            // with none keeps the field null rather than empty.
            this.mTlvExtensionList = new ArrayList();
            // The loop ends only when isTag sees neither tag, so each getTlv must move the decoder
            // on; the element's tag picks the subclass, e.g. a body of 15890, 15889 yields
            // [normal, critical].
            while (decoder.isTag((short) 15889) || decoder.isTag((short) 15890)) {
                if (decoder.isTag((short) 15889)) {
                    this.mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                } else {
                    this.mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                }
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        if (this.mTlvExtensionList != null) {
            for (Tlv encodeTlv : this.mTlvExtensionList) {
                encoder.putValue(encodeTlv.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvExtension> getTlvExtensionList() {
        // Returns a fresh immutable snapshot, so callers cannot change the stored list; Guava's
        // copyOf also rejects null elements with a NullPointerException.
        return this.mTlvExtensionList == null ? null : ImmutableList.copyOf(this.mTlvExtensionList);
    }

    public String toString() {
        return "TlvGetInfoCommand { sTag = 13313 mTlvExtensionList = " + this.mTlvExtensionList + " }";
    }

    public void validate() {
        if (this.mTlvExtensionList != null) {
            for (TlvExtension tlvExtension : this.mTlvExtensionList) {
                // checkNotNull throws a NullPointerException with this message, so a list that a
                // Builder filled with a null element fails at build time.
                Preconditions.checkNotNull(tlvExtension, "tlvExtension is NULL");
                tlvExtension.validate();
            }
        }
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private List<TlvExtension> mTlvExtensionList;

        private Builder() {
        }

        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            // A null argument is ignored and keeps whatever list was set before; a non-null one is
            // copied, so later changes to the caller's list do not reach the built command.
            if (tlvExtensionList != null) {
                this.mTlvExtensionList = new ArrayList(tlvExtensionList);
            }
            return this;
        }

        public TlvGetInfoCommand build() {
            TlvGetInfoCommand tlvGetInfoCmd = new TlvGetInfoCommand(this);
            // Validation runs on the finished object, so an invalid extension makes build throw
            // instead of returning.
            tlvGetInfoCmd.validate();
            return tlvGetInfoCmd;
        }
    }
}
