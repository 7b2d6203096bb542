/*
 * Builds and parses a registration assertion: a TLV container holding key registration data
 * followed by exactly one attestation element, either full or surrogate. attestationType records
 * which one is present and drives both the decode switch and encode. Each setValue overload sets
 * the type and clears the other attestation field, so the two never coexist.
 */
package com.sec.android.fido.uaf.message.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.tag.AttestationBasicFull;
import com.sec.android.fido.uaf.message.tag.AttestationBasicSurrogate;
import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public class RegAssertion {

	private static short tag = (short) 0x3E01;

	private Krd krd;

	// only one attestation data can be set
	private short attestationType;
	private AttestationBasicFull attestationBasicFull;
	private AttestationBasicSurrogate attestationBasicSurrogate;

	public RegAssertion() {
	}

	public RegAssertion setValue(Krd krd,
			AttestationBasicFull attestationBasicFull) {
		Checks.checkNotNull("krd is NULL", krd);
		Checks.checkNotNull("attestationBasicFull is NULL", attestationBasicFull);

		// The tag value 15879 marks full attestation; encode and the decoding constructor both
		// switch on it.
		this.attestationType = 15879;

		this.krd = krd;
		this.attestationBasicFull = attestationBasicFull;
		attestationBasicSurrogate = null;

		return this;
	}

	public RegAssertion(byte[] data) {
		TlvDecoder dec = TlvDecoder.newDecoder(tag, data);

		krd = new Krd(dec.getTlv());

		byte[] tlv = dec.getTlv();
		// The second child's own tag, not its position, chooses the attestation kind; any tag
		// other than 15879 or 15880 stops parsing with IllegalStateException.
		attestationType = dec.getCurTag();

		switch (attestationType) {
		case 15879:
			attestationBasicFull = new AttestationBasicFull(tlv);
			attestationBasicSurrogate = null;
			break;

		case 15880:
			attestationBasicFull = null;
			attestationBasicSurrogate = new AttestationBasicSurrogate(tlv);
			break;

		default:
			throw new IllegalStateException("There is a unknown tag="
					+ attestationType);
		}
	}

	public RegAssertion setValue(Krd krd,
			AttestationBasicSurrogate attestationBasicSurrogate) {
		Checks.checkNotNull("krd is NULL", krd);
		Checks.checkNotNull("attestationBasicSurrogate is NULL",
				attestationBasicSurrogate);

		this.attestationType = 15880;

		this.krd = krd;
		attestationBasicFull = null;
		this.attestationBasicSurrogate = attestationBasicSurrogate;

		return this;
	}

	public byte[] encode() {
		byte[] attestationTlv;

		// The no-argument constructor leaves attestationType at zero, which falls to the default
		// branch here, so encode throws IllegalStateException until a setValue overload has run.
		switch (attestationType) {
		case 15879: {
			attestationTlv = attestationBasicFull.encode();
			break;
		}
		case 15880: {
			attestationTlv = attestationBasicSurrogate.encode();
			break;
		}

		default:
			throw new IllegalStateException("There is a unknown tag="
					+ attestationType);
		}

		byte[] krdTlv = krd.encode();

		return TlvEncoder.newEncoder(tag).putValue(krdTlv)
				.putValue(attestationTlv).encode();
	}

	public AttestationBasicFull getAttestationBasicFull() {
		return attestationBasicFull;
	}

	public AttestationBasicSurrogate getAttestationBasicSurrogate() {
		return attestationBasicSurrogate;
	}

	public Krd getKrd() {
		return krd;
	}
}
