/*
 * Builds a signed CMP message whose body, under PKIBody tag 7, is the key update request form of
 * CertReqMessages. buildFromParams takes the issuer certificate from the map, sets header fields
 * on a RequestBuilder and signs with the context's private key. buildBody makes request 0 from the
 * context certificate, with a CertId control for the sender key and optional registration
 * attributes, and request 1 from the recipient certificate when one is set. issuerCert must be
 * stored before buildBody runs, because request 0 passes it to the encrypted-key attribute.
 */
package com.d.a.a.protocol.message;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.PublicKeyInfo;
import com.d.a.a.exception.CertProcessingException;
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
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.Controls;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class CertMessage
        extends CmpMessage
{
  /**
   * Set by buildFromParams and read when request 0 carries an auth code; it is null when the map
   * has no issuerCert entry.
   */
  CertificateInfo issuerCert;

  public CertMessage(RequestParams context)
  {
    super(context);
  }

  @Override
  public PKIMessage buildFromParams(Map p)
          throws PkiException
  {
    this.issuerCert = ((CertificateInfo) p.get("issuerCert"));

    // 128 bytes from java.util.Random, used as the recipient key id.
    byte[] nonce = new byte[128];
    new Random().nextBytes(nonce);

    RequestBuilder builder = new RequestBuilder(context.getUserName(), context.getPassword());
    try
    {
      builder.setRecipientName(" ");
      builder.setMessageTime(new Date());
      builder.setSenderDn(context.getSenderKey());

      builder.setProtectionAlgorithm(PKCSObjectIdentifiers.sha256WithRSAEncryption);
      builder.setRecipientKid(nonce);
      // Explicit tag 7 selects the key update request choice of PKIBody, wrapping the body built
      // below.
      builder.setSignerInfo(PKIBody.getInstance(new DERTaggedObject(7, buildBody())));

      return builder.buildSigned(context.getPrivateKey());
    }
    catch (IOException e)
    {
      // Checked failures are wrapped in PkiException; the IllegalArgumentException from buildBody
      // passes through unwrapped.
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

  CertReqMsg buildEnvelope(int type, PublicKeyInfo pubkey, CertificateInfo signKey, String authInfo)
          throws IOException, LocalizedException
  {
    // type becomes the certReqId, 0 or 1, and the controls name the signing certificate.
    CertRequest p10 = new CertRequest(type, toPublicKeyInfo(pubkey.getPublicKey()), buildCertEntry(signKey));

    ASN1EncodableVector seq = new ASN1EncodableVector();
    seq.add(p10);
    seq.add(ProofOfPossessionBuilder.buildCertificate(pubkey).toASN1Primitive());

    // Only request 0 may carry registration attributes: an auth code adds the encrypted-key entry,
    // and an HSM, TZ, NFC or SS_TEE key type adds the NULL entry.
    if (type == 0)
    {
      AttributeBuilder attributes = new AttributeBuilder();
      if (authInfo != null)
        attributes.addEncryptedKey(context, issuerCert, authInfo);
      if ((pubkey.getEncodedKey().getKeyType().equals("HSM")) || (pubkey.getEncodedKey().getKeyType().equals("TZ")) || (pubkey.getEncodedKey().getKeyType().equals("NFC")) || (pubkey.getEncodedKey().getKeyType().equals("SS_TEE")))
        attributes.addEmptyAttribute();
      // An empty attribute SEQUENCE is left out, so the CertReqMsg then holds only the request and
      // the proof of possession.
      if (attributes.size() > 0)
        seq.add(attributes.toSequence());
    }

    return CertReqMsg.getInstance(new DERSequence(seq));
  }

  CertTemplate toPublicKeyInfo(PublicKey publicKey)
  {
    PublicKeyInfoBuilder builder = new PublicKeyInfoBuilder();
    builder.setPublicKey(publicKey);

    return builder.getInfo();
  }

  Controls buildCertEntry(CertificateInfo record)
          throws CertProcessingException
  {
    ControlsBuilder builder = new ControlsBuilder();
    builder.addCertificate(record);

    return builder.build();
  }

  public CertReqMessages buildBody()
          throws IOException, LocalizedException
  {
    // The context certificate is required; the recipient certificate is optional and adds a second
    // request with no auth code.
    if (context.getCertificate() == null)
      throw new IllegalArgumentException("Signature Key Pair is NULL.");

    ASN1EncodableVector items = new ASN1EncodableVector();
    items.add(buildEnvelope(0, context.getCertificate(), context.getSenderKey(), context.getAuthCode()));

    if (context.getRecipientCertificate() != null)
      items.add(buildEnvelope(1, context.getRecipientCertificate(), context.getRecipientKey(), null));

    return CertReqMessages.getInstance(new DERSequence(items));
  }
}
