package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.pkilib.toolkit.cmp.base.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.Message2;
import com.ellazo.security.asn1.DerSequence;
import com.ellazo.security.asn1.ObjectId;
import com.ellazo.security.asn1.TaggedObject;
import com.ellazo.security.asn1.cmp.ConfirmContent;
import com.ellazo.security.asn1.cmp.PkiBody;
import com.ellazo.security.asn1.cmp.PkiMessage;
import com.ellazo.security.asn1.cmp.TypeAndValue;

import java.security.InvalidKeyException;
import java.util.Date;
import java.util.Map;

public class ConfirmMessage extends Message2
{
	public ConfirmMessage(RequestParams context)
	{
		super(context);
	}

	@Override
	public PkiMessage buildFromParams(Map params) throws PkiException
	{

		RequestBuilder	builder = new RequestBuilder(context.getUserName(), context.getPassword());

		try
		{
			ConfirmContent	body	= ConfirmContent.getInstance(new DerSequence(new TypeAndValue(new ObjectId("1.3.6.1.5.5.7.4.1"), null)));

			builder.setSenderName(" ");
			builder.setRecipientName(" ");

			if(context.getSenderKey() != null){
				builder.setSenderDn(context.getSenderKey());
				builder.setSenderNonce(context.getSenderKey().getSerialNumber().getBytes());
			}
			else{
				builder.setSenderNonce(context.getUserName().getBytes());
			}
			builder.setMessageTime((Date) null);
			builder.setSignerInfo(PkiBody.getInstance(new TaggedObject(true, 21, body)));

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
