/*
 * Wraps a signed data block and its signature into one TLV container and back. The byte-array
 * constructor reads the two child elements in a fixed order, signed data then signature, and
 * encode writes them in that same order under the class tag, so a decoded object re-encodes to the
 * same layout.
 */
package com.sec.android.fido.uaf.message.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.tag.Signature;
import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public class AuthAssertion {

	private static short tag = (short) 0x3E02;

	private SignedData signedData;
	private Signature signature;

	public AuthAssertion() {
	}

	public AuthAssertion(byte[] data) {
		TlvDecoder dec = TlvDecoder.newDecoder(tag, data);

		signedData = new SignedData(dec.getTlv());
		signature = new Signature(dec.getTlv());
	}

	public byte[] encode() {
		return TlvEncoder.newEncoder(tag)
				.putValue(signedData.encode())
				.putValue(signature.encode())
				.encode();
	}

	/**
	 * Returns only the raw signature bytes, not the Signature element, so signature must have been
	 * set first.
	 */
	public byte[] getSignature() {
		return signature.getValue();
	}

	public SignedData getSignedData() {
		return signedData;
	}

	public AuthAssertion setValue(SignedData signedData, Signature signature) {
		Checks.checkNotNull("signedData is NULL", signedData);
		Checks.checkNotNull("signature is NULL", signature);

		this.signedData = signedData;
		this.signature = signature;

		return this;
	}

}
