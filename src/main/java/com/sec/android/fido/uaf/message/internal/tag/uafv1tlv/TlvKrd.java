/*
 * Holds one key registration data element as a tree of child TLV elements and converts it both
 * ways between that tree and its tag-length-value bytes. The byte constructor reads six mandatory
 * children in a fixed order, then an optional user-matched id element, then any run of extension
 * elements. encode writes them back in that same order, so a decoded record re-encodes its
 * children in the order they were read. Records made in code go through Builder, which takes the
 * six mandatory children up front, accepts the optional parts through setters and runs validate
 * before handing the object out.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.ext.sec.tag.SecTlvUserMatchedIdInfo;
import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvKrd extends Tlv {

    private static final short sTag = 15875;

    private final TlvAaid mTlvAaid;
    private final TlvAssertionInfoRegister mTlvAssertionInfo;
    private final TlvFinalChallenge mTlvFinalChallenge;
    private final TlvKeyId mTlvKeyId;
    private final TlvCountersRegister mTlvCounters;
    private final TlvPubKey mTlvPubKey;
    private final SecTlvUserMatchedIdInfo mSecTlvUserMatchedIdInfo;
    /**
     * Null when no extension was decoded or set; a Builder given an empty list leaves it empty
     * instead, and encode then writes nothing for it.
     */
    private final List<TlvExtension> mTlvExtensionList; // List<TlvExtensionCritical | TlvExtensionNormal>

    /**
     * The builder's references are taken as they are, so two builds from one builder share the
     * same extension list object.
     */
    private TlvKrd(final Builder builder) {
        super(sTag);

        mTlvAaid = builder.mTlvAaid;
        mTlvAssertionInfo = builder.mTlvAssertionInfo;
        mTlvFinalChallenge = builder.mTlvFinalChallenge;
        mTlvKeyId = builder.mTlvKeyId;
        mTlvCounters = builder.mTlvCounters;
        mTlvPubKey = builder.mTlvPubKey;
        mSecTlvUserMatchedIdInfo = builder.mSecTlvUserMatchedIdInfo;
        mTlvExtensionList = builder.mTlvExtensionList;
    }

    public TlvKrd(final byte[] valueBytes) {
        super(sTag);

        // Decoding is positional: each getTlv call below takes the next element, so the six
        // mandatory children must appear in exactly this order.
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueBytes);

        mTlvAaid = new TlvAaid(decoder.getTlv());
        mTlvAssertionInfo = new TlvAssertionInfoRegister(decoder.getTlv());
        mTlvFinalChallenge = new TlvFinalChallenge(decoder.getTlv());
        mTlvKeyId = new TlvKeyId(decoder.getTlv());
        mTlvCounters = new TlvCountersRegister(decoder.getTlv());
        mTlvPubKey = new TlvPubKey(decoder.getTlv());

        // Tag 260 is tested with isTag before any element is taken, so when it is absent the field
        // stays null and the extension check below still sees the next element.
        if(decoder.isTag((short) 260)){
            mSecTlvUserMatchedIdInfo = new SecTlvUserMatchedIdInfo(decoder.getTlv());
        } else {
            mSecTlvUserMatchedIdInfo = null;
        }

        // 15889: critical extension, 15890: normal extension
        if (decoder.isTag((short) 15889)
                || decoder.isTag((short) 15890)) {

            // Reached only when at least one extension is present, so a decoded record never holds
            // an empty list here.
            mTlvExtensionList = new ArrayList<TlvExtension>();
            // Collects consecutive extensions of either kind in their original order and stops at
            // the first element with any other tag; it ends only because each getTlv moves the
            // decoder past the element it returns.
            while(decoder.isTag((short) 15889)
                    || decoder.isTag((short) 15890)){
                if (decoder.isTag((short) 15889)) {
                    mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                } else {
                    mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                }
            }
        } else {
            mTlvExtensionList = null;
        }
    }

    public static Builder newBuilder(final TlvAaid tlvAaid,
                                     final TlvAssertionInfoRegister tlvAssertionInfo,
                                     final TlvFinalChallenge tlvFinalChallenge,
                                     final TlvKeyId tlvKeyId,
                                     final TlvCountersRegister tlvCounters,
                                     final TlvPubKey tlvPubKey){
        return new Builder(tlvAaid, tlvAssertionInfo, tlvFinalChallenge, tlvKeyId, tlvCounters,
                tlvPubKey);
    }

    @Override
    public byte[] encode() {
        // Each child encodes itself as a complete TLV and putValue appends those bytes into this
        // element's value; for example, a record with no user-matched id and two extensions yields
        // the six mandatory children followed by the two extensions.
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mTlvAaid.encode());

        encoder.putValue(mTlvAssertionInfo.encode());

        encoder.putValue(mTlvFinalChallenge.encode());

        encoder.putValue(mTlvKeyId.encode());

        encoder.putValue(mTlvCounters.encode());

        encoder.putValue(mTlvPubKey.encode());

        // Optional parts are written only when present, mirroring the isTag checks in the decoding
        // constructor.
        if(mSecTlvUserMatchedIdInfo != null)
            encoder.putValue(mSecTlvUserMatchedIdInfo.encode());

        if (mTlvExtensionList != null) {
            for (final Tlv tlvExtension : mTlvExtensionList) {
                encoder.putValue(tlvExtension.encode());
            }
        }

        return encoder.encode();
    }

    public SecTlvUserMatchedIdInfo getSecTlvUserMatchedIdInfo(){
        return mSecTlvUserMatchedIdInfo;
    }

    public TlvAaid getTlvAaid() {
        return mTlvAaid;
    }

    public TlvAssertionInfoRegister getTlvAssertionInfo() {
        return mTlvAssertionInfo;
    }

    public TlvCountersRegister getTlvCounters() {
        return mTlvCounters;
    }

    /**
     * A missing list and an empty one both give null, so callers need test only for null; a
     * non-empty list comes back as an immutable copy, so the stored extensions cannot be changed
     * through it.
     */
    public List<TlvExtension> getTlvExtensionList() {
        if(mTlvExtensionList == null)
            return null;
        else if(mTlvExtensionList.size() == 0)
            return null;
        else
            return ImmutableList.copyOf(mTlvExtensionList);
    }

    public TlvFinalChallenge getTlvFinalChallenge() {
        return mTlvFinalChallenge;
    }

    public TlvKeyId getTlvKeyId() {
        return mTlvKeyId;
    }

    public TlvPubKey getTlvPubKey() {
        return mTlvPubKey;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("TlvKrd {");
        buf.append(" sTag = ");
        buf.append(sTag);
        buf.append(", mTlvAaid = ");
        buf.append(mTlvAaid);
        buf.append(", mTlvAssertionInfo = ");
        buf.append(mTlvAssertionInfo);
        buf.append(", mTlvFinalChallenge = ");
        buf.append(mTlvFinalChallenge);
        buf.append(", mTlvKeyId = ");
        buf.append(mTlvKeyId);
        buf.append(", mTlvCounters = ");
        buf.append(mTlvCounters);
        buf.append(", mTlvPubKey = ");
        buf.append(mTlvPubKey);
        buf.append(", mSecTlvUserMatchedIdInfo = ");
        buf.append(mSecTlvUserMatchedIdInfo);
        buf.append(", mTlvExtensionList = ");
        buf.append(mTlvExtensionList);
        buf.append(" }");
        return buf.toString();
    }

    @Override
    public void validate() {
        // The six mandatory children must be non-null and are each validated in turn; the optional
        // user-matched id and the extensions are validated only when present, and each listed
        // extension must itself be non-null.
        Checks.checkNotNull("mTlvAaid is NULL", mTlvAaid);
        mTlvAaid.validate();

        Checks.checkNotNull("mTlvAssertionInfo is NULL", mTlvAssertionInfo);
        mTlvAssertionInfo.validate();

        Checks.checkNotNull("mTlvFinalChallenge is NULL", mTlvFinalChallenge);
        mTlvFinalChallenge.validate();

        Checks.checkNotNull("mTlvKeyId is NULL", mTlvKeyId);
        mTlvKeyId.validate();

        Checks.checkNotNull("mTlvCounters is NULL", mTlvCounters);
        mTlvCounters.validate();

        Checks.checkNotNull("mTlvPubKey is NULL", mTlvPubKey);
        mTlvPubKey.validate();

        if(mSecTlvUserMatchedIdInfo != null)
            mSecTlvUserMatchedIdInfo.validate();

        if (mTlvExtensionList != null) {
            for (final Tlv tlvExtension : mTlvExtensionList) {
                Checks.checkNotNull("tlvExtension is NULL", tlvExtension);
                tlvExtension.validate();
            }
        }
    }

    /**
     * Collects the parts for a record built in code; the six mandatory children are fixed at
     * creation and the optional ones start out null.
     */
    public static final class Builder extends Tlv.Builder {
        private TlvAaid mTlvAaid;
        private TlvAssertionInfoRegister mTlvAssertionInfo;
        private TlvFinalChallenge mTlvFinalChallenge;
        private TlvKeyId mTlvKeyId;
        private TlvCountersRegister mTlvCounters;
        private TlvPubKey mTlvPubKey;
        private SecTlvUserMatchedIdInfo mSecTlvUserMatchedIdInfo;
        private List<TlvExtension> mTlvExtensionList;

        private Builder(final TlvAaid tlvAaid, final TlvAssertionInfoRegister tlvAssertionInfo,
                        final TlvFinalChallenge tlvFinalChallenge, final TlvKeyId tlvKeyId,
                        final TlvCountersRegister tlvCounters, final TlvPubKey tlvPubKey) {
            mTlvAaid = tlvAaid;
            mTlvAssertionInfo = tlvAssertionInfo;
            mTlvFinalChallenge = tlvFinalChallenge;
            mTlvKeyId = tlvKeyId;
            mTlvCounters = tlvCounters;
            mTlvPubKey = tlvPubKey;

            mSecTlvUserMatchedIdInfo = null;
            mTlvExtensionList = null;
        }

        @Override
        public TlvKrd build() {
            final TlvKrd tlvKrd = new TlvKrd(this);
            // Every record made through the builder has passed validate, unlike records decoded
            // from bytes, which the byte constructor does not validate.
            tlvKrd.validate();
            return tlvKrd;
        }

        public Builder setSecTlvUserMatchedIdInfo(SecTlvUserMatchedIdInfo secTlvUserMatchedIdInfo){
            mSecTlvUserMatchedIdInfo = secTlvUserMatchedIdInfo;
            return this;
        }

        /**
         * Stores a copy, so later changes to the caller's list do not reach the built record; a
         * null argument leaves any earlier list in place rather than clearing it.
         */
        public Builder setTlvExtensionList(final List<TlvExtension> tlvExtensionList) {
            if (tlvExtensionList != null) {
                mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
            }
            return this;
        }
    }
}
