/*
 * Holds a 16-bit attestation type as a tag-length-value element with tag 10247. Building validates
 * the value against the two allowed codes; decoding from bytes reads it with getUint16 and does no
 * check, and encode writes it back as an unsigned 16-bit field.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAttestationType extends Tlv {
	final private static short sTag = 10247;
	private final Short mAttestationType;
	
	private TlvAttestationType(Builder builder) {
		super(sTag);
		mAttestationType = builder.mAttestationType;
	}
	
	public TlvAttestationType(final byte[] tlv) {
		super(sTag);
		TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
		mAttestationType = tlvDecoder.getUint16();
	}

	public static final class Builder extends Tlv.Builder {
		/**
		 * A primitive here means the builder path always supplies a non-null value.
		 */
		private short mAttestationType; /* required */

		private Builder(short attestationType) {
			mAttestationType = attestationType;
		}
		
		@Override
		public TlvAttestationType build() {
			TlvAttestationType tlvAttestationType = new TlvAttestationType(this);
			tlvAttestationType.validate();
			return tlvAttestationType;
		}
	}
	
	public static Builder newBuilder(short attestationType) {
		return new Builder(attestationType);
	}
	
	@Override
	public byte[] encode() {
		TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
		tlvEncoder.putUint16(mAttestationType);
		return tlvEncoder.encode();
	}
	
	public short getAttestationType() {
		return mAttestationType;
	}
	
	@Override
	public String toString() {
		return "TlvAttestationType { sTag = " + sTag + ", mAttestationType = " + mAttestationType + " }";
	}
	
	/**
	 * Exactly two values are accepted: 0x3E07 (15879) and 0x3E08 (15880); 0x3E09 fails. The casts
	 * to short leave these values unchanged because both fit in a signed short.
	 */
	@Override
	public void validate() {
		Checks.checkNotNull("mAttestationType is NULL", mAttestationType);
	    Checks.checkArgument(mAttestationType == (short)0x3E07 || mAttestationType == (short)0x3E08, "mAttestationType is INVALID : " + mAttestationType);
	}
}
