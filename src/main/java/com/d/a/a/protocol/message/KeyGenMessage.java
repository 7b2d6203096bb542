/*
 * Builds a password-MAC protected CMP initialization request (PKIBody tag 0) holding
 * CertReqMessages. buildFromParams reads issuerCert, keyGenPosition and keyBackup from the map
 * into fields, then builds the header and the body; the request builders read those fields, so
 * buildBody matches the map only after buildFromParams has stored them. Request 0 comes from the
 * context certificate with optional registration attributes. Request 1 is added when a recipient
 * certificate exists, and when keyBackup is set its controls carry the recipient key encrypted for
 * the issuer.
 */
package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.PublicKeyInfo;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.AttributeBuilder;
import com.d.a.a.protocol.ControlsBuilder;
import com.d.a.a.protocol.CmpMessage;
import com.d.a.a.protocol.PublicKeyInfoBuilder;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.Controls;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class KeyGenMessage
		extends CmpMessage
{
	/**
	 * Issuer certificate from the map; the encrypted auth-code attribute and the backup entry both
	 * read it, so it must be set whenever either is produced.
	 */
	protected CertificateInfo issuerCert = null;
	protected int keyGenPosition = 0;
	/**
	 * True only when the map holds a string that Boolean.valueOf reads as true, such as "true" or
	 * "TRUE".
	 */
	protected boolean keyBackup = false;

	public KeyGenMessage(RequestParams context)
	{
		super(context);
	}

	@Override
	public PKIMessage buildFromParams(Map params)
			throws PkiException
	{
		this.issuerCert = (CertificateInfo) params.get("issuerCert");
		// Missing values default to 0 and false; a present value must be a String or the cast
		// throws ClassCastException, and keyGenPosition must also parse as an int.
		this.keyGenPosition = (params.get("keyGenPosition") == null) ? 0 : Integer.parseInt((String) params.get("keyGenPosition"));
		this.keyBackup = (params.get("keyBackup") != null) ? Boolean.valueOf((String) params.get("keyBackup")).booleanValue() : false;

		byte[] nonce = new byte[128];

		new Random().nextBytes(nonce);

		RequestBuilder builder = new RequestBuilder(context.getUserName(), context.getPassword());
		try
		{
			builder.setSenderName(" ");
			builder.setRecipientName(" ");
			builder.setMessageTime(new Date());
			// Protection is a password-based MAC using the user name and password given to
			// RequestBuilder; the user name's bytes also become the sender nonce.
			builder.setProtectionAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
			builder.setSenderNonce(context.getUserName().getBytes());
			builder.setRecipientKid(nonce);
			// Explicit tag 0 selects the initialization request choice of PKIBody.
			builder.setSignerInfo(PKIBody.getInstance(new DERTaggedObject(true, 0, buildBody())));

			return builder.buildMessage(true);
		}
		catch (IOException e)
		{
			throw new PkiException(e);
		}
		catch (LocalizedException e)
		{
			throw new PkiException(e);
		}
		catch (InvalidKeyException e)
		{
			throw new PkiException(e);
		}
	}

	/**
	 * Always certReqId 1, with controls only for key backup and no registration attributes.
	 */
	CertReqMsg buildEncryptedRequest(PublicKeyInfo pubKey, CertificateInfo signKey)
			throws IOException, LocalizedException
	{
		Controls controls = null;
		if (this.keyBackup)
		{
			ControlsBuilder builder = new ControlsBuilder();
			// The recipient key's encoding is encrypted for the issuer certificate, so issuerCert
			// must be non-null whenever keyBackup is true.
			builder.addEncryptedEntry(this.issuerCert, pubKey.getEncodedKey());
			controls = builder.build();
		}
		CertRequest p10 = new CertRequest(1, toPublicKeyInfo(pubKey.getPublicKey()), controls);
		ASN1EncodableVector seq = new ASN1EncodableVector();
		seq.add(p10);
		seq.add(ProofOfPossessionBuilder.buildCertificate(pubKey).toASN1Primitive());

		return CertReqMsg.getInstance(new DERSequence(seq));
	}

	CertReqMsg buildSignedRequest(PublicKeyInfo pubKey, String authInfo)
			throws IOException, LocalizedException
	{
		// Request id 0 with no controls; registration attributes follow the same rules as in
		// CertMessage.
		CertRequest p10 = new CertRequest(0, toPublicKeyInfo(pubKey.getPublicKey()), null);
		ASN1EncodableVector seq = new ASN1EncodableVector();
		seq.add(p10);
		seq.add(ProofOfPossessionBuilder.buildCertificate(pubKey).toASN1Primitive());

		AttributeBuilder attributes = new AttributeBuilder();
		if ((authInfo != null))
			attributes.addEncryptedKey(this.context, this.issuerCert, authInfo);
		if ((pubKey.getEncodedKey().getKeyType().equals("HSM")) || (pubKey.getEncodedKey().getKeyType().equals("TZ")) || (pubKey.getEncodedKey().getKeyType().equals("NFC")) || (pubKey.getEncodedKey().getKeyType().equals("SS_TEE")))
			attributes.addEmptyAttribute();
		// An empty attribute SEQUENCE is left out of the CertReqMsg.
		if (attributes.size() > 0)
			seq.add(attributes.toSequence());

		return CertReqMsg.getInstance(new DERSequence(seq));
	}

	CertTemplate toPublicKeyInfo(PublicKey publicKey)
	{
		PublicKeyInfoBuilder builder = new PublicKeyInfoBuilder();
		builder.setPublicKey(publicKey);
		return builder.getInfo();
	}

	public CertReqMessages buildBody()
			throws IOException, LocalizedException
	{
		if (context.getCertificate() == null)
			throw new IllegalArgumentException("Signature Key Pair is NULL.");
		ASN1EncodableVector seq = new ASN1EncodableVector();

		seq.add(buildSignedRequest(context.getCertificate(), context.getAuthCode()));

		// Request 1 is added only when a recipient certificate exists.
		if (context.getRecipientCertificate() != null)
			seq.add(buildEncryptedRequest(context.getRecipientCertificate(), null));

		return CertReqMessages.getInstance(new DERSequence(seq));
	}
}
