package com.quaberex.client.core.cmp;

import com.ellazo.security.a.a.h;
import com.ellazo.security.a.a.m;
import com.ellazo.security.a.b_2;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.io.IOException;

public class CertRequestResponse extends CertificateResponse {
	public CertRequestResponse(EncodableKey privateKey, EncodableKey recipientKey) throws IOException {
		super(privateKey, recipientKey);
	}
	
	public void parseResponse(b_2 body) throws CertProcessingException, LocalizedException, IOException {
		m cert = m.a(body);

		decryptCertOrEncCert(cert.e());

		this.payload = cert.g();
		
		if (cert.f() != null) {
			this.results.add(cert.f().b());
		}

		if (cert.h() != null) {
			h[] certOrEncCerts = cert.h();
			for (int index = 0; index < certOrEncCerts.length; ++index) {
				byte[] certData = decryptCertOrEncCert(certOrEncCerts[index]);
				this.results.add(certData);
			}
		}
	}
}
