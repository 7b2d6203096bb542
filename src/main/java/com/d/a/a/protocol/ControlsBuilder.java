package com.d.a.a.protocol;

import com.quaberex.client.core.cmp.CryptoHelper;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.ellazo.security.asn1.Asn1Integer;
import com.ellazo.security.asn1.DerSequence;
import com.ellazo.security.asn1.EncodableVector;
import com.ellazo.security.asn1.ObjectId;
import com.ellazo.security.asn1.OctetString;
import com.ellazo.security.asn1.crmf.ArchiveOptions;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.crmf.CertId;
import com.ellazo.security.asn1.crmf.Controls;
import com.ellazo.security.asn1.crmf.EncryptedKey;
import com.ellazo.security.asn1.crmf.EncryptedValue;
import com.ellazo.security.asn1.x509.DistinguishedName;
import com.ellazo.security.asn1.x509.GeneralName;

import java.security.SecureRandom;

public class ControlsBuilder
{
	static final ObjectId	oidOne	= new ObjectId("1.3.6.1.5.5.7.5.1.1");
	static final ObjectId	oidTwo	= new ObjectId("1.3.6.1.5.5.7.5.1.2");
	static final ObjectId	oidThree	= new ObjectId("1.3.6.1.5.5.7.5.1.3");
	static final ObjectId	oidFour	= new ObjectId("1.3.6.1.5.5.7.5.1.4");
	static final ObjectId	oidFive	= new ObjectId("1.3.6.1.5.5.7.5.1.5");
	static final ObjectId	oidSix	= new ObjectId("1.3.6.1.5.5.7.5.1.6");
	static final ObjectId	oidSeven	= new ObjectId("1.3.6.1.5.5.7.5.2.1");
	static final ObjectId	oidEight	= new ObjectId("1.3.6.1.5.5.7.5.2.2");

	private EncodableVector 	content;

	public ControlsBuilder() {
		content	= new EncodableVector();
	}

	public Controls build() {
		return Controls.getInstance(new DerSequence(content));
	}
	
	public void addCertificate(CertificateInfo info) {
		content.add(
			new AttributeTypeAndValue(
				oidFive, 
				new CertId(
					new GeneralName(4, new DistinguishedName(true, info.getIssuerDn())),
					new Asn1Integer(Integer.parseInt(info.getSerialNumber()))
				)
			)
		);
	}

	public void addEncryptedEntry(CertificateInfo targetCert, EncodableKey key) throws CertProcessingException, LocalizedException {
		byte[] passKey	= new byte[8];
		new SecureRandom().nextBytes(passKey);

		byte[] cipher1	= CryptoHelper.desEncrypt(passKey, key.getEncoded());
		byte[] cipher2	= CryptoHelper.rsaEncrypt(targetCert.getX509Certificate().getPublicKey(), cipher1);

		content.add(new AttributeTypeAndValue(
			oidFive, new ArchiveOptions(
				new EncryptedKey(
					new EncryptedValue(
						new OctetString(cipher2),
						new OctetString(cipher1)
					)
				)
			)
		));
	}
}
