/*
 * Collects AttributeTypeAndValue entries in insertion order and emits them as one DER SEQUENCE for
 * a request's registration info. addEmptyAttribute adds oidDefault with a NULL value.
 * addEncryptedKey derives a key identifier from the auth code and a fresh random payload, stores
 * the payload in the RequestParams, encrypts identifier and payload for the issuer, and adds the
 * result under oidKeyProtect. size lets callers leave out an empty sequence.
 */
package com.d.a.a.protocol;

import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.cmp.client.crypto.AsymmetricCipher;
import com.quaberex.cmp.client.crypto.Digester;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.CertProcessingException;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import app.asn1.pkcs.EncryptedKeyInfo;
import java.io.IOException;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x500.X500Name;

import java.security.SecureRandom;

public class AttributeBuilder
{
	static final ASN1ObjectIdentifier	oidFirst	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.2.1");
	static final ASN1ObjectIdentifier	oidSecond	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.2.2");
	static final ASN1ObjectIdentifier 	oidKeyProtect = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.2");
	static final ASN1ObjectIdentifier 	oidDefault	= new ASN1ObjectIdentifier("1.2.410.200004.10.1.2");
	
	private ASN1EncodableVector 	attributes;

	public AttributeBuilder()
	{
		attributes = new ASN1EncodableVector();
	}

	public void addEmptyAttribute() throws CertProcessingException
	{
		addAttribute(oidDefault, DERNull.INSTANCE);
	}
	
	public void addAttribute(ASN1ObjectIdentifier attrOID, ASN1Encodable attrValues)
	{
		attributes.add(new AttributeTypeAndValue(attrOID, attrValues));
	}

	public void addEncryptedKey(RequestParams params, CertificateInfo issuer, String authCode) throws CertProcessingException, IOException
	{
		// The 20 random bytes are also stored in params through setPayload; they enter the first
		// hash and are carried again in the encrypted plain text.
		byte[] payload	= new byte[20];
		new SecureRandom().nextBytes(payload);

		params.setPayload(payload);

		// SEQUENCE { authCode UTF8String, random OCTET STRING }
		DERSequence keyInfo	= new DERSequence(new ASN1Encodable[] {new DERUTF8String(authCode), new DEROctetString(payload)});
		// The identifier is a double SHA-256, first over the DER encoding of the SEQUENCE and then
		// over that 32-byte digest; the reset between them keeps the first input out of the second
		// hash.
		Digester digester	= new Digester("SHA-256");
		digester.update(keyInfo.getEncoded());

		byte[] nonce		= digester.digest();

		digester.reset();
		digester.update(nonce);

		byte[] publicKey	= digester.digest();
		// keyId pairs the SHA-256 algorithm identifier with the second digest as a BIT STRING.
		DERSequence keyId	= new DERSequence(new ASN1Encodable[] {new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DERBitString(publicKey)});
		
		DERSequence 	plain	= new DERSequence(new ASN1Encodable[] {keyId, new DEROctetString(payload)});
		AsymmetricCipher	cipher	= new AsymmetricCipher();

		// The cipher takes its key from the issuer certificate info, so issuer must not be null.
		cipher.initWithKeyInfo(issuer);

		byte[] encrypted		= cipher.process(plain.getEncoded());
		// version left out: only tags 1 to 4 are written
		EncryptedKeyInfo keyProtection 	= new EncryptedKeyInfo();
		keyProtection.hashAlgorithm	= new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
		keyProtection.signatureAlgorithm	= new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
		// The issuer's subject DN and certificate serial number identify which certificate's key
		// was used for the encryption.
		keyProtection.attributes	= new IssuerAndSerialNumber(new X500Name(issuer.getSubjectDn()), issuer.getX509Certificate().getSerialNumber());
		keyProtection.payload	= new DERBitString(encrypted);

		addAttribute(oidKeyProtect, keyProtection);
	}

	public DERSequence toSequence()
	{
		// Each call builds a new SEQUENCE from the current entries, so later adds show up only in
		// later results.
		return new DERSequence(attributes);
	}

	public int size()
	{
		return this.attributes.size();
	}
}
