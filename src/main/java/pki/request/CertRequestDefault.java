package pki.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import app.crypto.cipher.CipherException;
import app.crypto.key.CertificateHolder;
import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;

import n3.d0_2;
import n3.k0;

import o3.n_2;
import o3.r_2;

import v3.k_2;

import y3.j_2;

/**
 *
 * 証明書要求の本文をタグ9で持つPKI文を組み立てる
 */
public final class CertRequestDefault extends CertRequestBase {
	
	/**
	 * mode is passed through to the base class, where it still selects the buildSignatureKeyData
	 * branch.
	 */
	public CertRequestDefault(ProtectionConfig config,int mode) {
		super(config,mode);
	}
	
	  /**
	   * 識別値から分けたPKI文を生成する
	   * @param param PKI文の生成したい処理に必要な可変設定
	   */
	  @Override
	  public final r_2 createMessage(HashMap param) {
	    // Must be set before buildSignatureKeyData, which reads issuerCert.
	    issuerCert = (CertificateHolder) param.get("issuerCert");

	    // 値は読み捨てる
	    if (param.get("keyGenPosition") != null) {
	      // Parsed only to validate. Non-numeric text throws NumberFormatException.
	      Integer.parseInt((String) param.get("keyGenPosition"));
	    }
	    if (param.get("keyBackup") != null) {
	      Boolean.valueOf((String) param.get("keyGenPosition")).booleanValue();
	    }

	    // A fresh 128-byte random sender nonce is used per message.
	    byte[] array = new byte[128];
	    SecureRandom random2 = new SecureRandom();
	    random2.nextBytes(array);

	    ProtectionConfig dialogConfig2 = (ProtectionConfig) config;
	    ProtectedContentBuilder builder = new ProtectedContentBuilder(dialogConfig2.password);

	    try {
	      builder.recipient = new j_2();
	      builder.resetUnsignedAttrs(); // update

	      builder.setSigningTime(new Date());
	      builder.setAlgorithm(k_2.K0);
	      // alias must be set, since its bytes become the namespace id.
	      builder.setNamespaceId(dialogConfig2.alias.getBytes());
	      builder.senderNonce = new d0_2(array);
	      p3.b_2 requests = buildSignatureKeyData();
	      builder.body = n_2.e(new k0(true, 9, requests));

	      return builder.buildMacProtected();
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
