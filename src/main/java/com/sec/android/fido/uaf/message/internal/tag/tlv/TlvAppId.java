/*
 * Carries an application identifier as raw bytes inside a tag-length-value element with tag 10244.
 * The builder path validates the length, while the byte-array constructor just takes the decoded
 * value and leaves validation to the caller.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAppId extends Tlv {
	final private static short sTag = 10244;
	private final byte[] mAppId;
	
	private TlvAppId(Builder builder) {
		super(sTag);
		mAppId = builder.mAppId;
	}
	
	public TlvAppId(final byte[] tlv) {
		super(sTag);
	
		TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
		mAppId = tlvDecoder.getValue();
	}

	
	public static final class Builder extends Tlv.Builder {
		private byte[] mAppId; /* required */
		
		/**
		 * Keeps the caller's array itself, so later changes to that array also change the built
		 * element.
		 */
		private Builder(byte[] appId) {
			mAppId = appId;
		}
		
		@Override
		public TlvAppId build() {
			TlvAppId tlvAppId = new TlvAppId(this);
			tlvAppId.validate();
			return tlvAppId;
		}
	}
	
	public static Builder newBuilder(byte[] appId) {
		return new Builder(appId);
	}
	
	@Override
	public byte[] encode() {
		TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
		tlvEncoder.putValue(mAppId);
		return tlvEncoder.encode();
	}
	
	public byte[] getAppId() {
		return mAppId;
	}
	
	@Override
	public String toString() {
		// The bytes are turned into text with the platform default charset.
		return "TlvAppId { sTag = " + sTag + ", mAppId = " + (new String(mAppId)) + " }";
	}
	
	/**
	 * An empty array passes; 512 bytes passes and 513 fails.
	 */
	@Override
	public void validate() {
		Checks.checkNotNull("mAppId is NULL", mAppId);
		Checks.checkArgument(mAppId.length <= 512, "mAppId is TOO LONG(max 512 bytes) : " + mAppId.length);
	}
}
