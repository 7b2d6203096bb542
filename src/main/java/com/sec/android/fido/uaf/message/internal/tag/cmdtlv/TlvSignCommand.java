/*
 * Represents one sign command as a tagged TLV container and converts it in both directions. The
 * byte[] constructor reads nested TLVs with TlvDecoder in a fixed order, and encode writes them
 * back through TlvEncoder in that same order, so the two must change together. Objects made in
 * code start from newBuilder, which takes the three required parts, then optional setters, then
 * build, which runs validate before returning. Optional single parts stay null when absent. The
 * two lists stay null rather than empty when no entry was given or read, and encode, validate and
 * the getters all check for that.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAppId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandle;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvTransactionContent;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserVerifyToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvFinalChallenge;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvSignCommand extends Tlv {

    /**
     * Outer tag given to both TlvDecoder.newDecoder and TlvEncoder.newEncoder, so reading and
     * writing use the same value.
     */
    private static final short sTag = 13315;

    /**
     * The final fields are required parts set by every constructor; the non-final ones are
     * optional and left null when absent.
     */
    private final TlvAuthenticatorIndex mTlvAuthenticatorIndex;
    private TlvAppId mTlvAppId;
    private final TlvFinalChallenge mTlvFinalChallenge;
    private TlvTransactionContent mTlvTransactionContent;
    private final TlvKeyHandleAccessToken mTlvKeyHandleAccessToken;
    private TlvUserVerifyToken mTlvUserVerifyToken;
    /**
     * Stays null, not empty, when no key handle was set or decoded, and the getter then returns
     * null too.
     */
    private List<TlvKeyHandle> mTlvKeyHandleList;
    private List<TlvExtension> mTlvExtensionList;

    /**
     * Collects parts for a new command; the required ones come only through newBuilder, since
     * there are no setters for them.
     */
    public static final class Builder extends Tlv.Builder {

        private TlvAuthenticatorIndex mTlvAuthenticatorIndex;
        private TlvAppId mTlvAppId;
        private TlvFinalChallenge mTlvFinalChallenge;
        private TlvTransactionContent mTlvTransactionContent;
        private TlvKeyHandleAccessToken mTlvKeyHandleAccessToken;
        private TlvUserVerifyToken mTlvUserVerifyToken;
        private List<TlvKeyHandle> mTlvKeyHandleList;
        private List<TlvExtension> mTlvExtensionList;

        private Builder(TlvAuthenticatorIndex tlvAuthenticatorIndex,
                TlvFinalChallenge tlvFinalChallenge,
                TlvKeyHandleAccessToken tlvKeyHandleAccessToken) {
            mTlvAuthenticatorIndex = tlvAuthenticatorIndex;
            mTlvFinalChallenge = tlvFinalChallenge;
            mTlvKeyHandleAccessToken = tlvKeyHandleAccessToken;
        }

        @Override
        public TlvSignCommand build() {
            TlvSignCommand object = new TlvSignCommand(this);
            // Checks the assembled object, so a null required part or an invalid child fails here
            // rather than later in encode.
            object.validate();

            return object;
        }

        public Builder setTlvAppId(TlvAppId tlvAppId) {
            mTlvAppId = tlvAppId;
            return this;
        }

        /**
         * Copies the list so later changes by the caller do not reach the built command; a null
         * argument leaves any earlier value in place rather than clearing it.
         */
        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            if (null != tlvExtensionList) {
                mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
            }
            return this;
        }

        /**
         * Same copy and null rule as setTlvExtensionList.
         */
        public Builder setTlvKeyHandleList(List<TlvKeyHandle> tlvKeyHandleList) {
            if (null != tlvKeyHandleList) {
                mTlvKeyHandleList = new ArrayList<TlvKeyHandle>(tlvKeyHandleList);
            }
            return this;
        }

        public Builder setTlvTransactionContent(TlvTransactionContent tlvTransactionContent) {
            mTlvTransactionContent = tlvTransactionContent;
            return this;
        }

        public Builder setTlvUserVerifyToken(TlvUserVerifyToken tlvUserVerifyToken) {
            mTlvUserVerifyToken = tlvUserVerifyToken;
            return this;
        }
    }

    /**
     * Takes the builder's list instances directly; no further copy is made here.
     */
    private TlvSignCommand(Builder builder) {
        super(sTag);

        mTlvAuthenticatorIndex = builder.mTlvAuthenticatorIndex;
        mTlvAppId = builder.mTlvAppId;
        mTlvFinalChallenge = builder.mTlvFinalChallenge;
        mTlvTransactionContent = builder.mTlvTransactionContent;
        mTlvKeyHandleAccessToken = builder.mTlvKeyHandleAccessToken;
        mTlvUserVerifyToken = builder.mTlvUserVerifyToken;
        mTlvKeyHandleList = builder.mTlvKeyHandleList;
        mTlvExtensionList = builder.mTlvExtensionList;
    }

    /**
     * Reads child TLVs strictly in order: each getTlv consumes the next one, while isTag only
     * looks at the next tag to decide whether an optional part is present.
     */
    public TlvSignCommand(byte[] bytes) {
        super(sTag);

        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, bytes);
        // Required, so it is consumed without a tag check.
        mTlvAuthenticatorIndex = new TlvAuthenticatorIndex(decoder.getTlv());
        // optional AppID
        if (decoder.isTag((short) 10244)) {
            mTlvAppId = new TlvAppId(decoder.getTlv());
        }
        mTlvFinalChallenge = new TlvFinalChallenge(decoder.getTlv());
        // optional transaction content
        if (decoder.isTag((short) 10256)) {
            mTlvTransactionContent = new TlvTransactionContent(decoder.getTlv());
        }
        mTlvKeyHandleAccessToken = new TlvKeyHandleAccessToken(decoder.getTlv());
        // optional user verify token
        if (decoder.isTag((short) 10243)) {
            mTlvUserVerifyToken = new TlvUserVerifyToken(decoder.getTlv());
        }
        // zero or more key handles
        if (decoder.isTag((short) 10241)) {
            // The list is created only when at least one key handle follows, so absence yields
            // null rather than an empty list.
            mTlvKeyHandleList = new ArrayList<TlvKeyHandle>();
            // Collects consecutive key handle tags and stops at the first other tag, e.g. key
            // handle, key handle, extension gives a list of two and leaves the extension for the
            // next block.
            while (decoder.isTag((short) 10241)) {
                mTlvKeyHandleList.add(new TlvKeyHandle(decoder.getTlv()));
            }
        }
        // zero or more critical (15889) or normal (15890) extensions
        if (decoder.isTag((short) 15889)
                || decoder.isTag((short) 15890)) {
            mTlvExtensionList = new ArrayList<TlvExtension>();
            while (decoder.isTag((short) 15889)
                    || decoder.isTag((short) 15890)) {
                // The next tag picks the subclass, so critical and normal entries can be
                // interleaved and keep their order in the list.
                if (decoder.isTag((short) 15889)) {
                    mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                } else {
                    mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                }
            }
        }
    }

    /**
     * Null is accepted here and only rejected later by validate during build.
     */
    public static Builder newBuilder(TlvAuthenticatorIndex tlvAuthenticatorIndex,
            TlvFinalChallenge tlvFinalChallenge,
            TlvKeyHandleAccessToken tlvKeyHandleAccessToken) {

        return new Builder(tlvAuthenticatorIndex, tlvFinalChallenge, tlvKeyHandleAccessToken);
    }

    @Override
    public byte[] encode() {

        // Writes children in the same order the byte[] constructor reads them; moving one put
        // without changing the reader would break a round trip.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(mTlvAuthenticatorIndex.encode());
        if (null != mTlvAppId) {
            encoder.putValue(mTlvAppId.encode());
        }
        encoder.putValue(mTlvFinalChallenge.encode());
        if (null != mTlvTransactionContent) {
            encoder.putValue(mTlvTransactionContent.encode());
        }
        encoder.putValue(mTlvKeyHandleAccessToken.encode());
        if (null != mTlvUserVerifyToken) {
            encoder.putValue(mTlvUserVerifyToken.encode());
        }
        // An empty list writes nothing, giving the same bytes as a null list, and those bytes read
        // back as null.
        if (null != mTlvKeyHandleList) {
            for (TlvKeyHandle keyHandle : mTlvKeyHandleList) {
                encoder.putValue(keyHandle.encode());
            }
        }
        if (null != mTlvExtensionList) {
            for (Tlv tlv : mTlvExtensionList) {
                encoder.putValue(tlv.encode());
            }
        }

        return encoder.encode();
    }

    public TlvAppId getTlvAppId() {
        return mTlvAppId;
    }

    public TlvAuthenticatorIndex getTlvAuthenticatorIndex() {
        return mTlvAuthenticatorIndex;
    }

    /**
     * Returns a fresh immutable copy on each call so callers cannot change the stored list;
     * ImmutableList.copyOf throws on a null element.
     */
    public List<TlvExtension> getTlvExtensionList() {
        if (null == mTlvExtensionList) {
            return null;
        }

        return ImmutableList.copyOf(mTlvExtensionList);
    }

    public TlvFinalChallenge getTlvFinalChallenge() {
        return mTlvFinalChallenge;
    }

    public TlvKeyHandleAccessToken getTlvKeyHandleAccessToken() {
        return mTlvKeyHandleAccessToken;
    }

    public List<TlvKeyHandle> getTlvKeyHandleList() {
        if (null == mTlvKeyHandleList) {
            return null;
        }

        return ImmutableList.copyOf(mTlvKeyHandleList);
    }

    public TlvTransactionContent getTlvTransactionContent() {
        return mTlvTransactionContent;
    }

    public TlvUserVerifyToken getTlvUserVerifyToken() {
        return mTlvUserVerifyToken;
    }

    @Override
    public String toString() {

        return "TlvSignCommand { sTag = " + sTag + ", mTlvAuthenticatorIndex = "
                + mTlvAuthenticatorIndex + ", mTlvAppId = " + mTlvAppId
                + ", mTlvFinalChallenge = " + mTlvFinalChallenge + ", mTlvTransactionContent = "
                + mTlvTransactionContent + ", mTlvKeyHandleAccessToken = "
                + mTlvKeyHandleAccessToken + ", mTlvUserVerifyToken = " + mTlvUserVerifyToken
                + ", mTlvKeyHandleList = " + mTlvKeyHandleList + " mTlvExtensionList = "
                + mTlvExtensionList + " }";
    }

    @Override
    public void validate() {

        // Required parts are checked for null before their own validate; optional ones are
        // validated only when present.
        Preconditions.checkNotNull(mTlvAuthenticatorIndex, "mTlvAuthenticatorIndex is NULL");
        mTlvAuthenticatorIndex.validate();
        if (null != mTlvAppId) {
            mTlvAppId.validate();
        }
        Preconditions.checkNotNull(mTlvFinalChallenge, "mTlvFinalChallenge is NULL");
        mTlvFinalChallenge.validate();
        if (null != mTlvTransactionContent) {
            mTlvTransactionContent.validate();
        }
        Preconditions.checkNotNull(mTlvKeyHandleAccessToken, "mTlvKeyHandleAccessToken is NULL");
        mTlvKeyHandleAccessToken.validate();
        if (null != mTlvUserVerifyToken) {
            mTlvUserVerifyToken.validate();
        }
        // Each entry must be non-null and valid; an empty list passes.
        if (null != mTlvKeyHandleList) {
            for (TlvKeyHandle tlvKeyHandle : mTlvKeyHandleList) {
                Preconditions.checkNotNull(tlvKeyHandle, "tlvKeyHandle is NULL");
                tlvKeyHandle.validate();
            }
        }
        if (null != mTlvExtensionList) {
            for (Tlv tlvExtension : mTlvExtensionList) {
                Preconditions.checkNotNull(tlvExtension, "tlvExtension is NULL");
                tlvExtension.validate();
            }
        }
    }

}
