package pki.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import app.crypto.cert.PkiRequestBuilder;
import app.crypto.cipher.CipherException;
import app.crypto.key.CertificateHolder;
import app.crypto.key.KeyParams;
import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;
import app.util.ByteArrays;

import n3.c0_2;
import n3.d0_2;
import n3.g0_2;
import n3.k0;
import n3.y_2;
import n3.z_2;

import o3.a0_2;
import o3.j_2;
import o3.l_2;
import o3.n_2;
import o3.o_2;
import o3.r_2;

import v3.k_2;

/**
 * 設定から読み取った情報でPKI文を組み立てる
 */
public final class SignedKeyRequest extends PkiRequestBuilder {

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
  public final r_2 createMessage(HashMap param) {
    // Mode 0 builds the tag 21 message and mode 1 the nonce-based tag 19 message. Any other mode
    // builds the signed tag 11 message.
    switch (mode) {
      case 0:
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
  private r_2 buildSignedKeyRequestDefault() {
    ProtectionConfig policy = (ProtectionConfig) config;

    ProtectedContentBuilder builder = new ProtectedContentBuilder(policy.password);

    try {
      l_2 infoValue = new l_2();
      infoValue.a = new c0_2("1.3.6.1.5.5.7.4.1");
      infoValue.b = null;
      j_2 content = j_2.e(new g0_2(infoValue));

      builder.recipient = new y3.j_2();
      builder.resetUnsignedAttrs(); // update

      // 証明書があればそのシリアル値、なければ別名を送信者にする
      CertificateHolder cert = policy.certificate;
      // Without a certificate, alias must be set, since its bytes become the namespace id.
      if (cert != null) {
        builder.setSignKeyInfo(cert);
        builder.setNamespaceId(policy.certificate.getSerialText().getBytes());
      } else {
        builder.setNamespaceId(policy.alias.getBytes());
      }

      builder.setSigningTime(null);
      builder.body = n_2.e(new k0(true, 21, content));

      return builder.buildMacProtected();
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

  /**
   * 受け取ったノンスを使い、タグ19の本文を持つPKI文を生成する
   *
   * @param param PKI文の生成したい処理に必要な可変設定
   */
  private r_2 buildSignedKeyRequestRsa(HashMap param) {
    
    // Both nonces are required, while SessionKey and PrivateKey are optional. A null map is
    // rejected here rather than failing later.
    if (
        (param == null)
      ||
        param.get("RecipNonce") == null
      ||
        param.get("SenderNonce") == null) {
      throw new IllegalArgumentException("Illegal Parameter: Parameter is null!");
    }

    String secretKey = "";
    ProtectionConfig policy = (ProtectionConfig) config;
    
    //SessionKey value
    byte[] sessionKey = (byte[]) param.get("SessionKey");

    if (sessionKey != null) {
      // セッション鍵を16進文字列にする
      StringBuffer tmpStr = new StringBuffer(sessionKey.length);
      for (int sessionKeyNum = 0; sessionKeyNum < sessionKey.length; sessionKeyNum++) {
        Byte tmpByte = new Byte(sessionKey[sessionKeyNum]);
        int tmpByteInt = tmpByte.intValue();

        // 上位4ビット、下位4ビットの順に文字にする
        Integer tmpNum = new Integer((tmpByteInt & 0xFF) >>> 4);

        tmpStr.append(ByteArrays.hexChar(tmpNum.byteValue()));
        tmpNum = new Integer(tmpByteInt & 0x0F);
        tmpStr.append(ByteArrays.hexChar(tmpNum.byteValue()));
      }
      secretKey = tmpStr.toString();
    }
    // Lowercased so the key text does not depend on the case hexChar returns.
    secretKey = secretKey.toLowerCase();

    ProtectedContentBuilder builder = new ProtectedContentBuilder(
        secretKey);

    try {
      builder.recipient = new y3.j_2();
      builder.resetUnsignedAttrs(); // update
      builder.setSigningTime(new Date());

      // Nonces are copied straight from the map and must be byte arrays.
      builder.senderNonce = new d0_2((byte[]) param.get("SenderNonce"));
      builder.recipNonce = new d0_2((byte[]) param.get("RecipNonce"));

      o_2 confirmContent = new o_2();
      confirmContent.a = new z_2();
      builder.body = n_2.e(new k0(true, 19, confirmContent));

      r_2 request = null;
     
      // SessionKey takes precedence over PrivateKey. With neither, the message is MAC-protected
      // with the password as the namespace id.
      if (param.get("SessionKey") != null) {
          builder.setNamespaceId(policy.password.getBytes());
          builder.setAlgorithm(k_2.K0);

          request =  builder.buildMacProtected();
      } else if (param.get("PrivateKey") != null) {
        builder.setNamespaceId("".getBytes());
        builder.setAlgorithm(k_2.l0);
      
        // The PrivateKey value must be a KeyParams, or the cast throws ClassCastException.
        request = builder.buildSignedProtected((KeyParams) param.get("PrivateKey"));
      } else {
        builder.setNamespaceId(policy.password.getBytes());
        builder.setAlgorithm(k_2.K0);

        request = builder.buildMacProtected();
      }

      return request;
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

  /**
   * 理由フラグを使い、タグ11の本文を持つ署名付きPKI文を生成する
   *
   * @param param PKI文の生成したい処理に必要な可変設定
   */
  private r_2 buildKeyUpdateRequest(HashMap param) {
    ProtectionConfig policy = (ProtectionConfig) config;

    // Each request gets a fresh 128-byte random sender nonce.
    byte[] array = new byte[128];
    SecureRandom random = new SecureRandom();
    random.nextBytes(array);

    // 指定がなければ64を使う
    Integer reasonFlag = (Integer) param.get("ReasonFlag");
    if (reasonFlag == null) {
      reasonFlag = new Integer(64);
    }
   
    ProtectedContentBuilder builder = new ProtectedContentBuilder((Object) null);
    builder.version = new y_2(0);
    
    try {
      builder.setSignKeyInfo(policy.certificate);
      builder.resetUnsignedAttrs();
      builder.setAlgorithm(k_2.l0);

      builder.senderNonce = new d0_2(array);
      o3.c0_2 revocationContent = buildRevocationContent(reasonFlag);
      builder.body = n_2.e(new k0(true, 11, revocationContent));

      return builder.buildSignedProtected(policy.privateKey);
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

 
  /**
   * Builds the revocation body naming the configured certificate by serial only. Throws if no
   * certificate is configured.
   */
  public o3.c0_2 buildRevocationContent(int reasonFlag) {
    ProtectionConfig policy = (ProtectionConfig) config;
    if (policy.certificate == null) {
      throw new IllegalArgumentException("Signature Certificate is not setted.");
    }
    n3.c_2 certSet = new n3.c_2(0);

    CertificateHolder bcCert = policy.certificate;
    // 証明書のシリアル値だけを入れたテンプレート
    p3.e_2 template = new p3.e_2();
    // The serial text must be a decimal that fits in an int, otherwise NumberFormatException.
    template.b = new y_2(Integer.parseInt(bcCert.getSerialText()));

    n3.r_2.h(reasonFlag);
    a0_2 details = new a0_2(0);
    details.b = template;
    details.c = null;
    certSet.a(details);

    return o3.c0_2.e(new g0_2(certSet));
  }

  
}
