/*
 * Parses a CMP key-recovery response (KeyRecRepContent) into the same payload and results fields
 * that CertificateResponse fills from a CertRepMessage. The single overall status is checked
 * first, so a response that is not granted throws before any field changes. CA certificates become
 * the payload. The results then receive the new signing certificate's encoding followed by each
 * decrypted key-pair history entry.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;

public class CertRequestResponse extends CertificateResponse {
	public CertRequestResponse(EncodableKey privateKey, EncodableKey recipientKey) throws IOException {
		super(privateKey, recipientKey);
	}
	
	public void parseResponse(ASN1Encodable body) throws CertProcessingException, LocalizedException, IOException {
		KeyRecRepContent cert = KeyRecRepContent.getInstance(body);

		checkStatus(cert.getStatus());

		this.payload = encoded(cert.getCaCerts());
		
		if (cert.getNewSigCert() != null) {
			this.results.add(cert.getNewSigCert().getEncoded());
		}

		if (cert.getKeyPairHist() != null) {
			CertifiedKeyPair[] certOrEncCerts = cert.getKeyPairHist();
			for (int index = 0; index < certOrEncCerts.length; ++index) {
				byte[] certData = decryptCertOrEncCert(certOrEncCerts[index]);
				this.results.add(certData);
			}
		}
	}
}
