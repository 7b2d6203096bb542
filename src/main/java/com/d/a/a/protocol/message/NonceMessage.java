/*
 * Builds a CMP confirmation message (PKIBody tag 19, empty PKIConfirmContent) that echoes nonces
 * supplied in the map. The SenderNonce value becomes the recipient key id and the RecipNonce value
 * is passed to setProtection. Protection is chosen in order: a SessionKey gives a password MAC
 * keyed by its lowercase hex; failing that, a PrivateKey gives a SHA-256 with RSA signature and an
 * empty sender nonce; otherwise a password MAC with an empty secret.
 */
package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.CmpMessage;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.security.InvalidKeyException;
import java.util.Date;
import java.util.Map;

public class NonceMessage
		extends CmpMessage
{
	public NonceMessage(RequestParams context)
	{
		super(context);
	}

	@Override
	public PKIMessage buildFromParams(Map params)
			throws PkiException
	{

		// Both nonce entries are required; a missing map or entry throws IllegalArgumentException
		// before any building starts.
		if ((params == null) || (params.get("RecipNonce") == null) || (params.get("SenderNonce") == null))
			throw new IllegalArgumentException("Illegal Parameter: Parameter is null!");

		// without a session key the MAC secret is empty
		byte[] sessionKey = (byte[]) params.get("SessionKey");
		RequestBuilder builder = new RequestBuilder(context.getUserName(), sessionKey == null ? "" : Hex.toHexString(sessionKey).toLowerCase());
		try
		{
			builder.setSenderName(" ");
			builder.setRecipientName(" ");

			builder.setMessageTime(new Date());
			builder.setRecipientKid((byte[]) params.get("SenderNonce"));
			builder.setProtection((byte[]) params.get("RecipNonce"));
			builder.setSignerInfo(PKIBody.getInstance(new DERTaggedObject(true, 19, new PKIConfirmContent())));

			// SessionKey is checked first, so it wins when a PrivateKey is also present; in both
			// MAC branches the context password's bytes serve as the sender nonce.
			if (params.get("SessionKey") != null)
			{
				builder.setSenderNonce(context.getPassword().getBytes());
				builder.setProtectionAlgorithm(CMPObjectIdentifiers.passwordBasedMac);

				return builder.buildMessage(true);
			}
			if (params.get("PrivateKey") != null)
			{
				builder.setSenderNonce("".getBytes());
				builder.setProtectionAlgorithm(PKCSObjectIdentifiers.sha256WithRSAEncryption);

				// The map value must be an EncodableKey or the cast throws ClassCastException.
				return builder.buildSigned((EncodableKey) params.get("PrivateKey"));
			}
			// Fallback with neither key: the same header as the SessionKey branch, built by the
			// RequestBuilder created above without a session key.
			builder.setSenderNonce(context.getPassword().getBytes());
			builder.setProtectionAlgorithm(CMPObjectIdentifiers.passwordBasedMac);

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
