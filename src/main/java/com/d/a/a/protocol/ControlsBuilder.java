/*
 * Gathers CRMF control entries in insertion order and builds a Controls value from them.
 * addCertificate adds oidFive with a CertId naming an existing certificate by issuer DN and serial
 * number. addEncryptedEntry adds oidFive with PKIArchiveOptions whose EncryptedValue carries a key
 * encoding first passed through desEncrypt under a fresh random 8-byte key, and then that result
 * passed through rsaEncrypt with the target certificate's public key.
 */
package com.d.a.a.protocol;

import com.quaberex.client.core.cmp.CryptoHelper;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.crmf.PKIArchiveOptions;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertId;
import org.bouncycastle.asn1.crmf.Controls;
import org.bouncycastle.asn1.crmf.EncryptedKey;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;

import java.security.SecureRandom;

public class ControlsBuilder
{
	static final ASN1ObjectIdentifier	oidOne	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.1");
	static final ASN1ObjectIdentifier	oidTwo	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.2");
	static final ASN1ObjectIdentifier	oidThree	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.3");
	static final ASN1ObjectIdentifier	oidFour	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.4");
	static final ASN1ObjectIdentifier	oidFive	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.5");
	static final ASN1ObjectIdentifier	oidSix	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.6");
	static final ASN1ObjectIdentifier	oidSeven	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.2.1");
	static final ASN1ObjectIdentifier	oidEight	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.2.2");

	private ASN1EncodableVector 	content;

	public ControlsBuilder() {
		content	= new ASN1EncodableVector();
	}

	public Controls build() {
		// Controls.getInstance reads the SEQUENCE built from the entries in the order they were
		// added.
		return Controls.getInstance(new DERSequence(content));
	}
	
	public void addCertificate(CertificateInfo info) {
		// GeneralName tag 4 is directoryName, so the issuer DN goes in as an X.500 name;
		// Integer.parseInt requires a decimal serial within int range or throws
		// NumberFormatException.
		content.add(
			new AttributeTypeAndValue(
				oidFive, 
				new CertId(
					new GeneralName(4, new X500Name(info.getIssuerDn())),
					new ASN1Integer(Integer.parseInt(info.getSerialNumber()))
				)
			)
		);
	}

	public void addEncryptedEntry(CertificateInfo targetCert, EncodableKey key) throws CertProcessingException, LocalizedException {
		// The 8 random bytes are the key for desEncrypt; its output is then passed to rsaEncrypt
		// with the target certificate's public key.
		byte[] passKey	= new byte[8];
		new SecureRandom().nextBytes(passKey);

		byte[] cipher1	= CryptoHelper.desEncrypt(passKey, key.getEncoded());
		byte[] cipher2	= CryptoHelper.rsaEncrypt(targetCert.getX509Certificate().getPublicKey(), cipher1);

		// In the EncryptedValue, cipher2 fills the encSymmKey field and cipher1 the encValue
		// field; intendedAlg, symmAlg, keyAlg and valueHint are left absent.
		content.add(new AttributeTypeAndValue(
			oidFive, new PKIArchiveOptions(
				new EncryptedKey(
					new EncryptedValue(null, null,
						new DERBitString(cipher2), null, null,
						new DERBitString(cipher1)
					)
				)
			)
		));
	}
}
