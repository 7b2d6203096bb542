/*
 * Turns the body of a CMP certificate response into encoded certificates, decrypting those that
 * arrive encrypted. parseResponse reads a CertRepMessage, keeps the DER of caPubs as the payload,
 * checks each CertResponse status and appends each certificate's bytes to results.
 * decryptCertOrEncCert either takes a plain certificate or unwraps a symmetric key with RSA and
 * then DES-decrypts the value. The two constructor keys have separate roles: privateKey unwraps an
 * escrowed private key, and recipientKey unwraps the encrypted certificate.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.crmf.EncryptedKey;
import org.bouncycastle.asn1.crmf.EncryptedValue;

public class CertificateResponse extends PkiStatusFormatter {
	/**
	 * Raw list of byte[] certificate encodings; it is never cleared, so a second parseResponse
	 * call appends to the first call's results.
	 */
	protected List results = new ArrayList();
	protected byte[] payload = null;
	/**
	 * Holds the unwrapped symmetric key of the most recent decryption; when both a private key and
	 * a certificate are decrypted, the certificate's key overwrites the private key's.
	 */
	protected byte[] keyEncKey;
	protected byte[] keyData;
	protected EncodableKey privateKey;
	protected EncodableKey recipientKey;

	public CertificateResponse(EncodableKey privateKey, EncodableKey recipientKey) throws IOException {
		this.privateKey = privateKey;
		this.recipientKey = recipientKey;
	}

	public void parseResponse(ASN1Encodable body) throws CertProcessingException, LocalizedException, IOException {
		CertRepMessage cert = CertRepMessage.getInstance(body);

		payload = encoded(cert.getCaPubs());

		CertResponse[] certOrEncCert = cert.getResponse();

		// A status other than granted in any entry throws before that entry is decrypted, leaving
		// the earlier entries already in results.
		for (int index = 0; index < certOrEncCert.length; ++index) {
			checkStatus(certOrEncCert[index].getStatus());
			byte[] certData = decryptCertOrEncCert(certOrEncCert[index].getCertifiedKeyPair());

			results.add(certData);
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] decryptCertOrEncCert(CertifiedKeyPair certOrEncCert)
			throws CertProcessingException, LocalizedException, IOException
	{
		byte[] cert = null;
		if (certOrEncCert.getCertOrEncCert().getCertificate() != null) {
			cert = certOrEncCert.getCertOrEncCert().getCertificate().getX509v3PKCert().getEncoded();
		} else {
			EncryptedValue encryptedKey = value(certOrEncCert.getPrivateKey());
			// The encrypted private key is optional; when present with its symmetric key, it is
			// unwrapped with privateKey and its clear bytes kept in keyData, and the certificate
			// is still decrypted below.
			if ((encryptedKey != null) && (encryptedKey.getEncSymmKey() != null)) {
				keyEncKey = CryptoHelper.rsaWithKey(this.privateKey, encryptedKey.getEncSymmKey().getBytes());
				keyData = CryptoHelper.desDecrypt(keyEncKey, encryptedKey.getEncValue().getBytes());
			}

			EncryptedValue encryptedCert = value(certOrEncCert.getCertOrEncCert().getEncryptedCert());
			if (encryptedCert == null) {
				throw new IllegalStateException("Invalid CertOrEncCert data.");
			}

			if (encryptedCert.getEncSymmKey() == null) {
				throw new IllegalStateException("cannot get Km Certificate!");
			}

			keyEncKey = CryptoHelper.rsaWithKey(this.recipientKey, encryptedCert.getEncSymmKey().getBytes());
			cert = CryptoHelper.desDecrypt(keyEncKey, encryptedCert.getEncValue().getBytes());
		}

		return cert;
	}

	public List getResults() {
		return this.results;
	}

	public byte[] getKeyEncKey() {
		return keyEncKey;
	}

	/** The DER encoding of the certificate list (caPubs, caCerts), or null when there is none. */
	static byte[] encoded(CMPCertificate[] certificates) throws IOException {
		return certificates == null ? null : new DERSequence(certificates).getEncoded();
	}

	/** The EncryptedValue form of an encrypted key (the CA sends no EnvelopedData). */
	static EncryptedValue value(EncryptedKey key) {
		return key == null ? null : EncryptedValue.getInstance(key.getValue());
	}
}
