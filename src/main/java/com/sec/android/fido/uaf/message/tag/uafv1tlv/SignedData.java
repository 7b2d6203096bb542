/*
 * Holds the block that an authentication signature covers: seven child elements packed in a TLV
 * container in one fixed order, which is AAID, assertion info, authenticator nonce, final
 * challenge, transaction content hash, key ID and counters. AuthAssertion decodes it from its
 * first child and encodes it back ahead of the signature. Objects are filled either by parsing
 * bytes or by setValue. encode and most getters dereference the fields, so a default-constructed
 * object must get setValue first.
 */
package com.sec.android.fido.uaf.message.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.tag.Aaid;
import com.sec.android.fido.uaf.message.tag.AssertionInfo;
import com.sec.android.fido.uaf.message.tag.AuthenticatorNonce;
import com.sec.android.fido.uaf.message.tag.Counters;
import com.sec.android.fido.uaf.message.tag.FinalChallenge;
import com.sec.android.fido.uaf.message.tag.KeyId;
import com.sec.android.fido.uaf.message.tag.TransactionContentHash;
import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import com.google.common.io.BaseEncoding;

public class SignedData {

	private static short tag = (short) 0x3E04;

	private Aaid aaid;
	private AssertionInfo assertionInfo;
	private AuthenticatorNonce authnrNonce;
	private FinalChallenge finalChallenge;
	private TransactionContentHash tcHash;
	private KeyId keyId;
	private Counters counters;

	public SignedData() {
	}

	public SignedData(byte[] data) {
		TlvDecoder dec = TlvDecoder.newDecoder(tag, data);

		aaid = new Aaid(dec.getTlv());
		// Children are consumed one by one, so this order must match encode; assertion info and
		// counters are parsed with "Auth" here, where Krd passes "Reg".
		assertionInfo = new AssertionInfo(dec.getTlv(), "Auth");
		authnrNonce = new AuthenticatorNonce(dec.getTlv());
		finalChallenge = new FinalChallenge(dec.getTlv());
		// The transaction content hash element is always read and written, and setValue refuses
		// null for it, so callers without a transaction still have to supply an element.
		tcHash = new TransactionContentHash(dec.getTlv());
		keyId = new KeyId(dec.getTlv());
		counters = new Counters(dec.getTlv(), "Auth");
	}

	public byte[] encode() {
		return TlvEncoder.newEncoder(tag).putValue(aaid.encode())
				.putValue(assertionInfo.encode())
				.putValue(authnrNonce.encode())
				.putValue(finalChallenge.encode())
				.putValue(tcHash.encode()).putValue(keyId.encode())
				.putValue(counters.encode()).encode();
	}

	public Aaid getAaid() {
		return aaid;
	}

	public AssertionInfo getAssertionInfo() {
		return assertionInfo;
	}

	public byte[] getAuthenticatorNonce() {
		return authnrNonce.getValue();
	}

	public String getEncodedFinalChallenge() {
		return BaseEncoding.base64().encode(finalChallenge.getValue());
	}

	/**
	 * URL-safe Base64 for the key ID, matching Krd.getEncodedKeyId, while the final challenge uses
	 * the standard alphabet.
	 */
	public String getEncodedKeyId() {
		return BaseEncoding.base64Url().encode(keyId.getValue());
	}

	public byte[] getFinalChallenge() {
		return finalChallenge.getValue();
	}

	public byte[] getKeyId() {
		return keyId.getValue();
	}

	public int getSignCounter() {
		return counters.getSignCounter();
	}

	public byte[] getTcHash() {
		return tcHash.getValue();
	}

	public SignedData setValue(Aaid aaid, AssertionInfo assertionInfo,
			AuthenticatorNonce authNonce, FinalChallenge finalChallenge,
			TransactionContentHash tcHash, KeyId keyId, Counters counters) {

		Checks.checkNotNull("aaid is NULL", aaid);
		Checks.checkNotNull("assertionInfo is NULL", assertionInfo);
		Checks.checkNotNull("authNonce is NULL", authNonce);
		Checks.checkNotNull("finalChallenge is NULL", finalChallenge);
		Checks.checkNotNull("tcHash is NULL", tcHash);
		Checks.checkNotNull("keyId is NULL", keyId);
		Checks.checkNotNull("counters is NULL", counters);

		this.aaid = aaid;
		this.assertionInfo = assertionInfo;
		this.authnrNonce = authNonce;
		this.finalChallenge = finalChallenge;
		this.tcHash = tcHash;
		this.keyId = keyId;
		this.counters = counters;

		return this;
	}

}
