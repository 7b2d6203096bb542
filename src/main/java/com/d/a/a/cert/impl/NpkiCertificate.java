/*
 * Decodes one NPKI certificate with BouncyCastle's X509CertParser and exposes it through
 * CertificateInfo using only the standard JCA X509Certificate. The constructor reads the
 * certificate and keeps its DER re-encoding; the DN, serial, key and certificate getters all read
 * from that one parsed object, and toString renders the stored DER as PEM.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.CertDecodeException;
import com.quaberex.sdk.core.io.PemOutputStream;
import org.bouncycastle.jce.provider.X509CertParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class NpkiCertificate implements CertificateInfo {
	
	protected X509Certificate x509Cert = null;
	private byte[] encoded = null;
	private NpkiMarker certMarker = null;

	protected boolean initialized = false;
	
	public NpkiCertificate(byte[] x509Certificate) throws CertDecodeException {
		// engineInit binds the input stream and must run before engineRead.
		X509CertParser reader = new X509CertParser();
		reader.engineInit(new ByteArrayInputStream(x509Certificate));
		try {
			this.x509Cert = (X509Certificate) reader.engineRead();
			// encoded comes from the parsed certificate rather than the caller's bytes, so
			// getEncoded returns the certificate's own DER encoding.
			this.encoded = x509Cert.getEncoded();
		} catch (org.bouncycastle.x509.util.StreamParsingException e) {
			// Parse failures and re-encoding failures map to the same message key.
			throw new CertDecodeException("sg.certificate.failCertificateDecoding", e);
		} catch (CertificateEncodingException e) {
			throw new CertDecodeException("sg.certificate.failCertificateDecoding", e);
		}
	}

	/* ***********************
	 * private functions
	 * */
	private String toPem(byte[] encoded){
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PemOutputStream out = new PemOutputStream(bout,
				"-----BEGIN CERTIFICATE-----",
				"-----END CERTIFICATE-----");
		try{
			out.write(encoded);
			out.flush();
		}catch(IOException e){
			throw new IllegalStateException(e.getMessage());
		}

		return bout.toString();
	}
	
	/* ********************
	 * public methods - CertificateInfo Implementation
	 * */
	@Override
	public String getProviderType() {
		return "NPKI";
	}

	@Override
	public String getSubjectDn() {
		return this.x509Cert.getSubjectDN().getName();
	}

	@Override
	public String getIssuerDn() {
		return this.x509Cert.getIssuerDN().getName();
	}

	@Override
	public String getSerialNumber() {
		return this.x509Cert.getSerialNumber().toString();
	}

	@Override
	public byte[] getEncoded() {
		// Returns the stored array itself; changes by the caller alter what later calls and
		// toString see.
		return this.encoded;
	}

	@Override
	public X509Certificate getX509Certificate() {
		return this.x509Cert;
	}

	/**
	 * Gets public key that associated with this certificate
	 * 
	 * @return java.security.PublicKey instance of public key
	 */
	public PublicKey getPublicKey(){
		return this.x509Cert.getPublicKey();
	}
	
	@Override
	public String toString(){
		return toPem(this.encoded);
	}
}
