/*
 * Builds a CMP general message (PKIBody tag 21) holding one InfoTypeAndValue with a fixed type and
 * no value, and returns it through RequestBuilder.buildMessage(true). When a sender key exists,
 * its DN is the sender and its serial number string is the sender nonce; otherwise the user name's
 * bytes are the nonce.
 */
package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.CmpMessage;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.GenMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;

import java.security.InvalidKeyException;
import java.util.Date;
import java.util.Map;

public class ConfirmMessage extends CmpMessage
{
	public ConfirmMessage(RequestParams context)
	{
		super(context);
	}

	@Override
	public PKIMessage buildFromParams(Map params) throws PkiException
	{

		RequestBuilder	builder = new RequestBuilder(context.getUserName(), context.getPassword());

		try
		{
			GenMsgContent	body	= GenMsgContent.getInstance(new DERSequence(new InfoTypeAndValue(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.4.1"), null)));

			builder.setSenderName(" ");
			builder.setRecipientName(" ");

			if(context.getSenderKey() != null){
				builder.setSenderDn(context.getSenderKey());
				// getBytes uses the platform default charset, so for non-ASCII text the nonce
				// bytes depend on it.
				builder.setSenderNonce(context.getSenderKey().getSerialNumber().getBytes());
			}
			else{
				builder.setSenderNonce(context.getUserName().getBytes());
			}
			// The cast picks the Date overload of setMessageTime for the null argument.
			builder.setMessageTime((Date) null);
			// Explicit tag 21 selects the general message choice of PKIBody.
			builder.setSignerInfo(PKIBody.getInstance(new DERTaggedObject(true, 21, body)));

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
