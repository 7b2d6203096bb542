/*
 * Wraps one unsigned 16-bit value under tag 0x002A, built either from a Builder, which validates
 * it at once, or from encoded bytes, which are only parsed. encode() and the decoding constructor
 * use the same tag and a single uint16 value, and validate() is the only place the accepted value
 * is enforced.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * 'mAlgorithmEncoding' element (16 bits) which encodes the signature algorithm encoding specifier of the algorithm used to perform the signature. Only the value 3 is accepted.
 */
public final class ApTlvSignatureAlgorithmEncoding extends Tlv {
	private static final short sTag = 0x002A;

	private final Short mAlgorithmEncoding;

	private ApTlvSignatureAlgorithmEncoding(Builder pBuilder) {
		super(sTag);

		mAlgorithmEncoding = pBuilder.mAlgorithmEncoding;
	}

	public ApTlvSignatureAlgorithmEncoding(byte[] pEncoded) {
		super(sTag);

		TlvDecoder decoder = TlvDecoder.newDecoder(sTag, pEncoded);

		// No validate() call here, so a decoded value other than 3 is kept until a caller runs
		// validate().
		mAlgorithmEncoding = decoder.getUint16();
	}

	/**
	 * Java widens the byte argument to the short the Builder stores.
	 */
	public static Builder newBuilder(byte pAlgorithmEncoding) {
		return new Builder(pAlgorithmEncoding);
	}

	@Override
	public byte[] encode() {
		return TlvEncoder.newEncoder(sTag).putUint16(mAlgorithmEncoding).encode();
	}

	public short getAlgorithmEncoding() {
		return mAlgorithmEncoding;
	}

	@Override
	public String toString() {
		return "ApTlvSignatureAlgorithmEncoding" + " { sTag = " + sTag + ", mAlgorithmEncoding = " + mAlgorithmEncoding + " }";
	}

	@Override
	public void validate() {
		Checks.checkNotNull("mAlgorithmEncoding is NULL", mAlgorithmEncoding);
		// Unboxes the Short and compares it numerically: 3 passes, while 2 throws with the message
		// 'mAlgorithmEncoding is INVALID :  2'.
		Checks.checkArgument(3 == mAlgorithmEncoding, "mAlgorithmEncoding is INVALID :  " + mAlgorithmEncoding);
	}

	public static final class Builder extends Tlv.Builder {
		private Short mAlgorithmEncoding;

		private Builder(short pAlgorithmEncoding) {
			mAlgorithmEncoding = pAlgorithmEncoding;
		}

		@Override
		public ApTlvSignatureAlgorithmEncoding build() {
			ApTlvSignatureAlgorithmEncoding tlv = new ApTlvSignatureAlgorithmEncoding(this);
			tlv.validate();
			return tlv;
		}
	}
}
