/*
 * Holds key registration data: six child elements read from and written to a TLV container in one
 * fixed order, which is AAID, assertion info, final challenge, key ID, counters and public key.
 * The byte constructor and setValue are the two ways to fill it. encode and every getter
 * dereference the fields, so an object made with the no-argument constructor needs setValue before
 * use. Getters hand out raw child values or text forms of them.
 */
package com.sec.android.fido.uaf.message.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.tag.Aaid;
import com.sec.android.fido.uaf.message.tag.AssertionInfo;
import com.sec.android.fido.uaf.message.tag.Counters;
import com.sec.android.fido.uaf.message.tag.FinalChallenge;
import com.sec.android.fido.uaf.message.tag.KeyId;
import com.sec.android.fido.uaf.message.tag.PubKey;
import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import com.google.common.io.BaseEncoding;

public class Krd {

	private static short tag = (short) 0x3E03;

	private Aaid aaid;
	private AssertionInfo assertionInfo;
	private FinalChallenge finalChallenge;
	private KeyId keyId;
	private Counters counters;
	private PubKey publicKey;

	public Krd() {
	}

	public Krd(byte[] data) {
		TlvDecoder dec = TlvDecoder.newDecoder(tag, data);

		// Each getTlv call consumes the next child, so these lines must stay in the order encode
		// writes them; assertion info and counters are parsed with "Reg", where SignedData passes
		// "Auth".
		aaid = new Aaid(dec.getTlv());
		assertionInfo = new AssertionInfo(dec.getTlv(), "Reg");
		finalChallenge = new FinalChallenge(dec.getTlv());
		keyId = new KeyId(dec.getTlv());
		counters = new Counters(dec.getTlv(), "Reg");
		publicKey = new PubKey(dec.getTlv());
	}

	public byte[] encode() {
		return TlvEncoder.newEncoder(tag)
				.putValue(aaid.encode())
				.putValue(assertionInfo.encode())
				.putValue(finalChallenge.encode())
				.putValue(keyId.encode())
				.putValue(counters.encode())
				.putValue(publicKey.encode())
				.encode();
	}

	public String getAaid() {
		// Decodes every byte of the AAID with the platform default charset, since this
		// String(byte[], int, int) overload gets offset 0 and the full length.
		return new String(aaid.getValue(), (short) 0, aaid.getValue().length);
	}

	public AssertionInfo getAssertionInfo() {
		return assertionInfo;
	}

	public String getEncodedFinalChallenge() {
		return BaseEncoding.base64().encode(finalChallenge.getValue());
	}

	/**
	 * The key ID uses the URL-safe Base64 alphabet, unlike the challenge and public key getters,
	 * which use standard Base64.
	 */
	public String getEncodedKeyId() {
		return BaseEncoding.base64Url().encode(keyId.getValue());
	}

	public String getEncodedPublicKey() {
		return BaseEncoding.base64().encode(publicKey.getValue());
	}

	public byte[] getFinalChallenge() {
		return finalChallenge.getValue();
	}

	public byte[] getKeyId() {
		return keyId.getValue();
	}

	public byte[] getPublicKey() {
		return publicKey.getValue();
	}

	public byte[] getRawAaid() {
		return aaid.getValue();
	}

	public int getRegCounter() {
		return counters.getRegCounter();
	}

	public int getSignCounter() {
		return counters.getSignCounter();
	}

	public Krd setValue(Aaid aaid, AssertionInfo assertionInfo,
			FinalChallenge challenge, KeyId keyId, Counters counters,
			PubKey publicKey) {

		Checks.checkNotNull("aaid is NULL", aaid);
		Checks.checkNotNull("assertionInfo is NULL", assertionInfo);
		Checks.checkNotNull("challenge is NULL", challenge);
		Checks.checkNotNull("keyId is NULL", keyId);
		Checks.checkNotNull("counters is NULL", counters);
		Checks.checkNotNull("publicKey is NULL", publicKey);

		this.aaid = aaid;
		this.assertionInfo = assertionInfo;
		this.finalChallenge = challenge;
		this.keyId = keyId;
		this.counters = counters;
		this.publicKey = publicKey;

		return this;
	}
}
