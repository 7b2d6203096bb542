/*
 * Builds the same password-MAC protected CertReqMessages as KeyGenMessage, reading the same map
 * keys into the inherited fields, but puts the body under PKIBody tag 9, the key recovery request
 * choice. Only the body tag differs from the parent's buildFromParams; buildBody and both request
 * builders are inherited unchanged.
 */
package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.LocalizedException;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class KeyUpdateMessage
        extends KeyGenMessage
{
  public KeyUpdateMessage(RequestParams context)
  {
    super(context);
  }

  @Override
  public PKIMessage buildFromParams(Map params)
          throws PkiException
  {
    // The fields must be set here, before buildBody runs, because the inherited request builders
    // read them.
    this.issuerCert = (CertificateInfo) params.get("issuerCert");
    this.keyGenPosition = (params.get("keyGenPosition") == null) ? 0 : Integer.parseInt((String) params.get("keyGenPosition"));
    this.keyBackup = (params.get("keyBackup") != null) ? Boolean.valueOf((String) params.get("keyBackup")).booleanValue() : false;

    byte[] nonce = new byte[128];
    // New random bytes on every call, used as the recipient key id.
    new Random().nextBytes(nonce);

    RequestBuilder builder = new RequestBuilder(context.getUserName(), context.getPassword());
    try
    {
      builder.setSenderName(" ");
      builder.setRecipientName(" ");
      builder.setMessageTime(new Date());
      builder.setProtectionAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
      builder.setSenderNonce(context.getUserName().getBytes());
      builder.setRecipientKid(nonce);
      builder.setSignerInfo(PKIBody.getInstance(new DERTaggedObject(true, 9, buildBody())));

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
}
