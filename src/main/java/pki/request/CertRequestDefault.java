/*
 * Builds a CMP message protected by password-based MAC, whose body is a single certificate request
 * under explicit tag 9, and reuses buildSignatureKeyData from the parent. createMessage always
 * takes the MAC path whatever the inherited mode is. buildSignatureKeyData still branches on mode,
 * though, so a non-zero mode also needs config.store and adds the old-certificate control.
 */
package pki.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;

import certificate.CertificateHolder;

import com.d.a.a.exception.LocalizedException;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.CertReqMessages;

/**
 *
 * 証明書要求の本文をタグ9で持つPKI文を組み立てる
 */
public final class CertRequestDefault extends CertRequestBase {
	
	public CertRequestDefault(ProtectionConfig config,int mode) {
		super(config,mode);
	}
	
	  /**
	   * 識別値から分けたPKI文を生成する
	   * @param param PKI文の生成したい処理に必要な可変設定
	   */
	  @Override
	  public final PKIMessage createMessage(HashMap param) throws WrappedException {
	    // This must be stored before buildSignatureKeyData runs, because that method reads
	    // issuerCert.
	    issuerCert = (CertificateHolder) param.get("issuerCert");

	    // 値は読み捨てる
	    if (param.get("keyGenPosition") != null) {
	      // Only checks the entry: a non-numeric value throws NumberFormatException outside the
	      // wrapping catch blocks.
	      Integer.parseInt((String) param.get("keyGenPosition"));
	    }
	    if (param.get("keyBackup") != null) {
	      Boolean.valueOf((String) param.get("keyGenPosition")).booleanValue();
	    }

	    byte[] array = new byte[128];
	    SecureRandom random2 = new SecureRandom();
	    // The 128 random bytes become the sender nonce, fresh for each message.
	    random2.nextBytes(array);

	    ProtectionConfig dialogConfig2 = config;
	    ProtectedContentBuilder builder = new ProtectedContentBuilder(dialogConfig2.password);

	    try {
	      // No certificate is used, so the sender is an empty name.
	      builder.sender = ProtectedContentBuilder.emptyName();
	      builder.resetUnsignedAttrs(); // update

	      builder.setSigningTime(new Date());
	      builder.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
	      builder.setNamespaceId(dialogConfig2.alias.getBytes());
	      builder.senderNonce = new DEROctetString(array);
	      CertReqMessages requests = buildSignatureKeyData();
	      // Tag 9 is the CMP key recovery request choice. The request content is built exactly as
	      // in the parent.
	      builder.body = PKIBody.getInstance(new DERTaggedObject(true, 9, requests));

	      return builder.buildMacProtected();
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
