/*
 * Represents a register command as a tagged TLV element and converts it in both directions. The
 * byte-array constructor walks a TlvDecoder through the child elements in a fixed order, and
 * encode() writes them back in that same order through a TlvEncoder. Code that assembles a command
 * instead uses newBuilder(), which takes the five mandatory children and lets the optional app id,
 * user verify token and extension list be set. build() then runs validate(), which requires the
 * mandatory children and validates every child that is present.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAppId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAttestationType;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserName;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserVerifyToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvFinalChallenge;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvRegisterCommand extends Tlv {
	/**
	 * Outer tag that encode() writes and that the decoder expects around the whole command.
	 */
	private static final short sTag = 0x3402;

	private final TlvAuthenticatorIndex mTlvAuthenticatorIndex;
	/**
	 * Optional. It stays null when the app id tag is absent from the input or was never set on the
	 * builder, and encode() and validate() then skip it.
	 */
	private TlvAppId mTlvAppId;
	private final TlvFinalChallenge mTlvFinalChallenge;
	private final TlvUserName mTlvUserName;
	private final TlvAttestationType mTlvAttestationType;
	private final TlvKeyHandleAccessToken mTlvKeyHandleAccessToken;
	/**
	 * Optional, like the app id: null means it is left out of encoding and validation.
	 */
	private TlvUserVerifyToken mTlvUserVerifyToken;
	/**
	 * Null, not empty, when no extension tags were read or none were set, so getTlvExtensionList()
	 * can return null.
	 */
	private List<TlvExtension> mTlvExtensionList;

	/**
	 * Shares the builder's list instance, but each setTlvExtensionList call stores a fresh copy,
	 * so a later call on the builder does not alter a command already built.
	 */
	private TlvRegisterCommand(TlvRegisterCommand.Builder builder) {
		super(sTag);

		mTlvAuthenticatorIndex = builder.mTlvAuthenticatorIndex;
		mTlvAppId = builder.mTlvAppId;
		mTlvFinalChallenge = builder.mTlvFinalChallenge;
		mTlvUserName = builder.mTlvUserName;
		mTlvAttestationType = builder.mTlvAttestationType;
		mTlvKeyHandleAccessToken = builder.mTlvKeyHandleAccessToken;
		mTlvUserVerifyToken = builder.mTlvUserVerifyToken;
		mTlvExtensionList = builder.mTlvExtensionList;
	}

	public TlvRegisterCommand(byte [] encoded) {
		super(sTag);

		// The decoder is sequential: each getTlv() consumes the next child, so the reads below
		// must follow the encoded order, which is the order encode() writes.
		final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

		mTlvAuthenticatorIndex       = new TlvAuthenticatorIndex(decoder.getTlv());

		// app id tag
		if (decoder.isTag((short) 0x2804)) {
			// isTag only peeks. When the next tag is something else, nothing is consumed and the
			// final challenge read below receives that element.
			mTlvAppId            = new TlvAppId(decoder.getTlv());
		}
		mTlvFinalChallenge           = new TlvFinalChallenge(decoder.getTlv());
		mTlvUserName                 = new TlvUserName(decoder.getTlv());
		mTlvAttestationType          = new TlvAttestationType(decoder.getTlv());
		mTlvKeyHandleAccessToken     = new TlvKeyHandleAccessToken(decoder.getTlv());

		// user verify token tag
		if (decoder.isTag((short) 0x2803)) {
			mTlvUserVerifyToken      = new TlvUserVerifyToken(decoder.getTlv());
		}

		// critical (0x3E11) and normal (0x3E12) extension tags
		if (decoder.isTag((short) 0x3E11) ||
				decoder.isTag((short) 0x3E12)) {

			// Created only when at least one extension follows, so a command without extensions
			// decodes to a null list. For example, a builder given an empty list encodes no
			// extension bytes, and those bytes decode back to null.
			mTlvExtensionList = new ArrayList<TlvExtension>();
			// Consumes extensions one at a time until the next tag is neither kind. Critical and
			// normal entries keep their encoded order even when interleaved.
			while (decoder.isTag((short) 0x3E11) ||
					decoder.isTag((short) 0x3E12)) {
				if (decoder.isTag((short) 0x3E11)) {
					mTlvExtensionList.add(new TlvExtensionCritical(
							decoder.getTlv()));
				} else {
					mTlvExtensionList.add(new TlvExtensionNormal(
							decoder.getTlv()));
				}
			}
		}

	}

	/**
	 * Takes the five children that validate() requires. Nulls are accepted here and rejected only
	 * when build() validates.
	 */
	public static TlvRegisterCommand.Builder newBuilder(
			TlvAuthenticatorIndex tlvAuthenticatorIndex,
			TlvFinalChallenge tlvFinalChallenge,
			TlvUserName tlvUserName,
			TlvAttestationType tlvAttestationType,
			TlvKeyHandleAccessToken tlvKeyHandleAccessToken ) {

		return new TlvRegisterCommand.Builder(tlvAuthenticatorIndex,
				tlvFinalChallenge, tlvUserName, tlvAttestationType,
				tlvKeyHandleAccessToken);
	}

	@Override
	public byte [] encode() {
		// Each child's encoded bytes are appended as values inside the outer command tag. Optional
		// children are written only when non-null.
		TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

		encoder.putValue(mTlvAuthenticatorIndex.encode());
		if ( null != mTlvAppId ) {
			encoder.putValue(mTlvAppId.encode());
		}
		encoder.putValue(mTlvFinalChallenge.encode());
		encoder.putValue(mTlvUserName.encode());
		encoder.putValue(mTlvAttestationType.encode());
		encoder.putValue(mTlvKeyHandleAccessToken.encode());
		if ( null != mTlvUserVerifyToken ) {
			encoder.putValue(mTlvUserVerifyToken.encode());
		}
		if ( null != mTlvExtensionList ) {
			for (Tlv tlvExtension : mTlvExtensionList) {
				encoder.putValue(tlvExtension.encode());
			}
		}

		return encoder.encode();
	}

	public TlvAppId getTlvAppId() {
		return mTlvAppId;
	}

	public TlvAttestationType getTlvAttestationType() {
		return mTlvAttestationType;
	}

	public TlvAuthenticatorIndex getTlvAuthenticatorIndex() {
		return mTlvAuthenticatorIndex;
	}

	public List<TlvExtension> getTlvExtensionList() {
		if (null == mTlvExtensionList) {
			return null;
		}

		// An immutable copy keeps callers from changing the command's own list. Null is returned
		// above when there are no extensions.
		return ImmutableList.copyOf(mTlvExtensionList);
	}

	public TlvFinalChallenge getTlvFinalChallenge() {
		return mTlvFinalChallenge;
	}

	public TlvKeyHandleAccessToken getTlvKeyHandleAccessToken() {
		return mTlvKeyHandleAccessToken;
	}

	public TlvUserName getTlvUserName() {
		return mTlvUserName;
	}

	public TlvUserVerifyToken getTlvUserVerifyToken() {
		return mTlvUserVerifyToken;
	}

	@Override
	public String toString() {
		return "TlvRegisterCommand { " +
		"sTag = " + sTag + ", " +
		"mTlvAuthenticatorIndex = " + mTlvAuthenticatorIndex + ", " +
		"mTlvAppId = " + mTlvAppId + ", " +
		"mTlvFinalChallenge = " + mTlvFinalChallenge + ", " +
		"mTlvUserName = " + mTlvUserName + ", " +
		"mTlvAttestationType = " + mTlvAttestationType + ", " +
		"mTlvKeyHandleAccessToken = " + mTlvKeyHandleAccessToken + ", " +
		"mTlvUserVerifyToken = " + mTlvUserVerifyToken + " " +
		"mTlvExtensionList = " + mTlvExtensionList + " }";
	}

	/**
	 * Mandatory children must be non-null and valid. Optional ones are validated only when
	 * present, and each extension entry is checked for null before its own validate().
	 */
	@Override
	public void validate() {
		Checks.checkNotNull(
				"mTlvAuthenticatorIndex is NULL",
				mTlvAuthenticatorIndex
		);
		mTlvAuthenticatorIndex.validate();

		if ( null != mTlvAppId ) {
			mTlvAppId.validate();
		}

		Checks.checkNotNull(
				"mTlvFinalChallenge is NULL",
				mTlvFinalChallenge
		);
		mTlvFinalChallenge.validate();

		Checks.checkNotNull(
				"mTlvUserName is NULL",
				mTlvUserName
		);
		mTlvUserName.validate();

		Checks.checkNotNull(
				"mTlvAttestationType is NULL",
				mTlvAttestationType
		);
		mTlvAttestationType.validate();

		Checks.checkNotNull(
				"mTlvKeyHandleAccessToken is NULL",
				mTlvKeyHandleAccessToken
		);
		mTlvKeyHandleAccessToken.validate();

		if ( null != mTlvUserVerifyToken ) {
			mTlvUserVerifyToken.validate();
		}

		if ( null != mTlvExtensionList ) {
			for (Tlv tlvExtension : mTlvExtensionList) {
				Checks.checkNotNull(
						"tlvExtension is NULL",
						tlvExtension
				);
				tlvExtension.validate();
			}
		}
	}

	public static final class Builder extends Tlv.Builder {

		private TlvAuthenticatorIndex mTlvAuthenticatorIndex;
		private TlvAppId mTlvAppId;
		private TlvFinalChallenge mTlvFinalChallenge;
		private TlvUserName mTlvUserName;
		private TlvAttestationType mTlvAttestationType;
		private TlvKeyHandleAccessToken mTlvKeyHandleAccessToken;
		private TlvUserVerifyToken mTlvUserVerifyToken;
		private List<TlvExtension> mTlvExtensionList;

		private Builder(
				TlvAuthenticatorIndex tlvAuthenticatorIndex,
				TlvFinalChallenge tlvFinalChallenge,
				TlvUserName tlvUserName,
				TlvAttestationType tlvAttestationType,
				TlvKeyHandleAccessToken tlvKeyHandleAccessToken ) {

			mTlvAuthenticatorIndex = tlvAuthenticatorIndex;
			mTlvFinalChallenge = tlvFinalChallenge;
			mTlvUserName = tlvUserName;
			mTlvAttestationType = tlvAttestationType;
			mTlvKeyHandleAccessToken = tlvKeyHandleAccessToken;
		}

		@Override
		public TlvRegisterCommand build() {
			// Validation runs right after construction, so a missing or invalid mandatory child
			// surfaces here rather than during encode().
			TlvRegisterCommand obj = new TlvRegisterCommand(this);
			obj.validate();

			return obj;
		}

		public TlvRegisterCommand.Builder setTlvAppId(TlvAppId tlvAppId) {
			mTlvAppId = tlvAppId;
			return this;
		}

		/**
		 * A null argument leaves any previously set list in place. A non-null one is copied, so
		 * later changes to the caller's list do not reach the command.
		 */
		public TlvRegisterCommand.Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
			if (null != tlvExtensionList) {
				mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
			}
			return this;
		}

		public TlvRegisterCommand.Builder setTlvUserVerifyToken(
				TlvUserVerifyToken tlvUserVerifyToken ) {
			mTlvUserVerifyToken = tlvUserVerifyToken;
			return this;
		}
	}
}
