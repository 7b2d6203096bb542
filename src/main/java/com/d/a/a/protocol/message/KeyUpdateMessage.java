package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.pkilib.toolkit.cmp.base.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.LocalizedException;
import com.ellazo.security.asn1.TaggedObject;
import com.ellazo.security.asn1.cmp.PkiBody;
import com.ellazo.security.asn1.cmp.PkiMessage;
import com.ellazo.security.asn1.pkcs.PkcsObjectIds;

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
      builder.setSignerInfo(PkiBody.getInstance(new TaggedObject(true, 9, buildBody())));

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
