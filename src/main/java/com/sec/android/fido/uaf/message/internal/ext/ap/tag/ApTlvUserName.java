/*
 * Holds user name bytes under tag 0x0026, created either from a Builder, which validates at once,
 * or from encoded bytes, which are only parsed. encode() writes the array unchanged as the value,
 * and validate() enforces presence and the 128-byte cap.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * 'mUserName' element holds the bytes of the user name of the account used for the operation, at most 128 bytes long.
 */
public final class ApTlvUserName extends Tlv {
	private static final short sTag = 0x0026;

	private final byte[] mUserName;

	private ApTlvUserName(Builder pBuilder) {
		super(sTag);

		mUserName = pBuilder.mUserName;
	}

	public ApTlvUserName(byte[] pEncoded) {
		super(sTag);

		TlvDecoder decoder = TlvDecoder.newDecoder(sTag, pEncoded);

		// No length check here, so a decoded name longer than 128 bytes is kept until validate()
		// is called.
		mUserName = decoder.getValue();
	}

	public static Builder newBuilder(byte[] pUserName) {
		return new Builder(pUserName);
	}

	@Override
	public byte[] encode() {
		return TlvEncoder.newEncoder(sTag).putValue(mUserName).encode();
	}

	public byte[] getUserName() {
		return mUserName;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("TlvUserName").append(" { sTag = ").append(sTag).append(", mUserName = ");

		// Builds the String from the bytes using the platform default charset, as new
		// String(byte[]) does.
		return KeyUtil.appendString(builder, new String(mUserName), " }");
	}

	@Override
	public void validate() {
		Checks.checkNotNull("mUserName is NULL", mUserName);
		// The limit counts bytes, not characters: 128 bytes pass and 129 throw, and a name of 64
		// two-byte characters already reaches the cap.
		Checks.checkArgument(128 >= mUserName.length, "mUserName is TOO LONG(max 128 bytes) : " + mUserName.length);
	}

	public static final class Builder extends Tlv.Builder {
		private byte[] mUserName;

		private Builder(byte[] pUserName) {
			mUserName = pUserName;
		}

		@Override
		public ApTlvUserName build() {
			ApTlvUserName tlv = new ApTlvUserName(this);
			tlv.validate();
			return tlv;
		}
	}
}
