package pki.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import app.crypto.cert.CertificateRequestBuilder;
import app.crypto.cert.ControlsBuilder;
import app.crypto.cert.PkiRequestBuilder;
import app.crypto.cipher.CipherException;
import app.crypto.key.CertificateHolder;
import app.crypto.key.KeyParams;
import app.crypto.keypair.KeyPairHolder;
import app.crypto.pop.ProofOfPossession;
import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;

import n3.d0_2;
import n3.g0_2;
import n3.k0;
import n3.y_2;
import n3.z_2;

import o3.a0_2;
import o3.n_2;
import o3.r_2;

import p3.d_2;
import p3.f_2;

import v3.k_2;

import y3.j_2;
import y3.x_2;

/**
 *
 * 設定から読み取った情報で証明書要求のPKI文を組み立てる
 */
public class CertRequestBase extends PkiRequestBuilder {

  public final int mode;
  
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
  public r_2 createMessage(HashMap param) {
    // param must be non-null. issuerCert is stored before buildSignatureKeyData runs, because that
    // method reads the field.
    issuerCert = (CertificateHolder) param.get("issuerCert");

    // Mode 0 is MAC-protected with the password, using the alias as id and body tag 0. Every other
    // mode is signed with the configured private key and uses body tag 7.
    switch (mode) {
      case 0:
        // 値は読み捨てる
        if (param.get("keyGenPosition") != null) {
          // Parsed only for validation. Non-numeric text throws NumberFormatException.
          Integer.parseInt((String) param.get("keyGenPosition"));
        }

        if (param.get("keyBackup") != null) {
          Boolean.valueOf((String) param.get("keyGenPosition")).booleanValue();
        }

        // Each message gets a fresh 128-byte random sender nonce.
        byte[] random = new byte[128];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(random);

        ProtectionConfig dialogConfig = (ProtectionConfig) config;
        ProtectedContentBuilder initBuilder = new ProtectedContentBuilder(dialogConfig.password);

        try {
          initBuilder.recipient = new j_2();
          initBuilder.resetUnsignedAttrs(); // update

          initBuilder.setSigningTime(new Date());
          initBuilder.setAlgorithm(k_2.K0);
          initBuilder.setNamespaceId(dialogConfig.alias.getBytes());
          initBuilder.senderNonce = new d0_2(random);
          p3.b_2 requests = buildSignatureKeyData();
          initBuilder.body = n_2.e(new k0(true, 0, requests));

          return initBuilder.buildMacProtected();
        } catch (IOException e) {
          WrappedException wrapped = new WrappedException(e.getMessage());
          wrapped.cause = e;
          throw wrapped;
        } catch (CipherException e) {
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

        ProtectionConfig dialogConfig2 = (ProtectionConfig) config;
        ProtectedContentBuilder builder = new ProtectedContentBuilder(dialogConfig2.password);

        try {
          builder.resetUnsignedAttrs(); // update

          builder.setSigningTime(new Date());
          // Requires a configured certificate and private key for signing.
          builder.setSignKeyInfo(dialogConfig2.certificate);
          builder.setAlgorithm(k_2.l0);
          builder.senderNonce = new d0_2(array);
          p3.b_2 requests2 = buildSignatureKeyData();
          builder.body = n_2.e(new k0(7, requests2));

          return builder.buildSignedProtected(dialogConfig2.privateKey);
        } catch (IOException e) {
          WrappedException wrapped = new WrappedException(e.getMessage());
          wrapped.cause = e;
          throw wrapped;
        } catch (CipherException e) {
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
  public final p3.b_2 buildSignatureKeyData() {

    switch (mode) {
      case 0:
        ProtectionConfig dialogConfig = (ProtectionConfig) config;

        if (dialogConfig.key == null) {
          throw new IllegalArgumentException("Signature Key Pair is NULL.");
        }

        n3.c_2 requestList = new n3.c_2(0);
        KeyPairHolder encry = dialogConfig.key;
        String algorithm = dialogConfig.algorithm;

        d_2 certRequest = new d_2();
        certRequest.a = new y_2(0);
        Key publicKey = (PublicKey) encry.publicKey;
        p3.e_2 template = new p3.e_2();
        try {
          byte[] encoded = publicKey.getEncoded();
          // An encoding failure surfaces as IllegalArgumentException, not IOException.
          template.g = y3.n_2.e(new n3.e_2(encoded).b());
        } catch (IOException e) {
          throw new IllegalArgumentException(e.getMessage());
        }
        certRequest.b = template;

        n3.c_2 vector1 = new n3.c_2(0);
        vector1.a(certRequest);
        // Proof of possession follows the request inside the same sequence.
        vector1.a(ProofOfPossession.forKeyPair(encry).d());

        CertificateRequestBuilder reqBuilder = new CertificateRequestBuilder();

        if (algorithm != null) {
          reqBuilder.requestCertificate(
              dialogConfig,
              issuerCert,
              algorithm);
        }

        // 鍵の保管種別がHSM・TZ・NFC・SS_TEEのときは項目を追加する
        KeyParams keyParam = (KeyParams) encry.privateKey;
        if (
            (keyParam.getKeyType().equals("HSM"))
            ||
            (keyParam.getKeyType().equals("TZ"))
            ||
            (keyParam.getKeyType().equals("NFC"))
            ||
            (keyParam.getKeyType().equals("SS_TEE"))
          ) {
          z_2 entry = new z_2();
          a0_2 sequence = new a0_2(
              CertificateRequestBuilder.envelopeOid,
              1,
              entry);
          reqBuilder.oidList.a(sequence);
        }

        // The optional list is appended only when it has entries, so an empty sequence is never
        // encoded.
        if (reqBuilder.oidList.a.size() > 0) {
          vector1.a(new g0_2(reqBuilder.oidList));
        }

        requestList.a(p3.c_2.e(new g0_2(vector1)));
        return p3.b_2.e(new g0_2(requestList));

      // This branch also needs config.certificate, whose issuer and serial identify the
      // certificate in the controls.
      default:
        ProtectionConfig dialogConfig2 = (ProtectionConfig) config;
        if (dialogConfig2.key == null) {
          throw new IllegalArgumentException("Signature Key Pair is NULL.");
        }

        n3.c_2 requestList2 = new n3.c_2(0);
        KeyPairHolder encry2 = dialogConfig2.key;
        CertificateHolder cert2 = dialogConfig2.certificate;
        String algorithm2 = dialogConfig2.algorithm;

        d_2 certRequest2 = new d_2();
        certRequest2.a = new y_2(0);
        Key publicKey2 = (PublicKey) encry2.publicKey;
        p3.e_2 template2 = new p3.e_2();
        try {
          byte[] encoded2 = publicKey2.getEncoded();
          template2.g = y3.n_2.e(new n3.e_2(encoded2).b());
        } catch (IOException e) {
          throw new IllegalArgumentException(e.getMessage());
        }
        certRequest2.b = template2;

        // 証明書の名前とシリアル値を制御情報に入れる
        ControlsBuilder controlsBuilder = new ControlsBuilder();
        x_2 certName = new x_2(cert2.getIssuerText());
        j_2 generalName = new j_2(4, certName);
        // The serial text must be a decimal within int range, e.g. "12345". Larger or hex values
        // throw NumberFormatException.
        y_2 serial = new y_2(Integer.parseInt(cert2.getSerialText()));
        p3.a_2 certId = new p3.a_2();
        certId.a = generalName;
        certId.b = serial;
        a0_2 control = new a0_2(ControlsBuilder.certIdOid, 1, certId);
        controlsBuilder.controls.a(control);
        certRequest2.c = f_2.e(new g0_2(controlsBuilder.controls));

        n3.c_2 vector2 = new n3.c_2(0);
        vector2.a(certRequest2);
        vector2.a(ProofOfPossession.forKeyPair(encry2).d());

        CertificateRequestBuilder reqBuilder2 = new CertificateRequestBuilder();

        // reqBuilder2 is filled only when an algorithm is configured. Otherwise only the key-type
        // entry below can reach the list.
        if (algorithm2 != null) {
          reqBuilder2.requestCertificate(
              (ProtectionConfig) config,
              issuerCert,
              algorithm2);
        }

        KeyParams keyParam2 = (KeyParams) encry2.privateKey;

        if (
            (keyParam2.getKeyType().equals("HSM"))
            ||
            (keyParam2.getKeyType().equals("TZ"))
            ||
            (keyParam2.getKeyType().equals("NFC"))
            ||
            (keyParam2.getKeyType().equals("SS_TEE"))
          ) {
          z_2 registration = new z_2();
          a0_2 sequence2 = new a0_2(
              CertificateRequestBuilder.envelopeOid,
              1,
              registration);

          reqBuilder2.oidList.a(sequence2);
        }

        if (reqBuilder2.oidList.a.size() > 0) {
          vector2.a(new g0_2(reqBuilder2.oidList));
        }

        requestList2.a(p3.c_2.e(new g0_2(vector2)));
        return p3.b_2.e(new g0_2(requestList2));

    }
  }
}
