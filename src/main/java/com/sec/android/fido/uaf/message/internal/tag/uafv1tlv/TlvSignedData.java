/*
 * Holds the signed portion of an assertion as a TLV container of child TLVs, built either from raw
 * bytes or through a Builder. The byte constructor reads seven mandatory children in a fixed
 * order, then an optional user-matched-id entry, then any run of extension entries. encode writes
 * them back in that same order, so the two must change together. The Builder takes the mandatory
 * children up front, accepts the optional ones through setters, and runs validate on build.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.Message;
import com.sec.android.fido.uaf.message.internal.ext.sec.tag.SecTlvUserMatchedIdInfo;
import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvSignedData extends Tlv {

    /**
     * Tag of this container; it is passed to both the decoder and the encoder, so reading and
     * writing use the same outer tag.
     */
    private static final short sTag = 15876;

    // Optional tags that may follow the mandatory signed data fields
    private static final short TAG_USER_MATCHED_ID_INFO = 260;
    /**
     * Extension entries may carry either of these two tags; the byte constructor turns the first
     * into TlvExtensionCritical and the second into TlvExtensionNormal.
     */
    private static final short TAG_EXTENSION_CRITICAL = 15889;
    private static final short TAG_EXTENSION_NORMAL = 15890;

    private final TlvAaid mTlvAaid;
    private final TlvAssertionInfoSign mTlvAssertionInfo;
    private final TlvAuthenticatorNonce mTlvAuthenticatorNonce;
    private final TlvFinalChallenge mTlvFinalChallenge;
    private final TlvTransactionContentHash mTlvTransactionContentHash;
    private final TlvKeyId mTlvKeyId;
    private final TlvCountersSign mTlvCounters;
    /**
     * Null when the optional user-matched-id entry is absent.
     */
    private final SecTlvUserMatchedIdInfo mSecTlvUserMatchedIdInfo;
    /**
     * Null when no extension entry was read or set; otherwise entries keep the order in which they
     * were read or supplied.
     */
    private final List<TlvExtension> mTlvExtensionList;

    /**
     * Takes the builder's references directly, including its extension list, so two objects built
     * from one builder share that list.
     */
    private TlvSignedData(Builder builder) {
        super(sTag);
        mTlvAaid = builder.mTlvAaid;
        mTlvAssertionInfo = builder.mTlvAssertionInfo;
        mTlvAuthenticatorNonce = builder.mTlvAuthenticatorNonce;
        mTlvFinalChallenge = builder.mTlvFinalChallenge;
        mTlvTransactionContentHash = builder.mTlvTransactionContentHash;
        mTlvKeyId = builder.mTlvKeyId;
        mTlvCounters = builder.mTlvCounters;
        mSecTlvUserMatchedIdInfo = builder.mSecTlvUserMatchedIdInfo;
        mTlvExtensionList = builder.mTlvExtensionList;
    }

    /**
     * Each getTlv call takes the next child, so the seven mandatory children must appear in
     * exactly this order in the input.
     */
    public TlvSignedData(byte[] tlvBytes) {
        super(sTag);
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlvBytes);
        mTlvAaid = new TlvAaid(tlvDecoder.getTlv());
        mTlvAssertionInfo = new TlvAssertionInfoSign(tlvDecoder.getTlv());
        mTlvAuthenticatorNonce = new TlvAuthenticatorNonce(tlvDecoder.getTlv());
        mTlvFinalChallenge = new TlvFinalChallenge(tlvDecoder.getTlv());
        mTlvTransactionContentHash = new TlvTransactionContentHash(tlvDecoder.getTlv());
        mTlvKeyId = new TlvKeyId(tlvDecoder.getTlv());
        mTlvCounters = new TlvCountersSign(tlvDecoder.getTlv());

        // The user-matched-id entry is read only when the next tag matches; otherwise the field
        // stays null and parsing moves on to extensions.
        if (tlvDecoder.isTag(TAG_USER_MATCHED_ID_INFO)) {
            mSecTlvUserMatchedIdInfo = new SecTlvUserMatchedIdInfo(tlvDecoder.getTlv());
        } else {
            mSecTlvUserMatchedIdInfo = null;
        }

        // The list is created only when at least one extension follows, so a container without
        // extensions keeps a null list rather than an empty one.
        if (tlvDecoder.isTag(TAG_EXTENSION_CRITICAL) || tlvDecoder.isTag(TAG_EXTENSION_NORMAL)) {
            mTlvExtensionList = new ArrayList<>();
            // Consumes consecutive extension entries of either tag in any mix; for example
            // critical, normal, critical gives a three-item list in that order. The loop ends at
            // the first tag that is neither.
            while (tlvDecoder.isTag(TAG_EXTENSION_CRITICAL) || tlvDecoder.isTag(TAG_EXTENSION_NORMAL)) {
                if (tlvDecoder.isTag(TAG_EXTENSION_CRITICAL)) {
                    mTlvExtensionList.add(new TlvExtensionCritical(tlvDecoder.getTlv()));
                    // Skips the normal-extension branch for this entry and rechecks the next tag.
                    continue;
                }
                mTlvExtensionList.add(new TlvExtensionNormal(tlvDecoder.getTlv()));
            }
        } else {
            mTlvExtensionList = null;
        }
    }

    public static Builder newBuilder(TlvAaid tlvAaid, TlvAssertionInfoSign tlvAssertionInfo, TlvAuthenticatorNonce tlvAuthenticatorNonce, TlvFinalChallenge tlvFinalChallenge, TlvTransactionContentHash tlvTransactionContentHash, TlvKeyId tlvKeyId, TlvCountersSign tlvCounters) {
        return new Builder(tlvAaid, tlvAssertionInfo, tlvAuthenticatorNonce, tlvFinalChallenge, tlvTransactionContentHash, tlvKeyId, tlvCounters);
    }

    @Override
    public byte[] encode() {
        // Each child encodes itself, and its bytes are appended to this container's value in the
        // same order the byte constructor reads them.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(mTlvAaid.encode());
        tlvEncoder.putValue(mTlvAssertionInfo.encode());
        tlvEncoder.putValue(mTlvAuthenticatorNonce.encode());
        tlvEncoder.putValue(mTlvFinalChallenge.encode());
        tlvEncoder.putValue(mTlvTransactionContentHash.encode());
        tlvEncoder.putValue(mTlvKeyId.encode());
        tlvEncoder.putValue(mTlvCounters.encode());

        // Optional parts are written only when present, so a missing user-matched-id entry or
        // extension list adds no bytes.
        if (mSecTlvUserMatchedIdInfo != null) {
            tlvEncoder.putValue(mSecTlvUserMatchedIdInfo.encode());
        }

        if (mTlvExtensionList != null) {
            for (Tlv tlvExtension : mTlvExtensionList) {
                tlvEncoder.putValue(tlvExtension.encode());
            }
        }

        return tlvEncoder.encode();
    }

    public SecTlvUserMatchedIdInfo getSecTlvUserMatchedIdInfo() {
        return mSecTlvUserMatchedIdInfo;
    }

    public TlvAaid getTlvAaid() {
        return mTlvAaid;
    }

    public TlvAssertionInfoSign getTlvAssertionInfo() {
        return mTlvAssertionInfo;
    }

    public TlvAuthenticatorNonce getTlvAuthenticatorNonce() {
        return mTlvAuthenticatorNonce;
    }

    public TlvCountersSign getTlvCounters() {
        return mTlvCounters;
    }

    /**
     * Both a null and an empty list come back as null, so callers need only one check. Otherwise
     * an immutable Guava copy is returned, and changes made by the caller cannot reach this
     * object's list.
     */
    public List<TlvExtension> getTlvExtensionList() {
        if (mTlvExtensionList == null) {
            return null;
        }
        if (mTlvExtensionList.size() == 0) {
            return null;
        }
        return ImmutableList.copyOf(mTlvExtensionList);
    }

    public TlvFinalChallenge getTlvFinalChallenge() {
        return mTlvFinalChallenge;
    }

    public TlvKeyId getTlvKeyId() {
        return mTlvKeyId;
    }

    public TlvTransactionContentHash getTlvTransactionContentHash() {
        return mTlvTransactionContentHash;
    }

    @Override
    public String toString() {
        // Each child is rendered by its own toString; the extension list prints through List's
        // toString, or as null when absent.
        return "TlvSignedData { " + "sTag = " + sTag + ", mTlvAaid = " + mTlvAaid + ", mTlvAssertionInfo = " + mTlvAssertionInfo + ", mTlvAuthenticatorNonce = " + mTlvAuthenticatorNonce + ", mTlvFinalChallenge = " + mTlvFinalChallenge + ", mTlvTransactionContentHash = " + mTlvTransactionContentHash + ", mTlvKeyId = " + mTlvKeyId + ", mTlvCounters = " + mTlvCounters + ", mSecTlvUserMatchedIdInfo = " + mSecTlvUserMatchedIdInfo + ", mTlvExtensionList = " + mTlvExtensionList + " }";
    }

    @Override
    public void validate() {
        // Each mandatory child is passed to a null check and then asked to validate itself, in
        // encode order.
        Checks.checkNotNull("mTlvAaid is NULL", mTlvAaid);
        mTlvAaid.validate();
        Checks.checkNotNull("mTlvAssertionInfo is NULL", mTlvAssertionInfo);
        mTlvAssertionInfo.validate();
        Checks.checkNotNull("mTlvAuthenticatorNonce is NULL", mTlvAuthenticatorNonce);
        mTlvAuthenticatorNonce.validate();
        Checks.checkNotNull("mTlvFinalChallenge is NULL", mTlvFinalChallenge);
        mTlvFinalChallenge.validate();
        Checks.checkNotNull("mTlvTransactionContentHash is NULL", mTlvTransactionContentHash);
        mTlvTransactionContentHash.validate();
        Checks.checkNotNull("mTlvKeyId is NULL", mTlvKeyId);
        mTlvKeyId.validate();
        Checks.checkNotNull("mTlvCounters is NULL", mTlvCounters);
        mTlvCounters.validate();

        // Optional children are validated only when present, and each extension entry is also
        // null-checked before its own validate call.
        if (mSecTlvUserMatchedIdInfo != null) {
            mSecTlvUserMatchedIdInfo.validate();
        }

        if (mTlvExtensionList != null) {
            for (Tlv tlv : mTlvExtensionList) {
                Message tlvExtension = tlv;
                Checks.checkNotNull("tlvExtension is NULL", tlvExtension);
                tlvExtension.validate();
            }
        }
    }

    /**
     * Collects the children for a new container; the seven mandatory ones are fixed at creation
     * through newBuilder, and only the optional ones have setters.
     */
    public static final class Builder extends Tlv.Builder {
        private final TlvAaid mTlvAaid;
        private TlvAssertionInfoSign mTlvAssertionInfo;
        private TlvAuthenticatorNonce mTlvAuthenticatorNonce;
        private TlvFinalChallenge mTlvFinalChallenge;
        private TlvTransactionContentHash mTlvTransactionContentHash;
        private TlvKeyId mTlvKeyId;
        private TlvCountersSign mTlvCounters;
        private SecTlvUserMatchedIdInfo mSecTlvUserMatchedIdInfo;
        private List<TlvExtension> mTlvExtensionList;

        private Builder(TlvAaid tlvAaid, TlvAssertionInfoSign tlvAssertionInfo, TlvAuthenticatorNonce tlvAuthenticatorNonce, TlvFinalChallenge tlvFinalChallenge, TlvTransactionContentHash tlvTransactionContentHash, TlvKeyId tlvKeyId, TlvCountersSign tlvCounters) {
            mTlvAaid = tlvAaid;
            mTlvAssertionInfo = tlvAssertionInfo;
            mTlvAuthenticatorNonce = tlvAuthenticatorNonce;
            mTlvFinalChallenge = tlvFinalChallenge;
            mTlvTransactionContentHash = tlvTransactionContentHash;
            mTlvKeyId = tlvKeyId;
            mTlvCounters = tlvCounters;
            // Optional parts start absent, matching a decoded container that lacks them.
            mSecTlvUserMatchedIdInfo = null;
            mTlvExtensionList = null;
        }

        @Override
        public TlvSignedData build() {
            TlvSignedData tlvSignedData = new TlvSignedData(this);
            // build calls validate on each new object before handing it out.
            tlvSignedData.validate();
            return tlvSignedData;
        }

        public Builder setSecTlvUserMatchedIdInfo(SecTlvUserMatchedIdInfo secTlvUserMatchedIdInfo) {
            mSecTlvUserMatchedIdInfo = secTlvUserMatchedIdInfo;
            return this;
        }

        /**
         * Stores a copy of the given list, so later changes to the caller's list are not seen.
         * Passing null leaves any earlier list in place rather than clearing it.
         */
        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            if (tlvExtensionList != null) {
                mTlvExtensionList = new ArrayList<>(tlvExtensionList);
            }
            return this;
        }
    }

}
