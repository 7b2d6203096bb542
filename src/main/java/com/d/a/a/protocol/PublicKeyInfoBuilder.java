package com.d.a.a.protocol;

import com.ellazo.security.asn1.Asn1InputStream;
import com.ellazo.security.asn1.Asn1Integer;
import com.ellazo.security.asn1.crmf.CertTemplate;
import com.ellazo.security.asn1.x509.SubjectKeyInfo;

import java.io.IOException;
import java.security.PublicKey;

public class PublicKeyInfoBuilder
{
	private CertTemplate	info;

	public PublicKeyInfoBuilder()
	{
		info	= new CertTemplate();
	}

	public CertTemplate getInfo()
	{
		return info;
	}

	public void setVersion(int version)
	{
		info.setVersion(new Asn1Integer(version));
	}

	public void setPublicKey(PublicKey key)
	{
		try
		{
			( info).setPublicKey(SubjectKeyInfo.getInstance(new Asn1InputStream(key.getEncoded()).readObject()));
		}
		catch (IOException io)
		{
			throw new IllegalArgumentException(io.getMessage());
		}
	}
}
