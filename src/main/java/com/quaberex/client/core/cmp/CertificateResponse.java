package com.quaberex.client.core.cmp;

import com.ellazo.security.a.a.f;
import com.ellazo.security.a.a.g;
import com.ellazo.security.a.a.h;
import com.ellazo.security.a.b.i;
import com.ellazo.security.a.b_2;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CertificateResponse extends PkiStatusFormatter {
	protected List results = new ArrayList();
	protected byte[] payload = null;
	protected byte[] keyEncKey;
	protected byte[] keyData;
	protected EncodableKey privateKey;
	protected EncodableKey recipientKey;

	public CertificateResponse(EncodableKey privateKey, EncodableKey recipientKey) throws IOException {
		this.privateKey = privateKey;
		this.recipientKey = recipientKey;
	}

	public void parseResponse(b_2 body) throws CertProcessingException, LocalizedException, IOException {
		f cert = f.a(body);

		payload = cert.e();

		g[] certOrEncCert = cert.f();

		for (int index = 0; index < certOrEncCert.length; ++index) {
			decryptCertOrEncCert(certOrEncCert[index].e());
			byte[] certData = decryptCertOrEncCert(certOrEncCert[index].f());

			results.add(certData);
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] decryptCertOrEncCert(h certOrEncCert)
			throws CertProcessingException, LocalizedException 
	{
		byte[] cert = null;
		if (certOrEncCert.e().e() != null) {
			cert = certOrEncCert.e().e().e().b();
		} else {
			i encryptedKey = certOrEncCert.f();
			if ((encryptedKey != null) && (encryptedKey.e() != null)) {
				keyEncKey = CryptoHelper.rsaWithKey(this.privateKey, encryptedKey.e().f());
				keyData = CryptoHelper.desDecrypt(keyEncKey, encryptedKey.f().f());
			}

			i encryptedCert = certOrEncCert.e().f();
			if (encryptedCert == null) {
				throw new IllegalStateException("Invalid CertOrEncCert data.");
			}

			if (encryptedCert.e() == null) {
				throw new IllegalStateException("cannot get Km Certificate!");
			}

			keyEncKey = CryptoHelper.rsaWithKey(this.recipientKey, encryptedCert.e().f());
			cert = CryptoHelper.desDecrypt(keyEncKey, encryptedCert.f().f());
		}

		return cert;
	}

	public List getResults() {
		return this.results;
	}

	public byte[] getKeyEncKey() {
		return keyEncKey;
	}
}
