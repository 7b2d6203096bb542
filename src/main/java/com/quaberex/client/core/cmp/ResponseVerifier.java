/*
 * Parses a CMP response and checks its protection, nonce and error status before the body is used.
 * Calls must come in order. parseMessage sets the message that every getter and check reads, and
 * setRequestMessage and setVerifyKey supply the sent request and the signer key. verifyResponse
 * then picks MAC or signature checking from the header's protection algorithm. Failures surface as
 * IllegalStateException, or IllegalArgumentException for an unknown algorithm.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.CertificateInfo;
import com.quaberex.cmp.client.crypto.SignatureVerifier;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.quaberex.client.util.codec.MacVerifier;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class ResponseVerifier extends ProtectedMessage {
	private CertificateInfo verifyKey;
	private PKIMessage requestMessage;
	private PKIMessage pkiMessage;

	public ResponseVerifier(RequestParams params) {
		this(params.getUserName(), params.getPassword());
	}

	public ResponseVerifier(String userName, String password) {
		// Password bytes use the platform charset and must equal the secret the sender's MAC was
		// computed with.
		this(userName, password == null ? null : password.getBytes());
	}

	public ResponseVerifier(String userName, byte[] password) {
		super(userName, password);
		this.verifyKey = null;
		this.requestMessage = null;
	}

	private void verifyMacProtection() throws CertProcessingException {
		// Recomputes the DES CBC-MAC over the received header and body with this object's secret
		// and compares it with the protection bits through MacVerifier.
		byte[] computedMac = computeMac(this.pkiMessage.getHeader(), this.pkiMessage.getBody());

		boolean rv = MacVerifier.verify(computedMac, this.pkiMessage.getProtection().getBytes());
		if (rv) {
			System.out.println("Mac Verify Success!");
		} else {
			throw new IllegalStateException("protection verify failure!");
		}
	}

	private void verifySignature() throws LocalizedException {
		String algName = new DefaultAlgorithmNameFinder().getAlgorithmName(PKCSObjectIdentifiers.sha1WithRSAEncryption);
		SignatureVerifier verifier = new SignatureVerifier(algName);

		// verifyKey must be set through setVerifyKey first; it is null after construction.
		verifier.initWithKeyInfo(this.verifyKey);

		verifier.update(encodeProtectedParts(getHeader(), getBody()));
		if (!verifier.verify(this.pkiMessage.getProtection().getBytes())) {
			throw new IllegalStateException("protection verify failure!");
		}

		System.out.println("Signature Verify Success!");
	}

	private void verifyNonce() {
		// Skipped when no request is known or the request carried no sender nonce; otherwise a
		// response without recipNonce fails.
		if ((this.requestMessage != null) && (this.requestMessage.getHeader().getSenderNonce() != null)) {
			boolean rv = this.pkiMessage.getHeader().getRecipNonce() != null
					&& MacVerifier.verify(this.requestMessage.getHeader().getSenderNonce().getOctets(), this.pkiMessage.getHeader().getRecipNonce().getOctets());
			if (rv) {
				System.out.println("Nonce Verify Success!");
			} else {
				throw new IllegalStateException("Nonce Verify Failure!");
			}
		}
	}

	private void throwIfError() {
		if (this.pkiMessage.getBody().getType() != PKIBody.TYPE_ERROR) {
			return;
		}
		ErrorMsgContent body = ErrorMsgContent.getInstance(this.pkiMessage.getBody().getContent());
		// An error body whose status is 0 passes without an exception.
		new PkiStatusInfo(body.getPKIStatusInfo()).throwIfFailed();
	}

	public PKIHeader getHeader() {
		return this.pkiMessage.getHeader();
	}

	public void setVerifyKey(CertificateInfo verifyKey) {
		this.verifyKey = verifyKey;
	}

	public void parseMessage(byte[] data) throws CertProcessingException, IOException {
		ASN1InputStream dato = new ASN1InputStream(data);

		// Only the first ASN.1 object is read; any bytes after it are ignored.
		ASN1Primitive response = dato.readObject();

		this.pkiMessage = PKIMessage.getInstance(response);
	}

	public void setRequestMessage(PKIMessage requestMessage) {
		this.requestMessage = requestMessage;
	}

	public PKIBody getBody() {
		return this.pkiMessage.getBody();
	}

	public void verifyResponse() throws LocalizedException {
		if (this.pkiMessage.getHeader().getProtectionAlg() == null) {
			// With neither algorithm nor protection, the nonce and error checks run first, so an
			// unprotected error reply reports the server's status instead of the generic message.
			if (this.pkiMessage.getProtection() == null) {
				verifyNonce();
				throwIfError();
				throw new IllegalStateException("protection missing!");
			}
			// Protection bits without an algorithm are treated as the MAC form.
			verifyMacProtection();
		} else if (this.pkiMessage.getHeader().getProtectionAlg().getAlgorithm().equals(CMPObjectIdentifiers.passwordBasedMac)) {
			verifyMacProtection();
		} else if (this.pkiMessage.getHeader().getProtectionAlg().getAlgorithm().equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
			verifySignature();
		} else {
			throw new IllegalArgumentException("cannot supported protection algorithm. oid=" + this.pkiMessage.getHeader().getProtectionAlg().getAlgorithm().getId());
		}

		verifyNonce();
		throwIfError();
	}
}
