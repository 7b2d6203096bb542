/*
 * Wraps either a registration assertion or an authentication assertion inside an outer
 * tag-length-value element with tag 10255. Decoding looks at the tag of the inner element to pick
 * which class parses it, encoding nests the inner element's full encoding as this element's value,
 * and validation checks the outer field and then delegates to the inner element.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvRegAssertion;

public final class TlvAuthenticatorAssertion extends Tlv {
	final private static short sTag = 10255;
	private final Tlv mTlvAssertion;
	
	private TlvAuthenticatorAssertion(Builder builder) {
		super(sTag);
		mTlvAssertion = builder.mTlvAssertion;
	}
	
	public TlvAuthenticatorAssertion(final byte[] tlv) {
		super(sTag);
		
		TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
		
		// The inner tag is tested before getTlv is called so the right parser gets the inner
		// bytes; tag 0x3E01 selects TlvRegAssertion and 0x3E02 selects TlvAuthAssertion.
		if (tlvDecoder.isTag((short) 0x3E01)) {
			mTlvAssertion = new TlvRegAssertion(tlvDecoder.getTlv());
		}
		else if (tlvDecoder.isTag((short) 0x3E02)) {
			mTlvAssertion = new TlvAuthAssertion(tlvDecoder.getTlv());
		}
		else {
			// Any other inner tag stops decoding here, so the constructor never returns an
			// instance without an assertion.
			throw new IllegalStateException("Unsupported tag");
		}
	}

	public static final class Builder extends Tlv.Builder {
		private Tlv mTlvAssertion; /* required */
		
		private Builder(Tlv tlvAssertion) {
			mTlvAssertion = tlvAssertion;
		}
		
		@Override
		public TlvAuthenticatorAssertion build() {
			TlvAuthenticatorAssertion tlvAuthenticatorAssertion= new TlvAuthenticatorAssertion(this);
			tlvAuthenticatorAssertion.validate();
			return tlvAuthenticatorAssertion;
		}
	}
	
	public static Builder newBuilder(Tlv tlvAssertion) {
		return new Builder(tlvAssertion);
	}
	
	@Override
	public byte[] encode() {
		TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
		tlvEncoder.putValue(mTlvAssertion.encode());
		return tlvEncoder.encode();
	}
	
	public Tlv getTlvAssertion() {
		return mTlvAssertion;
	}
	
	@Override
	public String toString() {
		return "TlvAuthenticatorAssertion { sTag = " + sTag + ", mTlvAssertion = " + mTlvAssertion + " }";
	}
	
	@Override
	public void validate() {
		Checks.checkNotNull("mTlvAssertion is NULL", mTlvAssertion);
		mTlvAssertion.validate();
	}
}
