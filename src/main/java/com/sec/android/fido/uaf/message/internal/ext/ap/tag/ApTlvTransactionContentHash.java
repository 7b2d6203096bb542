/*
 * Carries an optional byte array under tag 0x0039, set through the Builder or read from encoded
 * bytes. encode() omits the value when no array is set. validate() places no limits, so any array,
 * an empty array or none at all passes build().
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * 'mTcHash' element is the hash of the displayed transaction content. If no hash is set, only the TLV tag and length are encoded.
 */
public final class ApTlvTransactionContentHash extends Tlv {
	private static final short sTag = 0x0039;

	/**
	 * Null when the Builder's setTcHash() was never called or was given null.
	 */
	private final byte[] mTcHash;

	private ApTlvTransactionContentHash(Builder pBuilder) {
		super(sTag);

		mTcHash = pBuilder.mTcHash;
	}

	public ApTlvTransactionContentHash(byte[] pEncoded) {
		super(sTag);

		TlvDecoder decoder = TlvDecoder.newDecoder(sTag, pEncoded);

		mTcHash = decoder.getValue();
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public byte[] encode() {
		// A null array takes the second branch rather than being passed to putValue().
		if (null != mTcHash) {
			return TlvEncoder.newEncoder(sTag).putValue(mTcHash).encode();
		}
		
		return TlvEncoder.newEncoder(sTag).encode();
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in later encode()
	 * calls.
	 */
	public byte[] getTcHash() {
		return mTcHash;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("ApTlvTransactionContentHash").append(" { sTag = ").append(sTag).append(", mTcHash = ");

		return KeyUtil.appendBytes(builder, null == mTcHash ? null : mTcHash, " }");
	}

	@Override
	public void validate() {
	}

	public static final class Builder extends Tlv.Builder {
		private byte[] mTcHash;

		private Builder() {
		}

		@Override
		public ApTlvTransactionContentHash build() {
			ApTlvTransactionContentHash tlv = new ApTlvTransactionContentHash(this);
			tlv.validate();
			return tlv;
		}

		public Builder setTcHash(byte[] pTcHash) {
			mTcHash = pTcHash;
			return this;
		}
	}
}
