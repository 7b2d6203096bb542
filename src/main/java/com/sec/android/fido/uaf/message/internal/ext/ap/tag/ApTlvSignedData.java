/*
 * Groups ten nested TLV elements under tag 0x0004 and converts them to and from one byte sequence.
 * encode() writes each child's own encoding into the value in a fixed order, and the decoding
 * constructor reads the children back in exactly that order, so the two must stay in step. The
 * Builder takes all ten children at once and validates on build(), whereas the decoding
 * constructor only parses. validate() checks that each child is present and then delegates to that
 * child's own validate().
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * 'SignedData' is the data which has been signed, made of the sequence: 'mApTlvAuthenticatorVersion', 'mApTlvAuthenticationMode',
 * 'mApTlvSignatureAlgorithmEncoding', 'mApTlvAuthenticatorNonce', 'mApTlvFinalChallenge', 'mApTlvTransactionContentHash', 'mApTlvAuthFactor', 'mApTlvAuthType', 'mApTlvAuthInfo' and
 * 'mApTlvDeviceId'
 */
public final class ApTlvSignedData extends Tlv {
	private static final short sTag = 0x0004;

	/**
	 * The ten children, declared in the same order they are encoded and decoded.
	 */
	private final ApTlvAuthenticatorVersion mApTlvAuthenticatorVersion;
	private final ApTlvAuthenticationMode mApTlvAuthenticationMode;
	private final ApTlvSignatureAlgorithmEncoding mApTlvSignatureAlgorithmEncoding;
	private final ApTlvAuthenticatorNonce mApTlvAuthenticatorNonce;
	private final ApTlvFinalChallenge mApTlvFinalChallenge;
	private final ApTlvTransactionContentHash mApTlvTransactionContentHash;
	private final ApTlvAuthFactor mApTlvAuthFactor;
	private final ApTlvAuthType mApTlvAuthType;
	private final ApTlvAuthInfo mApTlvAuthInfo;
	private final ApTlvDeviceId mApTlvDeviceId;

	/**
	 * Copies the Builder's references as they are, so the children are shared with the Builder,
	 * not cloned.
	 */
	private ApTlvSignedData(Builder pBuilder) {
		super(sTag);

		mApTlvAuthenticatorVersion = pBuilder.mApTlvAuthenticatorVersion;
		mApTlvAuthenticationMode = pBuilder.mApTlvAuthenticationMode;
		mApTlvSignatureAlgorithmEncoding = pBuilder.mApTlvSignatureAlgorithmEncoding;
		mApTlvAuthenticatorNonce = pBuilder.mApTlvAuthenticatorNonce;
		mApTlvFinalChallenge = pBuilder.mApTlvFinalChallenge;
		mApTlvTransactionContentHash = pBuilder.mApTlvTransactionContentHash;
		mApTlvAuthFactor = pBuilder.mApTlvAuthFactor;
		mApTlvAuthType = pBuilder.mApTlvAuthType;
		mApTlvAuthInfo = pBuilder.mApTlvAuthInfo;
		mApTlvDeviceId = pBuilder.mApTlvDeviceId;
	}

	/**
	 * Each getTlv() call yields the next nested element, which goes to the child constructor in
	 * the same order encode() writes them. Swapping two lines would hand one child another child's
	 * bytes. Nothing is validated here, so a caller that needs the checks must call validate()
	 * afterwards.
	 */
	public ApTlvSignedData(byte[] pEncoded) {
		super(sTag);

		TlvDecoder decoder = TlvDecoder.newDecoder(sTag, pEncoded);

		mApTlvAuthenticatorVersion = new ApTlvAuthenticatorVersion(decoder.getTlv());
		mApTlvAuthenticationMode = new ApTlvAuthenticationMode(decoder.getTlv());
		mApTlvSignatureAlgorithmEncoding = new ApTlvSignatureAlgorithmEncoding(decoder.getTlv());
		mApTlvAuthenticatorNonce = new ApTlvAuthenticatorNonce(decoder.getTlv());
		mApTlvFinalChallenge = new ApTlvFinalChallenge(decoder.getTlv());
		mApTlvTransactionContentHash = new ApTlvTransactionContentHash(decoder.getTlv());
		mApTlvAuthFactor = new ApTlvAuthFactor(decoder.getTlv());
		mApTlvAuthType = new ApTlvAuthType(decoder.getTlv());
		mApTlvAuthInfo = new ApTlvAuthInfo(decoder.getTlv());
		mApTlvDeviceId = new ApTlvDeviceId(decoder.getTlv());
	}

	/**
	 * Every child is a required argument and the Builder has no setters, so a null passed here
	 * reaches the instance and is rejected only when build() calls validate().
	 */
	public static Builder newBuilder(ApTlvAuthenticatorVersion pApTlvAuthenticatorVersion, ApTlvAuthenticationMode pApTlvAuthenticationMode,
			ApTlvSignatureAlgorithmEncoding pApTlvSignatureAlgorithmEncoding, ApTlvAuthenticatorNonce pApTlvAuthenticatorNonce, ApTlvFinalChallenge pApTlvFinalChallenge,
			ApTlvTransactionContentHash pApTlvTransactionContentHash, ApTlvAuthFactor pApTlvAuthFactor, ApTlvAuthType pApTlvAuthType, ApTlvAuthInfo pApTlvAuthInfo,
			ApTlvDeviceId pApTlvDeviceId) {
		return new Builder(pApTlvAuthenticatorVersion, pApTlvAuthenticationMode, pApTlvSignatureAlgorithmEncoding, pApTlvAuthenticatorNonce, pApTlvFinalChallenge,
				pApTlvTransactionContentHash, pApTlvAuthFactor, pApTlvAuthType, pApTlvAuthInfo, pApTlvDeviceId);
	}

	@Override
	public byte[] encode() {
		// The output of each child's own encode() becomes part of this element's value. The order
		// of these calls defines the byte layout that the decoding constructor expects. A null
		// child throws here, because encode() is called on it directly.
		return TlvEncoder.newEncoder(sTag)
				.putValue(mApTlvAuthenticatorVersion.encode())
				.putValue(mApTlvAuthenticationMode.encode())
				.putValue(mApTlvSignatureAlgorithmEncoding.encode())
				.putValue(mApTlvAuthenticatorNonce.encode())
				.putValue(mApTlvFinalChallenge.encode())
				.putValue(mApTlvTransactionContentHash.encode())
				.putValue(mApTlvAuthFactor.encode())
				.putValue(mApTlvAuthType.encode())
				.putValue(mApTlvAuthInfo.encode())
				.putValue(mApTlvDeviceId.encode()).encode();
	}

	/**
	 * The getters return the stored child references themselves, not copies.
	 */
	public ApTlvAuthFactor getApTlvAuthFactor() {
		return mApTlvAuthFactor;
	}

	public ApTlvAuthInfo getApTlvAuthInfo() {
		return mApTlvAuthInfo;
	}

	public ApTlvAuthType getApTlvAuthType() {
		return mApTlvAuthType;
	}

	public ApTlvAuthenticationMode getApTlvAuthenticationMode() {
		return mApTlvAuthenticationMode;
	}

	public ApTlvAuthenticatorNonce getApTlvAuthenticatorNonce() {
		return mApTlvAuthenticatorNonce;
	}

	public ApTlvAuthenticatorVersion getApTlvAuthenticatorVersion() {
		return mApTlvAuthenticatorVersion;
	}

	public ApTlvDeviceId getApTlvDeviceId() {
		return mApTlvDeviceId;
	}

	public ApTlvFinalChallenge getApTlvFinalChallenge() {
		return mApTlvFinalChallenge;
	}

	public ApTlvSignatureAlgorithmEncoding getApTlvSignatureAlgorithmEncoding() {
		return mApTlvSignatureAlgorithmEncoding;
	}

	public ApTlvTransactionContentHash getApTlvTransactionContentHash() {
		return mApTlvTransactionContentHash;
	}

	@Override
	public String toString() {
		return "ApTlvSignedData" + " { sTag = " + sTag + ", mApTlvAuthenticatorVersion = " + mApTlvAuthenticatorVersion + ", mApTlvAuthenticationMode = "
				+ mApTlvAuthenticationMode + ", mApTlvSignatureAlgorithmEncoding = " + mApTlvSignatureAlgorithmEncoding + ", mApTlvAuthenticatorNonce = "
				+ mApTlvAuthenticatorNonce + ", mApTlvFinalChallenge = " + mApTlvFinalChallenge + ", mApTlvTransactionContentHash = " + mApTlvTransactionContentHash
				+ ", mApTlvAuthFactor = " + mApTlvAuthFactor + ", mApTlvAuthType = " + mApTlvAuthType + ", mApTlvAuthInfo = " + mApTlvAuthInfo + ", mApTlvDeviceId = "
				+ mApTlvDeviceId + " }";
	}

	/**
	 * Checks the children in encoding order and stops at the first failure. Each child is first
	 * checked for null, then its own rules apply. For example, a signature algorithm encoding
	 * other than 3 fails here, while ApTlvTransactionContentHash accepts any hash, including none.
	 */
	@Override
	public void validate() {
		Checks.checkNotNull("mApTlvAuthenticatorVersion is NULL", mApTlvAuthenticatorVersion);
		mApTlvAuthenticatorVersion.validate();
		
		Checks.checkNotNull("mApTlvAuthenticationMode is NULL", mApTlvAuthenticationMode);
		mApTlvAuthenticationMode.validate();
		
		Checks.checkNotNull("mApTlvSignatureAlgorithmEncoding is NULL", mApTlvSignatureAlgorithmEncoding);
		mApTlvSignatureAlgorithmEncoding.validate();
		
		Checks.checkNotNull("mApTlvAuthenticatorNonce is NULL", mApTlvAuthenticatorNonce);
		mApTlvAuthenticatorNonce.validate();
		
		Checks.checkNotNull("mApTlvFinalChallenge is NULL", mApTlvFinalChallenge);
		mApTlvFinalChallenge.validate();
		
		Checks.checkNotNull("mApTlvTransactionContentHash is NULL", mApTlvTransactionContentHash);
		mApTlvTransactionContentHash.validate();
		
		Checks.checkNotNull("mApTlvAuthFactor is NULL", mApTlvAuthFactor);
		mApTlvAuthFactor.validate();
		
		Checks.checkNotNull("mApTlvAuthType is NULL", mApTlvAuthType);
		mApTlvAuthType.validate();
		
		Checks.checkNotNull("mApTlvAuthInfo is NULL", mApTlvAuthInfo);
		mApTlvAuthInfo.validate();
		
		Checks.checkNotNull("mApTlvDeviceId is NULL", mApTlvDeviceId);
		mApTlvDeviceId.validate();
	}

	/**
	 * Holds the ten children between newBuilder() and build(). Because it has no setters, the
	 * values given to newBuilder() are the ones every build() uses.
	 */
	public static final class Builder extends Tlv.Builder {
		private ApTlvAuthenticatorVersion mApTlvAuthenticatorVersion;
		private ApTlvAuthenticationMode mApTlvAuthenticationMode;
		private ApTlvSignatureAlgorithmEncoding mApTlvSignatureAlgorithmEncoding;
		private ApTlvAuthenticatorNonce mApTlvAuthenticatorNonce;
		private ApTlvFinalChallenge mApTlvFinalChallenge;
		private ApTlvTransactionContentHash mApTlvTransactionContentHash;
		private ApTlvAuthFactor mApTlvAuthFactor;
		private ApTlvAuthType mApTlvAuthType;
		private ApTlvAuthInfo mApTlvAuthInfo;
		private ApTlvDeviceId mApTlvDeviceId;

		private Builder(ApTlvAuthenticatorVersion pApTlvAuthenticatorVersion, ApTlvAuthenticationMode pApTlvAuthenticationMode,
				ApTlvSignatureAlgorithmEncoding pApTlvSignatureAlgorithmEncoding, ApTlvAuthenticatorNonce pApTlvAuthenticatorNonce, ApTlvFinalChallenge pApTlvFinalChallenge,
				ApTlvTransactionContentHash pApTlvTransactionContentHash, ApTlvAuthFactor pApTlvAuthFactor, ApTlvAuthType pApTlvAuthType, ApTlvAuthInfo pApTlvAuthInfo,
				ApTlvDeviceId pApTlvDeviceId) {
			mApTlvAuthenticatorVersion = pApTlvAuthenticatorVersion;
			mApTlvAuthenticationMode = pApTlvAuthenticationMode;
			mApTlvSignatureAlgorithmEncoding = pApTlvSignatureAlgorithmEncoding;
			mApTlvAuthenticatorNonce = pApTlvAuthenticatorNonce;
			mApTlvFinalChallenge = pApTlvFinalChallenge;
			mApTlvTransactionContentHash = pApTlvTransactionContentHash;
			mApTlvAuthFactor = pApTlvAuthFactor;
			mApTlvAuthType = pApTlvAuthType;
			mApTlvAuthInfo = pApTlvAuthInfo;
			mApTlvDeviceId = pApTlvDeviceId;
		}

		/**
		 * A failing check throws out of build(), so build() never returns an instance that did not
		 * pass validate().
		 */
		@Override
		public ApTlvSignedData build() {
			ApTlvSignedData tlv = new ApTlvSignedData(this);
			tlv.validate();
			return tlv;
		}
	}
}
