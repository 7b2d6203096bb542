/*
 * Stores one authenticator index byte as a tag-length-value element with tag 10253. The value
 * travels as a signed Java byte through builder, decoder and encoder, and is widened to an
 * unsigned number only when read through getAuthenticatorIndex.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAuthenticatorIndex extends Tlv {
	final private static short sTag = 10253;
	private final Byte mAuthenticatorIndex;
	
	private TlvAuthenticatorIndex(Builder builder) {
		super(sTag);
		mAuthenticatorIndex = builder.mAuthenticatorIndex;
	}
	
	public TlvAuthenticatorIndex(final byte[] tlv) {
		super(sTag);
		TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
		mAuthenticatorIndex = tlvDecoder.getByte();
	}

	public static final class Builder extends Tlv.Builder {
		private Byte mAuthenticatorIndex; /* required */

		private Builder(byte authenticatorIndex) {
			mAuthenticatorIndex = authenticatorIndex;
		}
		
		@Override
		public TlvAuthenticatorIndex build() {
			TlvAuthenticatorIndex tlvAuthenticatorIndex = new TlvAuthenticatorIndex(this);
			tlvAuthenticatorIndex.validate();
			return tlvAuthenticatorIndex;
		}
	}
	
	public static Builder newBuilder(byte authenticatorIndex) {
		return new Builder(authenticatorIndex);
	}
	
	@Override
	public byte[] encode() {
		TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
		tlvEncoder.putByte(mAuthenticatorIndex);
		return tlvEncoder.encode();
	}
	
	/**
	 * Masking with 0xFF gives the unsigned value 0 to 255: a stored byte of -1 (0xFF) returns 255,
	 * and 5 returns 5.
	 */
	public short getAuthenticatorIndex() {
		return (short)(mAuthenticatorIndex & 0xFF);
	}

	@Override
	public String toString() {
		// Prints the signed byte, so index 255 shows here as -1.
		return "TlvAuthenticatorIndex { sTag = " + sTag + ", mAuthenticatorIndex = " + mAuthenticatorIndex + " }";
	}
	
	@Override
	public void validate() {
		// Every byte value is allowed; only a missing value is rejected.
		Checks.checkNotNull("mAuthenticatorIndex is NULL", mAuthenticatorIndex);
	}
}
