/*
 * Decodes one GPKI certificate from DER or PEM bytes at construction and answers CertificateInfo
 * queries from it. initialize brings the input to DER, then the GPKI library object serves DN,
 * serial number and public key lookups while the JCA X509Certificate is what getX509Certificate
 * returns. Both objects and the DER bytes are set once in the constructor; GPKI library errors
 * during later queries surface as IllegalStateException.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateMarker;
import com.d.a.a.exception.CertDecodeException;
import com.quaberex.sdk.core.io.PemOutputStream;
import com.quaberex.sdk.util.codec.Base64;
import com.quaberex.sdk.util.codec.HexEncoder;
import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PublicKey;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.ellazo.security.EllazoProvider;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Holds the certificate twice: as the GPKI library object for DN, serial and key, and as a
 * standard X509Certificate from a CertificateFactory using provider EllazoProvider.PROVIDER_NAME.
 */
public class GpkiCertificate implements CertificateInfo {
	/**
	 * Same OID value that AutoCertificateParser compares against the subject key algorithm to pick
	 * GPKI.
	 */
	public static final ASN1ObjectIdentifier GPKI_POLICY_OID = new ASN1ObjectIdentifier("1.2.410.200004.1.21");
	
	protected X509Certificate gpkiCert = null;
	private java.security.cert.X509Certificate x509Cert = null;
	/**
	 * DER form of the certificate; getEncoded and toString both read it.
	 */
	private byte[] encoded = null;
	private CertificateMarker certMarker = null;

	protected boolean initialized = false;
	
	public GpkiCertificate(byte[] x509Certificate) throws CertDecodeException {
		initialize(x509Certificate);
	}

	/* ***********************
	 * private functions
	 * */
	private void initialize(byte[] x509Certificate) throws CertDecodeException{
		// Bytes without the PEM header are taken as DER unchanged; otherwise the PEM armor is
		// stripped and the body Base64-decoded.
		if(isPemEncoded(x509Certificate)){
			encoded = x509Certificate;
		}else{
			encoded = Base64.decode(
				HexEncoder.extractBetween(
						HexEncoder.normalize(
								new String(x509Certificate)), 
								"-----BEGIN CERTIFICATE-----", 
								"-----END CERTIFICATE-----"));
		}
		
		try{
			// Both decoders read the same DER and a failure in either aborts construction, so a
			// constructed instance has both set.
			this.gpkiCert = new X509Certificate(encoded);
			// Needs the provider named EllazoProvider.PROVIDER_NAME to be registered; otherwise
			// NoSuchProviderException is wrapped below.
			this.x509Cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509", EllazoProvider.PROVIDER_NAME)
				.generateCertificate(new ByteArrayInputStream( encoded ));
		}catch(GpkiApiException e){
			// GPKI library failures get a message key; JCA and provider failures are wrapped with
			// the cause alone.
			throw new CertDecodeException("sg.certificate.failCertificateDecoding", e);
		} catch (CertificateException e) {
			throw new CertDecodeException(e);
		} catch(NoSuchProviderException e){
			throw new CertDecodeException(e);
		}	
	}
	
	// true when the data does not start with the PEM certificate header
	private boolean isPemEncoded(byte[] x509Certificate){
		byte[] prefix = new byte["-----BEGIN CERTIFICATE-----".length()];
		// Input shorter than the header length makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(x509Certificate, 0, prefix, 0, prefix.length);
		return !(HexEncoder.areEqual(prefix, "-----BEGIN CERTIFICATE-----".getBytes()));
	}
	
	/* ********************
	 * public methods
	 * */
	@Override
	public String getProviderType() {
		return "GPKI";
	}

	/**
	 * Armors DER bytes between the certificate BEGIN and END lines through PemOutputStream; flush
	 * runs before bout is read so pending output is included, and an IOException becomes
	 * IllegalStateException carrying only its message.
	 */
	public String toPem(byte[] encoded){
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
	
	@Override
	public String getSubjectDn() {
		// The DN, serial and key getters use the GPKI library and rethrow its checked
		// GpkiApiException unchecked, keeping only the message.
		try {
			return gpkiCert.getSubjectDN();
		} catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public String getIssuerDn() {
		try {
			return gpkiCert.getIssuerDN();
		} catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public String getSerialNumber() {
		try {
			return gpkiCert.getSerialNumber().toString();
		} catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public byte[] getEncoded() {
		// Returns the stored array itself, so a caller that modifies it changes what later calls
		// and toString see.
		return this.encoded;
	}

	@Override
	public java.security.cert.X509Certificate getX509Certificate() {
		return this.x509Cert;
	}

	public PublicKey getPublicKey(){
		try {
			// Returns the GPKI library's PublicKey type, not java.security.PublicKey.
			return this.gpkiCert.getSubjectPublicKeyInfo();
		} catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
	
	@Override
	public String toString(){
		// PEM text of the stored DER.
		return toPem(this.encoded);
	}
}
