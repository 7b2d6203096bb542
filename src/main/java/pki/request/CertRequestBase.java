/*
 * Builds a CMP certificate request message from the shared ProtectionConfig, and mode chooses
 * between two layouts. createMessage first stores the "issuerCert" map entry in issuerCert and
 * then calls buildSignatureKeyData, which reads that field, so the field only holds the value for
 * the call in progress. Mode 0 gives a message protected by password-based MAC, with an empty
 * sender and body tag 0. Any other mode gives a SHA-256-with-RSA signed message with body tag 7,
 * whose request names the configured certificate through an old-certificate-ID control. Both paths
 * wrap IOException, LocalizedException and InvalidKeyException into WrappedException and keep the
 * original as cause.
 */
package pki.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import app.crypto.cert.CertificateRequestBuilder;
import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;

import certificate.CertificateHolder;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.message.ProofOfPossessionBuilder;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CRMFObjectIdentifiers;
import org.bouncycastle.asn1.crmf.CertId;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.Controls;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 *
 * 設定から読み取った情報で証明書要求のPKI文を組み立てる
 */
public class CertRequestBase extends PkiRequestBuilder {

  /**
   * Both createMessage and buildSignatureKeyData branch on this value: 0 gives the MAC-protected
   * tag 0 request, and every other value, negatives included, gives the signed tag 7 request. It
   * is fixed at construction, so one instance always builds the same kind of message.
   */
  public final int mode;
  
  /**
   * createMessage sets this at the start of each call, and buildSignatureKeyData passes it on to
   * requestCertificate. Calling buildSignatureKeyData directly uses whatever the last
   * createMessage left here, or null if createMessage never ran.
   */
  public CertificateHolder issuerCert;

  /**
   *
   * PKI文生成の基本的な設定を行う
   *
   * @param config PKI文生成の設定
   * @param mode PKI文を分ける識別値
   */
  public CertRequestBase(ProtectionConfig config, int mode) {
    super(config);
    this.mode = mode;
  }

  /**
   * 識別値から分けたPKI文を生成する
   * @param param PKI文の生成したい処理に必要な可変設定
   */
  @Override
  public PKIMessage createMessage(HashMap param) throws WrappedException {
    // A missing entry gives null. A value of another type throws ClassCastException before any
    // message is built.
    issuerCert = (CertificateHolder) param.get("issuerCert");

    // Each case ends in a return or a throw, so case 0 never falls through into default.
    switch (mode) {
      case 0:
        // 値は読み捨てる
        if (param.get("keyGenPosition") != null) {
          // The result is discarded, so this only checks the entry: text that is not a decimal int
          // throws NumberFormatException, and that exception is not wrapped in WrappedException.
          Integer.parseInt((String) param.get("keyGenPosition"));
        }

        if (param.get("keyBackup") != null) {
          Boolean.valueOf((String) param.get("keyGenPosition")).booleanValue();
        }

        // 128 fresh random bytes become the sender nonce, so no two messages share a nonce in
        // practice.
        byte[] random = new byte[128];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(random);

        ProtectionConfig dialogConfig = config;
        // The builder is created with the configured password, and this branch protects the
        // message with passwordBasedMac through buildMacProtected.
        ProtectedContentBuilder initBuilder = new ProtectedContentBuilder(dialogConfig.password);

        try {
          // No certificate is used on this path, so the sender is an empty name.
          initBuilder.sender = ProtectedContentBuilder.emptyName();
          initBuilder.resetUnsignedAttrs(); // update

          initBuilder.setSigningTime(new Date());
          initBuilder.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
          // getBytes uses the platform default charset, so an alias with non-ASCII characters may
          // encode differently on different platforms.
          initBuilder.setNamespaceId(dialogConfig.alias.getBytes());
          initBuilder.senderNonce = new DEROctetString(random);
          CertReqMessages requests = buildSignatureKeyData();
          // In CMP, explicit tag 0 with CertReqMessages is the initialization request choice of
          // PKIBody.
          initBuilder.body = PKIBody.getInstance(new DERTaggedObject(true, 0, requests));

          return initBuilder.buildMacProtected();
        } catch (IOException e) {
          WrappedException wrapped = new WrappedException(e.getMessage());
          wrapped.cause = e;
          throw wrapped;
        } catch (LocalizedException e) {
          WrappedException wrapped = new WrappedException(e.getMessage());
          wrapped.cause = e;
          throw wrapped;
        } catch (InvalidKeyException e) {
          WrappedException wrapped = new WrappedException(e.getMessage());
          wrapped.cause = e;
          throw wrapped;
        }

      default:
        byte[] array = new byte[128];
        SecureRandom random2 = new SecureRandom();
        random2.nextBytes(array);

        ProtectionConfig dialogConfig2 = config;
        ProtectedContentBuilder builder = new ProtectedContentBuilder(dialogConfig2.password);

        try {
          builder.resetUnsignedAttrs(); // update

          builder.setSigningTime(new Date());
          builder.setSignKeyInfo(dialogConfig2.store);
          // The signing key info comes from config.store and the provider from config.provider.
          // Unlike case 0, no sender name or namespace id is set.
          builder.setAlgorithm(PKCSObjectIdentifiers.sha256WithRSAEncryption);
          builder.senderNonce = new DEROctetString(array);
          CertReqMessages requests2 = buildSignatureKeyData();
          // Tag 7 marks the same CertReqMessages as a key update request. For this mode,
          // buildSignatureKeyData adds the old-certificate-ID control.
          builder.body = PKIBody.getInstance(new DERTaggedObject(true, 7, requests2));

          return builder.buildSignedProtected(dialogConfig2.provider);
        } catch (IOException e) {
          WrappedException wrapped = new WrappedException(e.getMessage());
          wrapped.cause = e;
          throw wrapped;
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
  }

  // 公開鍵から証明書要求の本文を組み立てる
  public final CertReqMessages buildSignatureKeyData() throws IOException, LocalizedException {

    // Each call builds exactly one CertReqMsg with certReqId 0 and wraps it in a one-element
    // CertReqMessages. The two cases differ only in the default case's old-certificate-ID control.
    switch (mode) {
      case 0:
        ProtectionConfig dialogConfig = config;

        // This check runs before any encoding. The IllegalArgumentException it throws is
        // unchecked, so createMessage passes it through unwrapped.
        if (dialogConfig.key == null) {
          throw new IllegalArgumentException("Signature Key Pair is NULL.");
        }

        ASN1EncodableVector requestList = new ASN1EncodableVector();
        PublicKeyInfo encry = dialogConfig.key;
        String algorithm = dialogConfig.algorithm;

        CertTemplate template;
        try {
          // The public key is re-encoded and parsed as SubjectPublicKeyInfo. Any runtime parse
          // failure is rethrown as IllegalArgumentException that keeps only the message.
          template = new CertTemplateBuilder()
              .setPublicKey(SubjectPublicKeyInfo.getInstance(encry.getPublicKey().getEncoded())).build();
        } catch (RuntimeException e) {
          throw new IllegalArgumentException(e.getMessage());
        }
        // Only one request is sent per message, so the fixed id 0 cannot clash with another.
        CertRequest certRequest = new CertRequest(0, template, null);

        ASN1EncodableVector vector1 = new ASN1EncodableVector();
        vector1.add(certRequest);
        // The proof of possession is the second element of the CertReqMsg sequence, directly after
        // the request, which is the order CRMF defines.
        vector1.add(ProofOfPossessionBuilder.buildCertificate(encry));

        CertificateRequestBuilder reqBuilder = new CertificateRequestBuilder();

        // If no algorithm is configured, requestCertificate is skipped.
        if (algorithm != null) {
          reqBuilder.requestCertificate(
              dialogConfig,
              issuerCert,
              algorithm);
        }

        // 鍵の保管種別がHSM・TZ・NFC・SS_TEEのときは項目を追加する
        EncodableKey keyParam = encry.getEncodedKey();
        // getKeyType must not return null, because equals is called on its result.
        if (
            (keyParam.getKeyType().equals("HSM"))
            ||
            (keyParam.getKeyType().equals("TZ"))
            ||
            (keyParam.getKeyType().equals("NFC"))
            ||
            (keyParam.getKeyType().equals("SS_TEE"))
          ) {
          // The entry carries the envelope OID with an ASN.1 NULL value, so only the OID itself
          // carries information.
          reqBuilder.oidList.add(new AttributeTypeAndValue(CertificateRequestBuilder.envelopeOid, DERNull.INSTANCE));
        }

        // The sequence is appended only when it is non-empty. A request without entries therefore
        // has just two elements, the request and the proof.
        if (reqBuilder.oidList.size() > 0) {
          vector1.add(new DERSequence(reqBuilder.oidList));
        }

        // getInstance re-parses the two- or three-element sequence as a CertReqMsg, so a malformed
        // element fails here rather than later.
        requestList.add(CertReqMsg.getInstance(new DERSequence(vector1)));
        return CertReqMessages.getInstance(new DERSequence(requestList));

      // This branch also needs config.store, whose issuer and serial identify the
      // certificate in the controls.
      default:
        ProtectionConfig dialogConfig2 = config;
        if (dialogConfig2.key == null) {
          throw new IllegalArgumentException("Signature Key Pair is NULL.");
        }

        ASN1EncodableVector requestList2 = new ASN1EncodableVector();
        PublicKeyInfo encry2 = dialogConfig2.key;
        CertificateHolder cert2 = dialogConfig2.store;
        String algorithm2 = dialogConfig2.algorithm;

        CertTemplate template2;
        try {
          template2 = new CertTemplateBuilder()
              .setPublicKey(SubjectPublicKeyInfo.getInstance(encry2.getPublicKey().getEncoded())).build();
        } catch (RuntimeException e) {
          throw new IllegalArgumentException(e.getMessage());
        }

        // 証明書の名前とシリアル値を制御情報に入れる
        GeneralName generalName = new GeneralName(4, new X500Name(cert2.getIssuer()));
        // The serial text must be a decimal that fits in an int. For example, "4660" becomes
        // INTEGER 4660, while a hex or longer serial throws NumberFormatException, unwrapped.
        ASN1Integer serial = new ASN1Integer(Integer.parseInt(cert2.getSerialNumber()));
        CertId certId = new CertId(generalName, serial);
        // The id_regCtrl_oldCertID control pairs the issuer name (GeneralName choice 4, a
        // directory name) with the serial to identify the existing certificate the request refers
        // to.
        Controls controls = new Controls(new AttributeTypeAndValue(CRMFObjectIdentifiers.id_regCtrl_oldCertID, certId));
        CertRequest certRequest2 = new CertRequest(0, template2, controls);

        ASN1EncodableVector vector2 = new ASN1EncodableVector();
        vector2.add(certRequest2);
        vector2.add(ProofOfPossessionBuilder.buildCertificate(encry2));

        CertificateRequestBuilder reqBuilder2 = new CertificateRequestBuilder();

        if (algorithm2 != null) {
          // config is the same object as dialogConfig2, so both cases pass identical settings to
          // requestCertificate.
          reqBuilder2.requestCertificate(
              config,
              issuerCert,
              algorithm2);
        }

        // This is the same key-type check as in case 0; keep the two lists of types in step when
        // changing either.
        EncodableKey keyParam2 = encry2.getEncodedKey();

        if (
            (keyParam2.getKeyType().equals("HSM"))
            ||
            (keyParam2.getKeyType().equals("TZ"))
            ||
            (keyParam2.getKeyType().equals("NFC"))
            ||
            (keyParam2.getKeyType().equals("SS_TEE"))
          ) {
          reqBuilder2.oidList.add(new AttributeTypeAndValue(CertificateRequestBuilder.envelopeOid, DERNull.INSTANCE));
        }

        if (reqBuilder2.oidList.size() > 0) {
          vector2.add(new DERSequence(reqBuilder2.oidList));
        }

        requestList2.add(CertReqMsg.getInstance(new DERSequence(vector2)));
        return CertReqMessages.getInstance(new DERSequence(requestList2));

    }
  }
}
