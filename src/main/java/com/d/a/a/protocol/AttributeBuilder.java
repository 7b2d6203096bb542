package com.d.a.a.protocol;

import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.cmp.client.crypto.AsymmetricCipher;
import com.quaberex.cmp.client.crypto.Digester;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.CertProcessingException;
import com.ellazo.security.asn1.Asn1Encodable;
import com.ellazo.security.asn1.Asn1Null;
import com.ellazo.security.asn1.Asn1String;
import com.ellazo.security.asn1.BitString;
import com.ellazo.security.asn1.DerSequence;
import com.ellazo.security.asn1.EncodableVector;
import com.ellazo.security.asn1.ObjectId;
import com.ellazo.security.asn1.OctetString;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.digest.DigestAlgorithms;
import com.ellazo.security.asn1.keyprotect.AuthCodeInfo;
import com.ellazo.security.asn1.keyprotect.DigestValue;
import com.ellazo.security.asn1.keyprotect.KeyProtectionInfo;
import com.ellazo.security.asn1.keyprotect.ProtectedPayload;
import com.ellazo.security.asn1.pkcs.IssuerAndSerialNumber;
import com.ellazo.security.asn1.pkcs.PkcsObjectIds;
import com.ellazo.security.asn1.x509.AlgorithmId;
import com.ellazo.security.asn1.x509.DistinguishedName;

import java.security.SecureRandom;

public class AttributeBuilder
{
	static final ObjectId	oidFirst	= new ObjectId("1.3.6.1.5.5.7.5.2.1");
	static final ObjectId	oidSecond	= new ObjectId("1.3.6.1.5.5.7.5.2.2");
	static final ObjectId 	oidKeyProtect = new ObjectId("1.2.410.200004.10.1.1.2");
	static final ObjectId 	oidDefault	= new ObjectId("1.2.410.200004.10.1.2");
	
	private EncodableVector 	attributes;

	public AttributeBuilder()
	{
		attributes = new EncodableVector();
	}

	public void addEmptyAttribute() throws CertProcessingException
	{
		addAttribute(oidDefault, new Asn1Null());
	}
	
	public void addAttribute(ObjectId attrOID, Asn1Encodable attrValues)
	{
		attributes.add(new AttributeTypeAndValue(attrOID, attrValues));
	}

	public void addEncryptedKey(RequestParams params, CertificateInfo issuer, String authCode) throws CertProcessingException
	{
		byte[] payload	= new byte[20];
		new SecureRandom().nextBytes(payload);

		params.setPayload(payload);

		AuthCodeInfo keyInfo	= new AuthCodeInfo(new Asn1String(authCode), new OctetString(payload));
		Digester digester	= new Digester("SHA-256");
		digester.update(keyInfo.getEncoded());

		byte[] nonce		= digester.digest();

		digester.reset();
		digester.update(nonce);

		byte[] publicKey	= digester.digest();
		DigestValue keyId	= new DigestValue(new AlgorithmId(DigestAlgorithms.digest), new BitString(publicKey));
		
		ProtectedPayload 	plain	= new ProtectedPayload(keyId, new OctetString(payload));
		AsymmetricCipher	cipher	= new AsymmetricCipher();

		cipher.initWithKeyInfo(issuer);

		byte[] encrypted		= cipher.process(plain.getEncoded());
		KeyProtectionInfo keyProtection 	= new KeyProtectionInfo(
			null,
			new AlgorithmId(DigestAlgorithms.digest),
			new AlgorithmId(PkcsObjectIds.keyEncryption),
			new IssuerAndSerialNumber(new DistinguishedName(true, issuer.getSubjectDn()), issuer.getX509Certificate().getSerialNumber()),
			new BitString(encrypted)
			);

		addAttribute(oidKeyProtect, keyProtection);
	}

	public DerSequence toSequence()
	{
		return new DerSequence(attributes);
	}

	public int size()
	{
		return this.attributes.size();
	}
}
