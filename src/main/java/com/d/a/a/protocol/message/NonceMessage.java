package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.pkilib.toolkit.cmp.base.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.Message2;
import com.pkilib.toolkit.common.encoding.HexEncoder;
import com.ellazo.security.asn1.TaggedObject;
import com.ellazo.security.asn1.cmp.PkiBody;
import com.ellazo.security.asn1.cmp.PkiConfirm;
import com.ellazo.security.asn1.cmp.PkiMessage;
import com.ellazo.security.asn1.pkcs.PkcsObjectIds;

import java.security.InvalidKeyException;
import java.util.Date;
import java.util.Map;

public class NonceMessage
		extends Message2
{
	public NonceMessage(RequestParams context)
	{
		super(context);
	}

	@Override
	public PkiMessage buildFromParams(Map params)
			throws PkiException
	{

		if ((params == null) || (params.get("RecipNonce") == null) || (params.get("SenderNonce") == null))
			throw new IllegalArgumentException("Illegal Parameter: Parameter is null!");

		RequestBuilder builder = new RequestBuilder(context.getUserName(), HexEncoder.encode((byte[]) params.get("SessionKey")).toLowerCase());
		try
		{
			builder.setSenderName(" ");
			builder.setRecipientName(" ");

			builder.setMessageTime(new Date());
			builder.setRecipientKid((byte[]) params.get("SenderNonce"));
			builder.setProtection((byte[]) params.get("RecipNonce"));
			builder.setSignerInfo(PkiBody.getInstance(new TaggedObject(true, 19, new PkiConfirm())));

			if (params.get("SessionKey") != null)
			{
				builder.setSenderNonce(context.getPassword().getBytes());
				builder.setProtectionAlgorithm(PkcsObjectIds.macProtection);

				return builder.buildMessage(true);
			}
			if (params.get("PrivateKey") != null)
			{
				builder.setSenderNonce("".getBytes());
				builder.setProtectionAlgorithm(PkcsObjectIds.signatureProtection);

				return builder.buildSigned((EncodableKey) params.get("PrivateKey"));
			}
			builder.setSenderNonce(context.getPassword().getBytes());
			builder.setProtectionAlgorithm(PkcsObjectIds.macProtection);

			return builder.buildMessage(true);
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
}
