/*
 * Wraps a CertTemplateBuilder to fill a CRMF certificate template with a serial number and a
 * public key, re-parsing the key's encoding into a SubjectPublicKeyInfo; getInfo builds the
 * template from whatever has been set so far.
 */
package com.d.a.a.protocol;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.security.PublicKey;

public class PublicKeyInfoBuilder
{
	private CertTemplateBuilder	info;

	public PublicKeyInfoBuilder()
	{
		info	= new CertTemplateBuilder();
	}

	public CertTemplate getInfo()
	{
		return info.build();
	}

	public void setSerialNumber(int serialNumber)
	{
		info.setSerialNumber(new ASN1Integer(serialNumber));
	}

	public void setPublicKey(PublicKey key)
	{
		// A parse failure comes out as IllegalArgumentException carrying only the message, not the
		// IOException as its cause.
		try
		{
			( info).setPublicKey(SubjectPublicKeyInfo.getInstance(new ASN1InputStream(key.getEncoded()).readObject()));
		}
		catch (IOException io)
		{
			throw new IllegalArgumentException(io.getMessage());
		}
	}
}
