/*
 * Represents one sign response as a tagged TLV container, read from bytes by the byte[]
 * constructor or built with newBuilder, setters and build, and written back by encode. The status
 * code is the only required part. After it comes at most one of two alternatives, a list of user
 * name and key handle entries or a single authenticator assertion, then any extensions. The
 * constructor reads those later parts only when the status is 0, validate likewise inspects them
 * only then, and both construction paths end in validate.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorAssertion;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvStatusCode;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserNameAndKeyHandle;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvSignResponse extends Tlv {

    /**
     * Outer tag given to both the decoder and the encoder.
     */
    private static final short sTag = 13827;

    private final TlvStatusCode mTlvStatusCode;
    /**
     * First alternative; encode always rejects it being set together with the assertion, while
     * validate rejects that only when the status is 0.
     */
    private List<TlvUserNameAndKeyHandle> mTlvUserNameAndKeyHandleList;
    private TlvAuthenticatorAssertion mTlvAuthenticatorAssertion;
    private List<TlvExtension> mTlvExtensionList;

    public static final class Builder extends Tlv.Builder {

        private TlvStatusCode mTlvStatusCode;
        private List<TlvUserNameAndKeyHandle> mTlvUserNameAndKeyHandleList;
        private TlvAuthenticatorAssertion mTlvAuthenticatorAssertion;
        private List<TlvExtension> mTlvExtensionList;

        private Builder(TlvStatusCode tlvStatusCode) {
            mTlvStatusCode = tlvStatusCode;
        }

        @Override
        public TlvSignResponse build() {
            TlvSignResponse object = new TlvSignResponse(this);
            // Runs validate, so a status outside the accepted set fails here, as does setting both
            // alternatives when the status is 0.
            object.validate();

            return object;
        }

        public Builder setTlvAuthenticatorAssertion(
                TlvAuthenticatorAssertion tlvAuthenticatorAssertion) {
            mTlvAuthenticatorAssertion = tlvAuthenticatorAssertion;
            return this;
        }

        /**
         * Copies the list; a null argument keeps any earlier value.
         */
        public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
            if (null != tlvExtensionList) {
                mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
            }
            return this;
        }

        public Builder setTlvUserNameAndKeyHandleList(
                List<TlvUserNameAndKeyHandle> tlvUserNameAndKeyHandleList) {
            if (null != tlvUserNameAndKeyHandleList) {
                mTlvUserNameAndKeyHandleList =
                        new ArrayList<TlvUserNameAndKeyHandle>(tlvUserNameAndKeyHandleList);
            }
            return this;
        }
    }

    private TlvSignResponse(Builder builder) {
        super(sTag);

        mTlvStatusCode = builder.mTlvStatusCode;
        mTlvUserNameAndKeyHandleList = builder.mTlvUserNameAndKeyHandleList;
        mTlvAuthenticatorAssertion = builder.mTlvAuthenticatorAssertion;
        mTlvExtensionList = builder.mTlvExtensionList;
    }

    public TlvSignResponse(byte[] bytes) {
        super(sTag);

        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, bytes);
        // Read first because its value decides whether anything else is parsed; for a non-zero
        // status any following bytes are left unread.
        mTlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // the remaining fields are only present on success
        if (mTlvStatusCode.getValue() == 0) {
            // either a list of user name and key handle entries or a single assertion
            if (decoder.isTag((short) 14338)) {
                mTlvUserNameAndKeyHandleList = new ArrayList<TlvUserNameAndKeyHandle>();
                while (decoder.isTag((short) 14338)) {
                    mTlvUserNameAndKeyHandleList.add(new TlvUserNameAndKeyHandle(decoder.getTlv()));
                }
                // Setting the other alternative to null explicitly keeps the two exclusive, which
                // validate relies on.
                mTlvAuthenticatorAssertion = null;
            } else if (decoder.isTag((short) 10255)) {
                mTlvUserNameAndKeyHandleList = null;
                mTlvAuthenticatorAssertion = new TlvAuthenticatorAssertion(decoder.getTlv());
            } else {
                // Neither alternative is allowed; encode then writes only the status and
                // extensions.
                mTlvUserNameAndKeyHandleList = null;
                mTlvAuthenticatorAssertion = null;
            }

            // zero or more critical (15889) or normal (15890) extensions
            if (decoder.isTag((short) 15889)
                    || decoder.isTag((short) 15890)) {
                mTlvExtensionList = new ArrayList<TlvExtension>();
                while (decoder.isTag((short) 15889)
                        || decoder.isTag((short) 15890)) {
                    // Critical and normal entries can be interleaved and keep their order.
                    if (decoder.isTag((short) 15889)) {
                        mTlvExtensionList.add(new TlvExtensionCritical(decoder.getTlv()));
                    } else {
                        mTlvExtensionList.add(new TlvExtensionNormal(decoder.getTlv()));
                    }
                }
            }
        }
        // Validates the decoded result, so an unlisted status value makes checkState throw
        // IllegalStateException from this constructor.
        validate();
    }

    /**
     * Null passes here and is caught by validate in build.
     */
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {

        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(mTlvStatusCode.encode());

        // Handles list only, assertion only, and both set; when both are null nothing is written
        // for the choice, and this check runs whatever the status.
        if (null != mTlvUserNameAndKeyHandleList && null == mTlvAuthenticatorAssertion) {
            for (TlvUserNameAndKeyHandle userNameAndKeyHandle : mTlvUserNameAndKeyHandleList) {
                encoder.putValue(userNameAndKeyHandle.encode());
            }
        } else if (null == mTlvUserNameAndKeyHandleList && null != mTlvAuthenticatorAssertion) {
            encoder.putValue(mTlvAuthenticatorAssertion.encode());
        } else if (null != mTlvUserNameAndKeyHandleList && null != mTlvAuthenticatorAssertion) {
            throw new IllegalStateException("either mTlvUserNameAndKeyHandleList"
                    + " or mTlvAuthenticatorAssertion should be available");
        }
        // Written last, after the choice, matching the order the constructor reads.
        if (null != mTlvExtensionList) {
            for (Tlv tlv : mTlvExtensionList) {
                encoder.putValue(tlv.encode());
            }
        }

        return encoder.encode();
    }

    public TlvAuthenticatorAssertion getTlvAuthenticatorAssertion() {
        return mTlvAuthenticatorAssertion;
    }

    public List<TlvExtension> getTlvExtensionList() {
        if (null == mTlvExtensionList) {
            return null;
        }

        return ImmutableList.copyOf(mTlvExtensionList);
    }

    public TlvStatusCode getTlvStatusCode() {
        return mTlvStatusCode;
    }

    /**
     * Null when the assertion or neither alternative is held; otherwise a fresh immutable copy.
     */
    public List<TlvUserNameAndKeyHandle> getTlvUserNameAndKeyHandleList() {
        if (null == mTlvUserNameAndKeyHandleList) {
            return null;
        }

        return ImmutableList.copyOf(mTlvUserNameAndKeyHandleList);
    }

    @Override
    public String toString() {

        return "TlvSignResponse { sTag = " + sTag + ", mTlvStatusCode = " + mTlvStatusCode
                + ", mTlvChoice = " + mTlvUserNameAndKeyHandleList + ", mTlvAuthenticatorAssertion = "
                + mTlvAuthenticatorAssertion + " mTlvExtensionList = " + mTlvExtensionList + " }";
    }

    @Override
    public void validate() {

        Preconditions.checkNotNull(mTlvStatusCode, "mTlvStatusCode is NULL");
        mTlvStatusCode.validate();
        // Accepted values are 0 through 5 in any order of the checks below; e.g. 6 fails
        // checkState with the INVALID message.
        short stsCode = mTlvStatusCode.getValue();
        Preconditions.checkState(stsCode == 0 || 2 == stsCode || 3 == stsCode || 5 == stsCode || 4 == stsCode
                || 1 == stsCode, "mTlvStatusCode is INVALID");
        // The alternatives and extensions are checked only for status 0; for other values they are
        // not inspected.
        if (mTlvStatusCode.getValue() == 0) {
            if (null != mTlvUserNameAndKeyHandleList && null == mTlvAuthenticatorAssertion) {
                for (TlvUserNameAndKeyHandle userNameAndKeyHandle : mTlvUserNameAndKeyHandleList) {
                    Preconditions.checkNotNull(userNameAndKeyHandle, "tlvUserNameAndKeyHandle is NULL");
                    userNameAndKeyHandle.validate();
                }
            } else if (null == mTlvUserNameAndKeyHandleList && null != mTlvAuthenticatorAssertion) {
                mTlvAuthenticatorAssertion.validate();
            } else if (null != mTlvUserNameAndKeyHandleList && null != mTlvAuthenticatorAssertion) {
                throw new IllegalStateException("either mTlvUserNameAndKeyHandleList"
                        + " or mTlvAuthenticatorAssertion should be available");
            }
            if (null != mTlvExtensionList) {
                for (Tlv tlvExtension : mTlvExtensionList) {
                    Preconditions.checkNotNull(tlvExtension, "tlvExtension is NULL");
                    tlvExtension.validate();
                }
            }
        }
    }
}
