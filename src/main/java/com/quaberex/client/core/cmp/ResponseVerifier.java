package com.quaberex.client.core.cmp;

import com.ellazo.security.a.a.i;
import com.ellazo.security.a.a.n;
import com.ellazo.security.a.a.r;
import com.ellazo.security.a.a.s;
import com.ellazo.security.a.b_2;
import com.ellazo.security.a.d_2;
import com.ellazo.security.a.h.p;
import com.ellazo.security.d.b;
import com.d.a.a.cert.CertificateInfo;
import com.quaberex.cmp.client.crypto.SignatureVerifier;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.quaberex.client.util.codec.MacVerifier;

import java.io.IOException;

public class ResponseVerifier extends ProtectedMessage {
	private CertificateInfo verifyKey;
	private s requestMessage;
	private s pkiMessage;

	public ResponseVerifier(RequestParams params) {
		this(params.getUserName(), params.getPassword());
	}

	public ResponseVerifier(String userName, String password) {
		this(userName, password == null ? null : password.getBytes());
	}

	public ResponseVerifier(String userName, byte[] password) {
		super(userName, password);
		this.verifyKey = null;
		this.requestMessage = null;
	}

	private void verifyMacProtection() throws CertProcessingException {
		byte[] computedMac = computeMac(this.pkiMessage.e(), this.pkiMessage.f());

		boolean rv = MacVerifier.verify(computedMac, this.pkiMessage.g().f());
		if (rv) {
			System.out.println("Mac Verify Success!");
		} else {
			throw new IllegalStateException("protection verify failure!");
		}
	}

	private void verifySignature() throws LocalizedException {
		String algName = b.a(p.j_.e());
		SignatureVerifier verifier = new SignatureVerifier(algName);

		verifier.initWithKeyInfo(this.verifyKey);

		verifier.update(encodeProtectedParts(getHeader(), getBody()));
		verifier.verify(this.pkiMessage.g().f());

		System.out.println("Signature Verify Success!");
	}

	private void verifyNonce() {
		if ((this.requestMessage != null) && (this.requestMessage.e().f() != null)) {
			boolean rv = MacVerifier.verify(this.requestMessage.e().f().e(), this.pkiMessage.e().g().e());
			if (rv) {
				System.out.println("Nonce Verify Success!");
			} else {
				throw new IllegalStateException("Nonce Verify Failure!");
			}
		}
	}

	private void throwIfError() {
		if (this.pkiMessage.f().e() != 23) {
			return;
		}
		i body = i.a(this.pkiMessage.f().f());
		new PkiStatusInfo(body.e()).throwIfFailed();
	}

	public r getHeader() {
		return this.pkiMessage.e();
	}

	public void setVerifyKey(CertificateInfo verifyKey) {
		this.verifyKey = verifyKey;
	}

	public void parseMessage(byte[] data) throws CertProcessingException, IOException {
		d_2 dato = new d_2(data);

		b_2 response = dato.b();

		this.pkiMessage = s.a(response);
	}

	public void setRequestMessage(s requestMessage) {
		this.requestMessage = requestMessage;
	}

	public n getBody() {
		return this.pkiMessage.f();
	}

	public void verifyResponse() throws LocalizedException {
		if (this.pkiMessage.e().e() == null) {
			if (this.pkiMessage.g() == null) {
				verifyNonce();
				throwIfError();
				return;
			}
			verifyMacProtection();
		} else if (this.pkiMessage.e().e().e().equals(p.bi)) {
			verifyMacProtection();
		} else if (this.pkiMessage.e().e().e().equals(p.j_)) {
			verifySignature();
		} else {
			throw new IllegalArgumentException("cannot supported protection algorithm. oid=" + this.pkiMessage.e().e().e().e());
		}

		verifyNonce();
		throwIfError();
	}
}
