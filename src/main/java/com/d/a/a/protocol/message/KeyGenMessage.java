package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.pkilib.toolkit.cmp.base.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.PublicKeyInfo;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.AttributeBuilder;
import com.d.a.a.protocol.ControlsBuilder;
import com.d.a.a.protocol.Message2;
import com.d.a.a.protocol.PublicKeyInfoBuilder;
import com.ellazo.security.asn1.Asn1Integer;
import com.ellazo.security.asn1.DerSequence;
import com.ellazo.security.asn1.EncodableVector;
import com.ellazo.security.asn1.TaggedObject;
import com.ellazo.security.asn1.cmp.PkiBody;
import com.ellazo.security.asn1.cmp.PkiMessage;
import com.ellazo.security.asn1.crmf.CertReqMessages;
import com.ellazo.security.asn1.crmf.CertReqMsg;
import com.ellazo.security.asn1.crmf.CertRequest;
import com.ellazo.security.asn1.crmf.CertTemplate;
import com.ellazo.security.asn1.pkcs.PkcsObjectIds;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class KeyGenMessage
		extends Message2
{
	protected CertificateInfo issuerCert = null;
	protected int keyGenPosition = 0;
	protected boolean keyBackup = false;

	public KeyGenMessage(RequestParams context)
	{
		super(context);
	}

	@Override
	public PkiMessage buildFromParams(Map params)
			throws PkiException
	{
		this.issuerCert = (CertificateInfo) params.get("issuerCert");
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
			builder.setProtectionAlgorithm(PkcsObjectIds.macProtection);
			builder.setSenderNonce(context.getUserName().getBytes());
			builder.setRecipientKid(nonce);
			builder.setSignerInfo(PkiBody.getInstance(new TaggedObject(true, 0, buildBody())));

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

	CertReqMsg buildEncryptedRequest(PublicKeyInfo pubKey, CertificateInfo signKey)
			throws IOException, LocalizedException
	{
		CertRequest p10 = new CertRequest();
		p10.setRequestId(new Asn1Integer(1));
		p10.setTemplate(toPublicKeyInfo(pubKey.getPublicKey()));
		if (this.keyBackup)
		{
			ControlsBuilder builder = new ControlsBuilder();
			builder.addEncryptedEntry(this.issuerCert, pubKey.getEncodedKey());
			p10.setControls(builder.build());
		}
		EncodableVector seq = new EncodableVector();
		seq.add(p10);
		seq.add(SignatureHelper2.buildCertificate(pubKey).toAsn1Object());

		return CertReqMsg.getInstance(new DerSequence(seq));
	}

	CertReqMsg buildSignedRequest(PublicKeyInfo pubKey, String authInfo)
			throws IOException, LocalizedException
	{
		CertRequest p10 = new CertRequest();
		p10.setRequestId(new Asn1Integer(0));
		p10.setTemplate(toPublicKeyInfo(pubKey.getPublicKey()));
		EncodableVector seq = new EncodableVector();
		seq.add(p10);
		seq.add(SignatureHelper2.buildCertificate(pubKey).toAsn1Object());

		AttributeBuilder attributes = new AttributeBuilder();
		if ((authInfo != null))
			attributes.addEncryptedKey(this.context, this.issuerCert, authInfo);
		if ((pubKey.getEncodedKey().getKeyType().equals("HSM")) || (pubKey.getEncodedKey().getKeyType().equals("TZ")) || (pubKey.getEncodedKey().getKeyType().equals("NFC")) || (pubKey.getEncodedKey().getKeyType().equals("SS_TEE")))
			attributes.addEmptyAttribute();
		if (attributes.size() > 0)
			seq.add(attributes.toSequence());

		return CertReqMsg.getInstance(new DerSequence(seq));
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
		EncodableVector seq = new EncodableVector();

		seq.add(buildSignedRequest(context.getCertificate(), context.getAuthCode()));

		if (context.getRecipientCertificate() != null)
			seq.add(buildEncryptedRequest(context.getRecipientCertificate(), null));

		return CertReqMessages.getInstance(new DerSequence(seq));
	}
}
