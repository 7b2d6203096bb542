/*
 * Wraps a single version byte as a tag-length-value element with tag 10254. Instances come either
 * from the builder, which validates, or from raw bytes through TlvDecoder, which does not; encode
 * writes the byte back through TlvEncoder under the same tag.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvApiVersion extends Tlv {
	final private static short sTag = 10254;
	private final Byte mVersion;
	
	private TlvApiVersion(Builder builder) {
		super(sTag);
		mVersion = builder.mVersion;
	}
	
	/**
	 * Takes whatever byte the decoder returns; call validate afterwards to reject anything other
	 * than 1.
	 */
	public TlvApiVersion(final byte[] tlv) {
		super(sTag);
		TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
		mVersion = tlvDecoder.getByte();
	}

	public static final class Builder extends Tlv.Builder {
		private Byte mVersion; /* required */

		private Builder(byte version) {
			mVersion = version;
		}
		
		@Override
		public TlvApiVersion build() {
			TlvApiVersion tlvApiVersion = new TlvApiVersion(this);
			tlvApiVersion.validate();
			return tlvApiVersion;
		}
	}
	
	public static Builder newBuilder(byte version) {
		return new Builder(version);
	}
	
	@Override
	public byte[] encode() {
		TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
		tlvEncoder.putByte(mVersion);
		return tlvEncoder.encode();
	}
	
	public byte getVersion() {
		return mVersion;
	}

	@Override
	public String toString() {
		return "TlvApiVersion { sTag = " + sTag + ", mVersion = " + mVersion + " }";
	}
	
	/**
	 * Only version 1 passes; any other byte, such as 2, fails the Checks argument test.
	 */
	@Override
	public void validate() {
		Checks.checkNotNull("mVersion is NULL", mVersion);
		Checks.checkArgument(mVersion == 0x01, "mVersion is INVALID : " + mVersion);
	}
}
