/*
 * Builds three kinds of CMP message from the shared ProtectionConfig, chosen by mode in
 * createMessage. Mode 0 gives a MAC-protected general message (tag 21), mode 1 a confirmation (tag
 * 19) bound to nonces the caller supplies, and any other mode an RSA-signed revocation request
 * (tag 11). Each builder creates its own ProtectedContentBuilder, sets the sender, protection and
 * body, then calls buildMacProtected or buildSignedProtected. LocalizedException and
 * InvalidKeyException are wrapped into WrappedException with the cause kept.
 * buildRevocationContent is public and can be called alone, but it needs config.store.
 */
package pki.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;

import certificate.CertificateHolder;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.LocalizedException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.GenMsgContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.util.encoders.Hex;

/**
 * 設定から読み取った情報でPKI文を組み立てる
 */
public final class SignedKeyRequest extends PkiRequestBuilder {

  /**
   * Fixed at construction: 0, 1, or any other value for the revocation path.
   */
  public final int mode;


  /**
   *
   * PKI文生成の基本的な設定を行う
   *
   * @param config PKI文生成の設定
   * @param mode PKI文を分ける識別値
   */
  public SignedKeyRequest(ProtectionConfig config, int mode) {
    super(config);
    this.mode = mode;
  }

  /**
   *
   * 識別値から分けたPKI文を生成する
   *
   * @param param PKI文の生成したい処理に必要な可変設定
   */
  @Override
  public final PKIMessage createMessage(HashMap param) throws WrappedException {
    switch (mode) {
      case 0:
        // Mode 0 ignores param, so param may be null here. The other two paths read from it.
        return buildSignedKeyRequestDefault();

      case 1:
        return buildSignedKeyRequestRsa(param);

      default:
        return buildKeyUpdateRequest(param);
    }
  }

  /**
   * タグ21の本文を持つPKI文を生成する
   */
  private PKIMessage buildSignedKeyRequestDefault() throws WrappedException {
    ProtectionConfig policy = config;

    ProtectedContentBuilder builder = new ProtectedContentBuilder(policy.password);

    try {
      // The general message carries one InfoTypeAndValue with this OID and no value.
      InfoTypeAndValue infoValue = new InfoTypeAndValue(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.4.1"));
      GenMsgContent content = GenMsgContent.getInstance(new DERSequence(infoValue));

      builder.sender = ProtectedContentBuilder.emptyName();
      builder.resetUnsignedAttrs(); // update

      // 証明書があればそのシリアル値、なければ別名を送信者にする
      CertificateHolder cert = policy.store;
      // setSignKeyInfo is called when a certificate exists, yet the message is still finished with
      // buildMacProtected.
      if (cert != null) {
        builder.setSignKeyInfo(cert);
        builder.setNamespaceId(policy.store.getSerialNumber().getBytes());
      } else {
        builder.setNamespaceId(policy.alias.getBytes());
      }

      // The signing time is explicitly null here, whereas the other builders pass the current
      // date.
      builder.setSigningTime(null);
      // In CMP, tag 21 with GenMsgContent is the general message body choice.
      builder.body = PKIBody.getInstance(new DERTaggedObject(true, 21, content));

      return builder.buildMacProtected();
    } catch (LocalizedException e) {
      WrappedException wrapped = new WrappedException(e.getMessage());
      wrapped.cause = e;
      throw wrapped;
    } catch (InvalidKeyException e) {
      WrappedException wrapped = new WrappedException(e.getMessage());
      wrapped.cause = e;
      throw wrapped;
    }
  }

  /**
   * 受け取ったノンスを使い、タグ19の本文を持つPKI文を生成する
   *
   * @param param PKI文の生成したい処理に必要な可変設定
   */
  private PKIMessage buildSignedKeyRequestRsa(HashMap param) throws WrappedException {
    
    // Both nonces are required up front. SessionKey and PrivateKey are optional and decide the
    // protection below.
    if (
        (param == null)
      ||
        param.get("RecipNonce") == null
      ||
        param.get("SenderNonce") == null) {
      throw new IllegalArgumentException("Illegal Parameter: Parameter is null!");
    }

    String secretKey = "";
    ProtectionConfig policy = config;
    
    //SessionKey value
    byte[] sessionKey = (byte[]) param.get("SessionKey");

    // Example: session key bytes {0x0A, 0xFF} become "0aff".
    if (sessionKey != null) {
      // セッション鍵を16進文字列にする
      // 上位4ビット、下位4ビットの順に文字にする
      secretKey = Hex.toHexString(sessionKey);
    }
    secretKey = secretKey.toLowerCase();

    // The builder is created with the hex text instead of the configured password. The password is
    // used only as the namespace id on the MAC paths.
    ProtectedContentBuilder builder = new ProtectedContentBuilder(
        secretKey);

    try {
      builder.sender = ProtectedContentBuilder.emptyName();
      builder.resetUnsignedAttrs(); // update
      builder.setSigningTime(new Date());

      // Both nonces are taken from the map as given. A value that is not a byte[] throws
      // ClassCastException, which is not wrapped.
      builder.senderNonce = new DEROctetString((byte[]) param.get("SenderNonce"));
      builder.recipNonce = new DEROctetString((byte[]) param.get("RecipNonce"));

      // In CMP, tag 19 with an empty PKIConfirmContent is the confirmation body.
      builder.body = PKIBody.getInstance(new DERTaggedObject(true, 19, new PKIConfirmContent()));

      PKIMessage request = null;
     
      // SessionKey is checked before PrivateKey. With neither present, the MAC path runs exactly
      // as it does with a SessionKey, except that the builder was created from the hex text.
      if (param.get("SessionKey") != null) {
          builder.setNamespaceId(policy.password.getBytes());
          builder.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);

          request =  builder.buildMacProtected();
      } else if (param.get("PrivateKey") != null) {
        builder.setNamespaceId("".getBytes());
        builder.setAlgorithm(PKCSObjectIdentifiers.sha256WithRSAEncryption);
      
        // The PrivateKey value must be an EncodableKey, or the cast throws ClassCastException.
        request = builder.buildSignedProtected((EncodableKey) param.get("PrivateKey"));
      } else {
        builder.setNamespaceId(policy.password.getBytes());
        builder.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);

        request = builder.buildMacProtected();
      }

      return request;
    } catch (LocalizedException e) {
      WrappedException wrapped = new WrappedException(e.getMessage());
      wrapped.cause = e;
      throw wrapped;
    } catch (InvalidKeyException e) {
      WrappedException wrapped = new WrappedException(e.getMessage());
      wrapped.cause = e;
      throw wrapped;
    }
  }

  /**
   * 理由フラグを使い、タグ11の本文を持つ署名付きPKI文を生成する
   *
   * @param param PKI文の生成したい処理に必要な可変設定
   */
  private PKIMessage buildKeyUpdateRequest(HashMap param) throws WrappedException {
    ProtectionConfig policy = config;

    // A fresh 128-byte random sender nonce is made for each message.
    byte[] array = new byte[128];
    SecureRandom random = new SecureRandom();
    random.nextBytes(array);

    // 指定がなければ64を使う
    Integer reasonFlag = (Integer) param.get("ReasonFlag");
    if (reasonFlag == null) {
      reasonFlag = new Integer(64);
    }
   
    // The builder gets null instead of a password, and the version is set to 0 right after.
    // Protection comes from the SHA-256-with-RSA signature set up below.
    ProtectedContentBuilder builder = new ProtectedContentBuilder((Object) null);
    builder.version = new ASN1Integer(0);
    
    try {
      builder.setSignKeyInfo(policy.store);
      builder.resetUnsignedAttrs();
      builder.setAlgorithm(PKCSObjectIdentifiers.sha256WithRSAEncryption);

      builder.senderNonce = new DEROctetString(array);
      // The Integer unboxes to int when passed here.
      RevReqContent revocationContent = buildRevocationContent(reasonFlag);
      // In CMP, tag 11 with RevReqContent is the revocation request body.
      builder.body = PKIBody.getInstance(new DERTaggedObject(true, 11, revocationContent));

      return builder.buildSignedProtected(policy.provider);
    } catch (LocalizedException e) {
      WrappedException wrapped = new WrappedException(e.getMessage());
      wrapped.cause = e;
      throw wrapped;
    } catch (InvalidKeyException e) {
      WrappedException wrapped = new WrappedException(e.getMessage());
      wrapped.cause = e;
      throw wrapped;
    }
  }

 
  /**
   * Builds the revocation body naming the configured certificate by serial, with the reason.
   * Throws if no certificate is configured.
   */
  public RevReqContent buildRevocationContent(int reasonFlag) {
    ProtectionConfig policy = config;
    if (policy.store == null) {
      throw new IllegalArgumentException("Signature Certificate is not setted.");
    }
    // This holds a single RevDetails entry, so the request covers exactly one certificate.
    ASN1EncodableVector certSet = new ASN1EncodableVector();

    CertificateHolder bcCert = policy.store;
    // 証明書のシリアル値だけを入れたテンプレート
    // The serial text must be a decimal that fits in an int, otherwise NumberFormatException.
    CertTemplate template = new CertTemplateBuilder()
        .setSerialNumber(new ASN1Integer(Integer.parseInt(bcCert.getSerialNumber()))).build();

    // RevDetails: the certificate template and the revocation reason flags
    certSet.add(new DERSequence(new ASN1Encodable[] {template, new ReasonFlags(reasonFlag)}));

    // The result is a one-element sequence of RevDetails, re-parsed as RevReqContent.
    return RevReqContent.getInstance(new DERSequence(certSet));
  }
}
