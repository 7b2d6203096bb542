/*
 * Runs the client side of a CMP exchange that issues or updates a signing certificate in three
 * round trips. For issue, initCertIssue builds a general message, requestCertIssue reads the
 * general reply (CA certificate, key-management certificate and "$"-separated settings) and
 * returns a MAC-protected initialization request, and finishCertIssue checks the reply and returns
 * a MAC-protected confirmation. The update path mirrors this through initCertUpdate,
 * requestCertUpdate and finishCertUpdate, but signs with the old certificate's key and verifies
 * the CA's signature. Each step fills fields (certManager, kmCert, keySize, clientNonce,
 * serverNonce) that the next step reads, so calls must follow this order on one instance, after
 * init.
 */
package com.zenbevex.fido.cmp;

import com.zenbevex.fido.api.ApiException;
import com.zenbevex.fido.api.CertManager;
import com.zenbevex.fido.api.FidoConfigure;
import com.zenbevex.fido.api.zenbevexException;
import com.zenbevex.fido.api.zenbevexGEnvException;
import com.zenbevex.fido.api.zenbevexManager;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1OutputStream;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERBitString;
import com.zenbevex.fido.asn1.DERGeneralizedTime;
import com.zenbevex.fido.asn1.DERIA5String;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERNull;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DEROctetString;
import com.zenbevex.fido.asn1.DERPrintableString;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;
import com.zenbevex.fido.asn1.cmp.CMPCertificate;
import com.zenbevex.fido.asn1.cmp.CertRepMessage;
import com.zenbevex.fido.asn1.cmp.CertResponse;
import com.zenbevex.fido.asn1.cmp.ErrorMsgContent;
import com.zenbevex.fido.asn1.cmp.GenMsgContent;
import com.zenbevex.fido.asn1.cmp.GenRepContent;
import com.zenbevex.fido.asn1.cmp.InfoTypeAndValue;
import com.zenbevex.fido.asn1.cmp.PKIBody;
import com.zenbevex.fido.asn1.cmp.PKIConfirmContent;
import com.zenbevex.fido.asn1.cmp.PKIHeader;
import com.zenbevex.fido.asn1.cmp.PKIMessage;
import com.zenbevex.fido.asn1.cmp.PKIXObjectIdentifiers;
import com.zenbevex.fido.asn1.cms.AttributeTypeAndValue;
import com.zenbevex.fido.asn1.crmf.CertId;
import com.zenbevex.fido.asn1.crmf.CertReqMessages;
import com.zenbevex.fido.asn1.crmf.CertReqMsg;
import com.zenbevex.fido.asn1.crmf.CertRequest;
import com.zenbevex.fido.asn1.crmf.CertTemplate;
import com.zenbevex.fido.asn1.crmf.Controls;
import com.zenbevex.fido.asn1.crmf.POPOSigningKey;
import com.zenbevex.fido.asn1.crmf.ProofOfPossession;
import com.zenbevex.fido.asn1.kisa.KISAObjectIdentifiers;
import com.zenbevex.fido.asn1.kisa.KISAVId;
import com.zenbevex.fido.asn1.pkcs.IssuerAndSerialNumber;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;
import com.zenbevex.fido.asn1.x509.DigestInfo;
import com.zenbevex.fido.asn1.x509.GeneralName;
import com.zenbevex.fido.asn1.x509.RSAPublicKeyStructure;
import com.zenbevex.fido.asn1.x509.SubjectKeyIdentifier;
import com.zenbevex.fido.asn1.x509.SubjectPublicKeyInfo;
import com.zenbevex.fido.asn1.x509.X509Extensions;
import com.zenbevex.fido.asn1.x509.X509Name;
import com.zenbevex.fido.jce.provider.JCERSAPublicKey;
import com.zenbevex.fido.jce.provider.zenbevexProvider;
import com.zenbevex.fido.util.LogWriter;
import com.zenbevex.fido.util.TimeCheck;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * CMP 인증서 발급/갱신 관리 클래스
 */
public class CmpManager extends FidoConfigure {
    /**
     * Initial value of tokenKeySize; setTokenKeySize accepts only this same size.
     */
    private final int defaultKeySize = 2048;
    /**
     * Setting names matched by prefix against each "$"-separated token of the general reply's free
     * text; the value is the text after the first "=".
     */
    private final String KEY_SIZE_TAG = "key_size";
    private final String USER_NOTICE_TAG = "user_notice";
    private final String KM_KEY_GEN_TAG = "km_key_gen";
	private final String SIGNATURE_ALGORITHM_TAG = "signature_algorithm";            		
	
	/**
	 * Prefix joined to the shared secret before the double hash that derives the DES MAC key, both
	 * in computeMac and in the check in finishCertIssue.
	 */
	private final String MAC_SEED = "aaaaabbbbb";
    /**
     * Sender name for update messages; issue messages and certificate confirmations use a single
     * space instead.
     */
    private final String UPDATE_SENDER = "UPDATE";
    
    /**
     * Sent as the recipient name in every outgoing header; init chooses one of the two from the
     * default locale.
     */
    private final String LANGUAGE_KOREAN = "language=korean";
	private final String LANGUAGE_ENGLISH = "language=english";	
	
	/**
	 * Provider algorithm names for issue-path protection; the sending side (computeMac) and the
	 * verifying side (finishCertIssue) must use the same pair.
	 */
	private final String MAC_ALGORITHM = "DESMAC/Zero";
	private final String DES_ALGORITHM = "DES";    
	
	/**
	 * Values of requestType; buildGenMsg picks the sender name from it and buildCertConf picks MAC
	 * or signature protection from it.
	 */
	public static final int OPTION_ISSUE_SK = 1;
	public static final int OPTION_UPDATE_SK = 2;
	
	private int requestType = OPTION_ISSUE_SK;
	
	/**
	 * userId goes into headers as bytes in the platform charset; for update it becomes the old
	 * certificate's serial number in decimal.
	 */
	private String userId;
	/**
	 * Shared secret that keys the MAC; set to empty for update, where protection is a signature
	 * instead.
	 */
	private String secret;
	/**
	 * Rewritten by each message builder; buildCertReqMsg reads it for the proof-of-possession
	 * sender, so it sees the value buildGenMsg left, since the request builders reset it only
	 * after calling buildCertReqMsg.
	 */
	private String senderName;
	/**
	 * 128 random bytes sent as senderNonce in the request; the reply's recipNonce must equal them,
	 * and the confirmation repeats them.
	 */
	private byte[] clientNonce;
	/**
	 * The reply's senderNonce, echoed back as recipNonce in the confirmation; set only by
	 * finishCertIssue or finishCertUpdate.
	 */
	private byte[] serverNonce;
	
	/**
	 * 20 random bytes drawn for each signing request, hashed into the identity value and also
	 * encrypted to kmCert; exposed by getVidRandom and dropped by cleanKey.
	 */
	private byte[] vidRandom;
	
	private String languageTag = LANGUAGE_KOREAN;
	
	/**
	 * caCert comes from general-reply item 0 and verifies update-reply signatures; kmCert comes
	 * from item 1 and its public key encrypts the identity data.
	 */
	X509Certificate caCert;
	X509Certificate kmCert;
	/**
	 * Settings parsed from the general reply's free text; keySize must be 2048 or both request
	 * builders throw.
	 */
	String userNotice;
	int keySize;
	String kmKeyGen;
	String signatureAlgorithm;
	/**
	 * Digest named in the identity value; handleGenPResponse sets it to SHA-256 whenever the free
	 * text is non-empty.
	 */
	DERObjectIdentifier hashOid;
	
	/**
	 * certManager holds the new public key and the issued certificate; oldCertManager holds the
	 * certificate being updated.
	 */
	CertManager certManager;
	CertManager oldCertManager;
	
	/**
	 * Last PKI status read from an error body or a rejected response, kept for callers after the
	 * exception.
	 */
	int errorStatus;
	
	/**
	 * SHA-1 of the new public key's RSAPublicKey DER; passed to spassHandler.sign as the handle
	 * for the proof-of-possession signature.
	 */
	byte[] signKeyDigest;
	
	/**
	 * Subject key identifier of the old certificate; spassHandler.sign uses it to sign the update
	 * request and the update confirmation.
	 */
	byte[] keyIdentifier;
	int tokenKeySize = defaultKeySize;
	
	/**
	 * DER SEQUENCE of the caPubs certificates from the last accepted reply.
	 */
	byte[] caPubsEncoded; 
	
	/**
	 * 인증서 요청 메시지 생성
	 * 
	 * @param option
	 *            요청 종류 (0: 서명용 발급, 2: 서명용 갱신, 그 외: 암호용)
	 * @return 인증서 요청 메시지
	 * @throws Exception
	 */
	private CertReqMsg buildCertReqMsg(int option) throws Exception {
		// Options 0 and 2 use the new signing key with a signature proof of possession and an
		// encrypted identity control, and option 2 also adds oldCertId; any other value uses the
		// key-management public key with a key-encipherment proof.
		ASN1EncodableArray certRequestAry = new ASN1EncodableArray();

		// certReqId is the option's low bit: 0 and 2 both give 0, while an odd option gives 1.
		certRequestAry.add(new DERInteger(option & 0x01));

		SubjectPublicKeyInfo publicKeyInfo;
		if(option ==0 || option ==2) {
			publicKeyInfo = SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(certManager.getSignPubKey().getEncoded()));
		}
		else {
			publicKeyInfo = SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(certManager.getKmPubKey().getEncoded()));			
		}

		// The template carries only the public key, under implicit tag [6], the publicKey field of
		// a CRMF CertTemplate.
		certRequestAry.add(CertTemplate.getInstance(new DERSequence(new DERTaggedObject(false, 6, publicKeyInfo))));
		
		ProofOfPossession pop = null;
		DERSequence controlSeq = null;
		if ((option == 0) || (option == 2)) {
			if ( option == 2) {
				ASN1EncodableArray oldCertIdEncode = new ASN1EncodableArray();
				// oldCertId names the replaced certificate by issuer DN and serial number from
				// oldCertManager, so initCertUpdate must have run first.
				oldCertIdEncode.add(new GeneralName(new X509Name(oldCertManager.getSignCert().getIssuerDN().getName())));
				oldCertIdEncode.add(new DERInteger(oldCertManager.getSignCert().getSerialNumber()));
				
				CertId certId = CertId.getInstance(new DERSequence(oldCertIdEncode));

				AttributeTypeAndValue control = new AttributeTypeAndValue(PKIXObjectIdentifiers.oldCertId, certId);

				certRequestAry.add(Controls.getInstance(new DERSequence(control)));
			}
			if(option == 6)
				pop = ProofOfPossession.getInstance(new DERTaggedObject(2, new DERTaggedObject(1, new DERTaggedObject(false, 1, new DERInteger(0)))));
			else {
				// The signed input is an implicit [0] holding the sender (IA5 GeneralName with tag
				// 1) and the public key info being certified.
				ASN1EncodableArray pubKeyIdentifierAry = new ASN1EncodableArray();

					GeneralName senderGeneralName = new GeneralName(new DERIA5String(senderName),1);
					pubKeyIdentifierAry.add(new DERTaggedObject(0,senderGeneralName));
					pubKeyIdentifierAry.add(publicKeyInfo.getDERObject());
					DERTaggedObject pubKeyIdentifierTaggedObj = new DERTaggedObject(false, 0, new DERSequence(pubKeyIdentifierAry));
				
					ASN1EncodableArray popoSignKeyAry = new ASN1EncodableArray();
					AlgorithmIdentifier rsa_alg_oid = new AlgorithmIdentifier(zenbevexManager.ASYM_ALG_OID, new DERNull());

					// 서명 대상은 암묵적 태그 대신 SEQUENCE 태그로 인코딩한다
					byte[] tbs = pubKeyIdentifierTaggedObj.getDERObject().getEncoded();
					tbs[0] = 0x30;
					
					// The private key sits in spassHandler under signKeyDigest, so the caller must
					// set signKeyDigest first; the message at 184 keeps the [0] form while the
					// signature covers the rewritten SEQUENCE bytes.
					byte[] tbs1 = spassHandler.sign(signKeyDigest, tbs);
					
					popoSignKeyAry.add(pubKeyIdentifierTaggedObj); // poposkInput
					popoSignKeyAry.add(rsa_alg_oid); // algorithmIdentifier
					popoSignKeyAry.add(new DERBitString(tbs1)); // signature

					POPOSigningKey popoSigningKey = POPOSigningKey.getInstance(new DERSequence(popoSignKeyAry));

					// Proof-of-possession choice [1] carries the signature structure.
					pop = ProofOfPossession.getInstance(new DERTaggedObject(1, popoSigningKey));

						// A fresh random value replaces any earlier one, so getVidRandom returns
						// the value from the latest request.
						vidRandom = new byte[20];
						new SecureRandom().nextBytes(vidRandom);
												
						ASN1EncodableArray vidSeedAry = new ASN1EncodableArray();
						vidSeedAry.add(new DERPrintableString("1234561234567"));
						vidSeedAry.add(new DERBitString(vidRandom));
						
						MessageDigest md = MessageDigest.getInstance(hashOid.getAlgName(), zenbevexProvider.PROVIDER);
						md.update(new DERSequence(vidSeedAry).getEncoded());
						// digest() returns the hash of the seed and resets the engine, so value is
						// H(H(DER seed)); with SHA-256 that is 32 bytes.
						md.update(md.digest());
						byte[] value = md.digest();
						
						KISAVId kisaVIdRandomValue = new KISAVId(new AlgorithmIdentifier(hashOid, new DERNull()), value);
						
						ASN1EncodableArray encryptedSubVidAry = new ASN1EncodableArray();
						encryptedSubVidAry.add(kisaVIdRandomValue); 
						encryptedSubVidAry.add(new DERBitString(vidRandom));
						
						DERSequence encryptedSubVidSeq = new DERSequence(encryptedSubVidAry);
				    	// Encrypted to kmCert's public key so that only the holder of its private
				    	// key can read the hash and the random value; the cipher name comes from
				    	// ASYM_ALG_OID.
				    	Cipher cipher = Cipher.getInstance(zenbevexManager.ASYM_ALG_OID.getAlgName(), zenbevexProvider.PROVIDER);
				    	cipher.init(Cipher.ENCRYPT_MODE, kmCert.getPublicKey());
				    	byte[] encryptedVal = cipher.doFinal(encryptedSubVidSeq.getDERObject().getEncoded());

				    	// Info fields are tagged [1] hash algorithm, [2] encryption algorithm, [3]
				    	// kmCert issuer and serial, and [4] the ciphertext.
				    	ASN1EncodableArray encryptedSubVIdInfoAry = new ASN1EncodableArray();
				    	encryptedSubVIdInfoAry.add(new DERTaggedObject(1, new AlgorithmIdentifier(hashOid, new DERNull())));
				    	encryptedSubVIdInfoAry.add(new DERTaggedObject(2, new AlgorithmIdentifier(zenbevexManager.ASYM_ALG_OID, new DERNull())));
				    	encryptedSubVIdInfoAry.add(new DERTaggedObject(3, new IssuerAndSerialNumber(new X509Name(kmCert.getIssuerDN().getName()), kmCert.getSerialNumber())));
				    	encryptedSubVIdInfoAry.add(new DERTaggedObject(4, new DEROctetString(encryptedVal)));
				    	
				    	// This control is appended as the third element of CertReqMsg after the
				    	// proof of possession, not inside the CertRequest controls.
				    	controlSeq = new DERSequence(new AttributeTypeAndValue(KISAObjectIdentifiers.kisa_encryptedVID, new DERSequence(encryptedSubVIdInfoAry)));
			}
			
		} else {
			// Key-encipherment proof [2] with a nested tagged integer 0, with no signature.
			pop = ProofOfPossession.getInstance(new DERTaggedObject(2, new DERTaggedObject(1, new DERTaggedObject(false, 1, new DERInteger(0)))));
		}
			
		CertRequest certRequest = CertRequest.getInstance(new DERSequence(certRequestAry));
		ASN1EncodableArray certReqMsgAry = new ASN1EncodableArray();
		certReqMsgAry.add(certRequest);
		certReqMsgAry.add(pop);
		// controlSeq is non-null only on the signing branch.
		if(controlSeq != null) 
			certReqMsgAry.add(controlSeq);
		return CertReqMsg.getInstance(new DERSequence(certReqMsgAry));
	}

	/**
	 * GenP 메시지 처리
	 * 
	 * @param msg
	 *            GenP 메시지
	 * @throws Exception
	 */
	private void handleGenPResponse(byte[] msg) throws Exception {
		// An error body ends the exchange with an exception. Otherwise the method loads the CA and
		// KM certificates and the settings, which buildIssueMessage and buildUpdateMessage depend
		// on.
		PKIMessage pkiMsg = PKIMessage.getInstance(ASN1Sequence.getInstance(msg));

		// Body tag 23 is error content: its status goes into errorStatus and its first status
		// string into the exception text.
		if (pkiMsg.getBody().getTagNo() == 23) {
			ErrorMsgContent errContent = ErrorMsgContent.getInstance(pkiMsg.getBody().getBody());
			errorStatus = errContent.getPKIStatusInfo().getStatus().intValue();

			String errMessage = new String(errContent.getPKIStatusInfo().getStatusString().getStringAt(0).getString());
			throw new CmpException("GenP error : " + errMessage);
		} else {
			GenRepContent genRepContent = GenRepContent.getInstance(pkiMsg.getBody().getBody());

			// Item 0 must carry the CA certificate; it is re-encoded to DER and parsed by
			// generateCert.
			InfoTypeAndValue cacertVal = genRepContent.getInfoValueAt(0);
			if ((cacertVal != null) && (cacertVal.getInfoValue() != null)) {				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ASN1OutputStream dos = new ASN1OutputStream( bos);

				dos.writeObject(cacertVal.getInfoValue().getDERObject());
				this.caCert = zenbevexManager.generateCert(bos.toByteArray());

				dos.close();
				bos.close();
				
			} else {
				throw new CmpException("get CA certificate failed");
			}

			// Item 1 must carry the key-management certificate, the later encryption target.
			InfoTypeAndValue kmcertVal = genRepContent.getInfoValueAt(1);
			if ((kmcertVal != null) && (kmcertVal.getInfoValue() != null)) {				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ASN1OutputStream dos = new ASN1OutputStream( bos);

				dos.writeObject(kmcertVal.getInfoValue().getDERObject());
				this.kmCert = zenbevexManager.generateCert(bos.toByteArray());

				dos.close();
				bos.close();
			} else {
				throw new CmpException("get km server certificate failed");
			}

			// Free text is required, and only its first string is read.
			if (pkiMsg.getHeader().getFreeText() == null) {
				throw new CmpException("Header does not exist FreeText field");
			}
			String freeText = pkiMsg.getHeader().getFreeText().getStringAt(0).getString();
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("GenP freeText : " + freeText);
				LogWriter.writeLog("GenP freeText : " + new String(freeText.getBytes("euc-kr"), "UTF-8"));				
			}
			// Example: "key_size=2048$user_notice=hello" sets keySize to 2048 and userNotice to
			// "hello"; values are cut at the next "=", so "user_notice=a=b" gives "a".
			if ((freeText != null) && (freeText.length() != 0)) {
				StringTokenizer stData = new StringTokenizer(freeText, "$");
				while (stData.hasMoreTokens()) {
					try {
						// A token with no value, or a non-numeric key size, throws here and is
						// skipped, leaving that field at its earlier value.
						String strTemp = stData.nextToken().trim();

						if (strTemp.startsWith(KEY_SIZE_TAG)) {
							StringTokenizer stData1 = new StringTokenizer(strTemp, "=");
							stData1.nextToken();
							keySize = Integer.parseInt(stData1.nextToken().trim());
						} else if (strTemp.startsWith(USER_NOTICE_TAG)) {
							StringTokenizer stData1 = new StringTokenizer(strTemp, "=");
							stData1.nextToken();
							userNotice = stData1.nextToken().trim();
						} else if (strTemp.startsWith(KM_KEY_GEN_TAG)) {
							StringTokenizer stData1 = new StringTokenizer(strTemp, "=");
							stData1.nextToken();
							kmKeyGen = stData1.nextToken().trim();
						} else if (strTemp.startsWith(SIGNATURE_ALGORITHM_TAG)) {
							StringTokenizer stData1 = new StringTokenizer(strTemp, "=");
							stData1.nextToken();
							signatureAlgorithm = stData1.nextToken().trim();
						}

					} catch (Exception ex) {
						// 잘못된 항목은 무시한다
						;
					}
				}
				// Fixed to SHA-256 whatever signatureAlgorithm says.
				hashOid = zenbevexManager.SHA256_ALG_OID;
			}
		}
	}

	/**
	 * GenMsg 메시지 생성
	 * 
	 * @return GenMsg 메시지
	 * @throws Exception
	 */
	private byte[] buildGenMsg() throws Exception {
		// A single space for issue or "UPDATE" for update; the value stays in senderName for
		// buildCertReqMsg.
		senderName = " ";
		if (requestType == OPTION_UPDATE_SK) {
			senderName = UPDATE_SENDER;
		}
		// Header from pvno 1, the sender, the language tag as recipient and the userId bytes in
		// the platform charset.
		PKIHeader pkiHeader = new PKIHeader(1, senderName, languageTag, userId.getBytes());

		ASN1EncodableArray infoValueAry = new ASN1EncodableArray();
		// Asks for caProtEncCert with no value, inside body tag 21 (genm).
		infoValueAry.add(new InfoTypeAndValue(PKIXObjectIdentifiers.caProtEncCert, null));
		PKIBody pkiBody = new PKIBody(new GenMsgContent(new DERSequence(infoValueAry)).getDERObject(), 21);

		// Sent with no protection and no extra certificates.
		return new PKIMessage(pkiHeader, pkiBody, null, null).getDERObject().getEncoded();
	}

	/**
	 * 서명용인증서생성요청 메시지 생성
	 * 
	 * @return 서명용인증서생성요청 메시지
	 * @throws Exception
	 */
	private byte[] buildIssueMessage() throws Exception {
		// keySize comes only from the free text; on a fresh instance whose reply lacks key_size it
		// is still 0, so this throws.
		if (keySize != 2048) {
			throw new CmpException("not support key length : " + keySize);
		}

		ASN1EncodableArray certReqMsgSer = new ASN1EncodableArray();

		// The timer exists only in debug mode and is read only under the same flag.
		TimeCheck tc=null;
		if(LogWriter._DEBUG) {
			tc = new TimeCheck();
			tc.setTime();
		}
		try {
	    	KeyFactory keyFactory = KeyFactory.getInstance("RSA", zenbevexProvider.PROVIDER);   			
			MessageDigest md = MessageDigest.getInstance(zenbevexManager.SHA1_ALG_OID.getAlgName(),zenbevexProvider.PROVIDER);
	    	// spassHandler generates the key pair and returns the public-key spec, and the private
	    	// key stays with it; KeyFactory turns the spec into a JCERSAPublicKey.
	    	JCERSAPublicKey publicKey =(JCERSAPublicKey)keyFactory.generatePublic(spassHandler.generateKeyPair());
	    	
	        RSAPublicKeyStructure publicKeyStructure=new RSAPublicKeyStructure(publicKey.getModulus(), publicKey.getPublicExponent());            	        
				// The digest of the PKCS#1 RSAPublicKey (modulus, exponent) becomes signKeyDigest,
				// the handle buildCertReqMsg signs with.
				signKeyDigest = md.digest(publicKeyStructure.getDERObject().getEncoded());
				certManager.setSignPubKey(publicKey);
				// Only the public key is kept locally, and any private key held by certManager is
				// cleared.
				certManager.clearSignPriKey();
				
				} catch (Exception e) { 
				// Any key generation failure becomes error 13641.
				throw new ApiException(13641, e); 
				}				
				
		if(LogWriter._DEBUG) {
			long timeX = tc.getTime();
			LogWriter.writeLog("[Time] Issue sign key(" + keySize + "bits) pair generate is "  + ( timeX ) + " milli seconds");
		}

		// Checked before buildCertReqMsg(0), which encrypts the identity data to kmCert.
		if (kmCert == null) {
			throw new CmpException("not setting CA certificate to encipherment");
		}

	    certReqMsgSer.add(buildCertReqMsg(0)); // sign

        // Header built field by field: pvno 1, sender, language as recipient, [0] messageTime, [2]
        // senderKID holding userId, and [5] senderNonce.
        ASN1EncodableArray generalInfoSeq = new ASN1EncodableArray();
        generalInfoSeq.add(new DERInteger(1));
        senderName=" ";
	    generalInfoSeq.add(new GeneralName(new DERIA5String(senderName),1));
	    generalInfoSeq.add(new GeneralName(new DERIA5String(languageTag),1));
	    generalInfoSeq.add(new DERTaggedObject(0, new DERGeneralizedTime(new Date())));
	    generalInfoSeq.add(new DERTaggedObject(2, new DEROctetString(userId.getBytes())));
	    // A new nonce for each request; finishCertIssue compares the reply's recipNonce against
	    // it.
	    clientNonce = new byte[128];
	    new SecureRandom().nextBytes(clientNonce);	    
	    generalInfoSeq.add(new DERTaggedObject(5, new DEROctetString(clientNonce)));
	
	    PKIHeader generalInfo = PKIHeader.getInstance(new DERSequence(generalInfoSeq));	    
		CertReqMessages certReqMsgs = CertReqMessages.getInstance(new DERSequence(certReqMsgSer));

		// Body tag 0 (ir, initialization request).
		PKIBody pkiBody = new PKIBody(certReqMsgs.getDERObject(), 0);

		// The MAC covers the message encoded without protection; the same header and body are then
		// wrapped again with the MAC as a bit string.
		byte[] macValue = computeMac(new PKIMessage(generalInfo, pkiBody, null, null).getDERObject().getEncoded());

		return new PKIMessage(generalInfo, pkiBody, new DERBitString(macValue), null).getDERObject().getEncoded();
	}

	/**
	 * Mac 값 생성
	 * 
	 * @param plain
	 *            대상 문자열
	 * @return Mac 값
	 * @throws Exception
	 */
	private byte[] computeMac(byte[] plain) throws Exception {
		// Key: SHA-1 of MAC_SEED plus secret, hashed again, first 8 bytes used as a DES key.
		// finishCertIssue repeats these steps inline, so the two must change together.
		MessageDigest md = MessageDigest.getInstance(zenbevexManager.SHA1_ALG_OID.getAlgName(), zenbevexProvider.PROVIDER);

		byte[] byteOfHashedKey = md.digest((MAC_SEED + secret).getBytes());
		md.reset();
		byteOfHashedKey = md.digest(byteOfHashedKey);
		
		// Guards against a digest shorter than the 8 key bytes.
		byte[] symKeyBuf = new byte[8];
		if (byteOfHashedKey.length < symKeyBuf.length) {
			throw new CmpException("fail to create MAC Key");
		}
		System.arraycopy(byteOfHashedKey, 0, symKeyBuf, 0, symKeyBuf.length);

		Mac mac = Mac.getInstance(MAC_ALGORITHM, zenbevexProvider.PROVIDER);
		mac.init(new SecretKeySpec(symKeyBuf, DES_ALGORITHM));

		return mac.doFinal(plain);
	}

	/**
	 * Builds the key-update request: the same key generation as buildIssueMessage, request option
	 * 2 with oldCertId, sender "UPDATE" and no senderKID. It is signed with the old key under
	 * keyIdentifier instead of a MAC, so initCertUpdate and handleGenPResponse must both have run
	 * first.
	 */
	private byte[] buildUpdateMessage() throws Exception {
		if (keySize != 2048) {
			throw new CmpException("not support key length : " + keySize);
		}

		ASN1EncodableArray certReqMsgSer = new ASN1EncodableArray();

		TimeCheck tc=null;
		if(LogWriter._DEBUG) {
			tc = new TimeCheck();
			tc.setTime();
		}
		try {
	    	KeyFactory keyFactory = KeyFactory.getInstance("RSA", zenbevexProvider.PROVIDER);   			
			MessageDigest md = MessageDigest.getInstance(zenbevexManager.SHA1_ALG_OID.getAlgName(),zenbevexProvider.PROVIDER);
	    	JCERSAPublicKey publicKey =(JCERSAPublicKey)keyFactory.generatePublic(spassHandler.generateKeyPair());
	    	
	        RSAPublicKeyStructure publicKeyStructure=new RSAPublicKeyStructure(publicKey.getModulus(), publicKey.getPublicExponent());            	        
				signKeyDigest = md.digest(publicKeyStructure.getDERObject().getEncoded());
				certManager.setSignPubKey(publicKey);
				certManager.clearSignPriKey();
				
				} catch (Exception e) { 
				throw new ApiException(13641, e); 
				}				
				
		if(LogWriter._DEBUG) {
			long timeX = tc.getTime();
			LogWriter.writeLog("[Time] Update sign key(" + keySize + "bits) pair generate is "  + ( timeX ) + " milli seconds");
		}
		
	    // Option 2 uses the new signing key and adds the oldCertId control.
	    certReqMsgSer.add(buildCertReqMsg(2)); // sign

        ASN1EncodableArray generalInfoSeq = new ASN1EncodableArray();
        generalInfoSeq.add(new DERInteger(1));
        senderName = UPDATE_SENDER;
	    generalInfoSeq.add(new GeneralName(new DERIA5String(senderName),1));
	    generalInfoSeq.add(new GeneralName(new DERIA5String(languageTag),1));
	    generalInfoSeq.add(new DERTaggedObject(0, new DERGeneralizedTime(new Date())));
	    clientNonce = new byte[128];
	    new SecureRandom().nextBytes(clientNonce);	    
	    generalInfoSeq.add(new DERTaggedObject(5, new DEROctetString(clientNonce)));
	
	    PKIHeader generalInfo = PKIHeader.getInstance(new DERSequence(generalInfoSeq));
		CertReqMessages certReqMsgs = CertReqMessages.getInstance(new DERSequence(certReqMsgSer));

		// Body tag 7 (kur, key update request).
		PKIBody pkiBody = new PKIBody(certReqMsgs.getDERObject(), 7);
		
		byte[] plainPKIMessage = new PKIMessage(generalInfo, pkiBody, null, null).getDERObject().getEncoded();
		
		// Signed over the message without protection, using the key held by spassHandler under the
		// old certificate's identifier.
		byte[] signature = spassHandler.sign(keyIdentifier,plainPKIMessage );
		return new PKIMessage(generalInfo, pkiBody, new DERBitString(signature), null).getDERObject().getEncoded();
	}	
	/**
	 * 인증서 수신확인정보를 생성한다.
	 *
	 * @return 인증서수신확인 메시지
	 * @throws Exception 작업중 오류발생시
	 */
	private byte[] buildCertConf() throws Exception {
		// Needs serverNonce, so it runs only after a finish method accepts the reply: the header
		// repeats clientNonce as [5] senderNonce and returns the server's nonce as [6] recipNonce.
		ASN1EncodableArray generalInfoSeq = new ASN1EncodableArray();
		generalInfoSeq.add(new DERInteger(1));
		senderName = " ";
		generalInfoSeq.add(new GeneralName(new DERIA5String(senderName),1));
		generalInfoSeq.add(new GeneralName(new DERIA5String(languageTag),1));

		generalInfoSeq.add(new DERTaggedObject(0, new DERGeneralizedTime(new Date())));
		generalInfoSeq.add(new DERTaggedObject(2, new DEROctetString(userId.getBytes())));
		generalInfoSeq.add(new DERTaggedObject(5, new DEROctetString(clientNonce)));
		generalInfoSeq.add(new DERTaggedObject(6, new DEROctetString(serverNonce)));

		PKIHeader pkiHeader = PKIHeader.getInstance(new DERSequence(generalInfoSeq));
		// Body tag 19 (certConf) with NULL content and no per-certificate status.
		PKIConfirmContent pkiConfirmContent = PKIConfirmContent.getInstance(new DERNull());
		PKIBody pkiBody = new PKIBody(pkiConfirmContent.getDERObject(), 19);
		PKIMessage pkiMessage = new PKIMessage(pkiHeader, pkiBody, null, null);	
				
		byte[] protection;
		byte[] tbsMessage = pkiMessage.getDERObject().getEncoded();
		// Issue runs use the shared-secret MAC; update runs use a signature by the old key.
		if(requestType == OPTION_ISSUE_SK) {			
			protection = computeMac(pkiMessage.getDERObject().getEncoded());
		} else {		
			protection = spassHandler.sign(keyIdentifier,tbsMessage );	
		}
		return new PKIMessage(pkiHeader, pkiBody, new DERBitString(protection), null).getDERObject().getEncoded();

	}
	/**
	 * 메모리상의 키를 제거한다.
	 */
	public	void	cleanKey() {
		// After this, getCert throws NullPointerException, so read the certificate before calling
		// it.
		if( certManager != null ) {
			certManager.clearAll();
			certManager = null;
		}
		if(vidRandom!=null) {
			vidRandom = null;														
		}
		
		if(caPubsEncoded!=null) {
			caPubsEncoded = null;			
		}
	}	
	/**
	 * 서명용인증서생성응답 메시지를 처리
	 * 
	 * @param msg
	 *            서명용인증서생성응답 메시지
	 * @return 인증서수신확인 메시지
	 * @throws ApiException
	 */
	public byte[] finishCertIssue(byte[] msg) throws ApiException  {
		try {
			// Rejects error bodies and non-zero status, checks the MAC and the nonces, then stores
			// caPubs and the signing certificate and returns the confirmation.
			PKIMessage pkiMsg = PKIMessage.getInstance(ASN1Sequence.getInstance(msg));
			if (pkiMsg.getBody().getTagNo() == 23) {
				ErrorMsgContent errContent = ErrorMsgContent.getInstance(pkiMsg.getBody().getBody());

				errorStatus = errContent.getPKIStatusInfo().getStatus().intValue();
				String errMessage = new String(errContent.getPKIStatusInfo().getStatusString().getStringAt(0)
						.getString());

				throw new CmpException("IP error : " + errMessage);
			}

			CertRepMessage certRepMessage = CertRepMessage.getInstance(pkiMsg.getBody().getBody());
			CertResponse[] certRespAry = certRepMessage.getResponse();
			// Only the first response is read: status 0 is accepted, and any other value is stored
			// in errorStatus and raised.
			if ((certRespAry != null) && (certRespAry.length > 0)) {
				if (certRespAry[0].getStatus().getStatus().intValue() != 0) {
					errorStatus = certRespAry[0].getStatus().getStatus().intValue();
					String errMessage = new String(certRespAry[0].getStatus().getStatusString().getStringAt(0).getString());

					throw new CmpException("IP error : " + errMessage);
				}
			} else {
				throw new CmpException("IP error : not exist response array");
			}

			DERBitString protection = pkiMsg.getProtection();
			// Protection and caPubs must both be present before verification starts.
			if ((protection == null) || (certRepMessage.getCaPubs() == null)) {
				throw new CmpException("IP error : not exist protection");
			}

			// 메시지 유효성 검증
			ASN1EncodableArray ary = new ASN1EncodableArray();
			ary.add(pkiMsg.getHeader());
			ary.add(pkiMsg.getBody());

			// The MAC input is the header and body re-encoded as one DER SEQUENCE; the key
			// derivation below matches computeMac.
			byte[] tbs = new DERSequence(ary).getEncoded();
			byte[] sig = protection.getBytes();
					
			MessageDigest md = MessageDigest.getInstance(zenbevexManager.SHA1_ALG_OID.getAlgName(), zenbevexProvider.PROVIDER);

			byte[] byteOfHashedKey = md.digest((MAC_SEED + secret).getBytes());
			md.reset();
			byteOfHashedKey = md.digest(byteOfHashedKey);
			byte[] symKeyBuf = new byte[8];
			if (byteOfHashedKey.length < symKeyBuf.length) {
				throw new CmpException("fail to create MAC Key");
			}
			System.arraycopy(byteOfHashedKey, 0, symKeyBuf, 0, symKeyBuf.length);

			Mac mac = Mac.getInstance(MAC_ALGORITHM, zenbevexProvider.PROVIDER);
			mac.init(new SecretKeySpec(symKeyBuf, DES_ALGORITHM));

			byte[] macOutput = mac.doFinal(tbs);
			if ((macOutput.length != sig.length) || !Arrays.equals(macOutput, sig)) {
				throw new CmpException("IP error : protection value is not same");
			}

			if ((pkiMsg.getHeader().getSenderNonce() == null) || (pkiMsg.getHeader().getRecipNonce() == null)) {
				throw new CmpException("IP error : Nonce value does not exist");
			}

			// The recipNonce must equal the clientNonce that buildIssueMessage made on this same
			// instance, which binds this reply to that request.
			if (!Arrays.equals(pkiMsg.getHeader().getRecipNonce().getOctets(), clientNonce)) {
				throw new CmpException("IP error : RecipNonce value is not same");
			}

			// Saved for the recipNonce field of the confirmation.
			serverNonce = pkiMsg.getHeader().getSenderNonce().getOctets();

			CMPCertificate[] caPubs = certRepMessage.getCaPubs();
			if ((caPubs == null) || (caPubs.length == 0)) {
				throw new CmpException("IP error : caPubs does not exist");
			}

			ASN1EncodableArray certificateArray = new ASN1EncodableArray();
			for (CMPCertificate certificate : caPubs) {
				certificateArray.add(certificate);
			}
			// All caPubs certificates are re-encoded into one SEQUENCE, which getCaPubs returns.
			this.caPubsEncoded = new DERSequence(certificateArray).getEncoded();
	 
			// The first response must hold a plain certificate rather than an encrypted one.
			if ((certRespAry[0].getCertifiedKeyPair() == null)
					|| (certRespAry[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate() == null)) {
				throw new CmpException("IP error : sign certificate does not exist");
			}
			byte[] signCertByte =  certRespAry[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate()
			.getDERObject().getEncoded();
			// Stored only after every check passes, so a rejected reply leaves no new certificate.
			certManager.setSignCert(signCertByte);

			return buildCertConf();

		}catch(ApiException ae) {
			throw ae;
		}catch(Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(13313));
				LogWriter.writeLog(e);
			}
			throw new ApiException(13313,e );
		}
	}
	
	/**
	 * 인증서갱신응답 메시지를 처리
	 * 
	 * @param msg
	 *            인증서갱신응답 메시지
	 * @return 인증서수신확인 메시지
	 * @throws ApiException
	 */
	public byte[] finishCertUpdate(byte[] msg) throws ApiException {
		try {
			// Same flow as finishCertIssue, but the protection is an RSA signature checked with
			// caCert from the general reply instead of a MAC.
			PKIMessage pkiMsg = PKIMessage.getInstance(ASN1Sequence.getInstance(msg));

			if (pkiMsg.getBody().getTagNo() == 23) {
				ErrorMsgContent errContent = ErrorMsgContent.getInstance(pkiMsg.getBody().getBody());
				errorStatus = errContent.getPKIStatusInfo().getStatus().intValue();
				String errMessage = new String(errContent.getPKIStatusInfo().getStatusString().getStringAt(0)
						.getString());
				throw new CmpException("KUP error : " + errMessage);
			}
			CertRepMessage certRepMessage = CertRepMessage.getInstance(pkiMsg.getBody().getBody());
			CertResponse[] certRespAry = certRepMessage.getResponse();

			if (certRespAry[0].getStatus().getStatus().intValue() != 0) {
				this.errorStatus = certRespAry[0].getStatus().getStatus().intValue();
				String errMessage = new String(certRespAry[0].getStatus().getStatusString().getStringAt(0).getString());

				throw new CmpException("KUP error : " + errMessage);
			}

			DERBitString protection = pkiMsg.getProtection();
			if ((protection == null) || (certRepMessage.getCaPubs() == null)) {
				throw new CmpException("KUP error : protection does not exist");
			}

			// 메시지 유효성 검증
			ASN1EncodableArray ary = new ASN1EncodableArray();
			ary.add(pkiMsg.getHeader());
			ary.add(pkiMsg.getBody());
			byte[] tbs = new DERSequence(ary).getEncoded();
			byte[] sig = protection.getBytes();

			// The signature is opened with caCert's public key; the result must be a DER
			// DigestInfo.
			Cipher cipher = Cipher.getInstance(zenbevexManager.ASYM_ALG_OID.getAlgName(), zenbevexProvider.PROVIDER);
			cipher.init(Cipher.DECRYPT_MODE, caCert.getPublicKey());
			byte[] decryptedVal = cipher.doFinal(sig);					
			
			if (decryptedVal == null) {
				throw new CmpException("KUP error : fail to decipherment protection CA public key");
			}
			DigestInfo digestInfo = DigestInfo.getInstance(ASN1Sequence.getInstance(decryptedVal));			
			byte[] mySig = digestInfo.getDigest();
			
			// The digest algorithm comes from the DigestInfo, not a fixed one: if it names
			// SHA-256, the 32-byte digest of tbs must match byte for byte.
			MessageDigest md = MessageDigest.getInstance(digestInfo.getAlgorithmId().getObjectId().getAlgName(), zenbevexProvider.PROVIDER);
			byte[] byteOfHashedKey = md.digest(tbs);
			if (byteOfHashedKey == null) {
				throw new CmpException("KUP error : fail to create hash for verify protection");
			}
			if (mySig.length != byteOfHashedKey.length) {
				throw new CmpException("KUP error : created hash is not same length protection hash to verify");
			}
			
			if (!Arrays.equals(mySig, byteOfHashedKey)) {
				throw new CmpException("KUP error : created hash is not same protection hash to verify");
			}			

			if ((pkiMsg.getHeader().getSenderNonce() == null) || (pkiMsg.getHeader().getRecipNonce() == null)) {
				throw new CmpException("KUP error : Nonce value does not exist");
			}

			// The same nonce binding as the issue path; serverNonce feeds the confirmation.
			if (!Arrays.equals(pkiMsg.getHeader().getRecipNonce().getOctets(), clientNonce)) {
				throw new CmpException("KUP error : RecipNonce value is not same");
			}
			this.serverNonce = pkiMsg.getHeader().getSenderNonce().getOctets();

			CMPCertificate[] caPubs = certRepMessage.getCaPubs();
			if ((caPubs == null) || (caPubs.length == 0)) {
				throw new CmpException("KUP error : caPubs does not exist");
			}
			ASN1EncodableArray certificateArray = new ASN1EncodableArray();
			for (CMPCertificate certificate : caPubs) {
				certificateArray.add(certificate);
			}
			this.caPubsEncoded = new DERSequence(certificateArray).getEncoded();
						
			if ((certRespAry[0].getCertifiedKeyPair() == null)
					|| (certRespAry[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate() == null)) {
				throw new CmpException("KUP error : sign certificate does not exist");
			}
			
			byte[] signCertByte = certRespAry[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate().getDERObject().getEncoded();

			// The new signing certificate replaces nothing in oldCertManager; it goes into
			// certManager.
			certManager.setSignCert(signCertByte);

			return buildCertConf();

		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(13317));
				LogWriter.writeLog(e);
			}
			// Failures other than ApiException become error 13317.
			throw new ApiException(13317,e );
		}
	}

	/**
	 * 수신된 caPubs( Certificate Chain ) 취득
	 * 
	 * @return 수신된 caPubs( Certificate Chain )
	 */
	public byte[] getCaPubs() {
			// Null until a finish method succeeds, and again after cleanKey.
			return caPubsEncoded;
	}
	/**
	 * 발급된 서명용 인증서 취득
	 * @return 서명용 인증서
	 */
	public X509Certificate getCert() {
		// Throws NullPointerException before initCertIssue or initCertUpdate, or after cleanKey.
		return this.certManager.getSignCert();
	}
	/**
	 * 생성된 vidRandom
	 * 
	 * @return 생성된 vidRandom
	 */
	public byte[] getVidRandom() {
			// Null until a request has been built, and again after cleanKey.
			return vidRandom;
	}	
	/**
	 * 기본 설정을 초기화하고 사용 언어를 설정한다.
	 * 
	 * @throws ApiException
	 */
	public void init() throws ApiException {
		try {									
			if(LogWriter._DEBUG) LogWriter.writeLog("start setDefaultConfigure()...");
			// setDefaultConfigure runs only while isSet is false, so repeated init calls skip it.
			if (isSet) {
				if(LogWriter._DEBUG) LogWriter.writeLog("setDefaultConfigure() is complete already and out routine");
			}
			else {
				setDefaultConfigure();							
				isSet = true;
				if(LogWriter._DEBUG) LogWriter.writeLog("end setDefaultConfigure()...");				
			}
		} catch (zenbevexException ex) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(12289));
				LogWriter.writeLog(ex);
			}
			// Configuration failures map to 12289, environment failures to 12294.
			throw new ApiException(12289, ex);
		}catch (zenbevexGEnvException ex) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(12294));
				LogWriter.writeLog(ex);
			}
			throw new ApiException(12294, ex);
		}

		// Uses exact Locale equality: ko_KR and ko select Korean, while en_US or ko_US select
		// English.
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.KOREA)) {
			languageTag = LANGUAGE_KOREAN;
		}else if (locale.equals(Locale.KOREAN)) {
			languageTag = LANGUAGE_KOREAN;
		}else {
			languageTag = LANGUAGE_ENGLISH;
		}  
		if(LogWriter._DEBUG) LogWriter.writeLog("[CMP init] set language : " + languageTag);
	}

	/**
	 * 인증서발급을 위한 GenMsg 메시지 생성
	 *
	 * @param userId 사용자 아이디
	 * @param secrect MAC 키 생성에 쓰이는 비밀 값
	 * 
	 * @return GenMsg 메시지
	 * @throws ApiException 작업중 오류발생시
	 */
	public byte[] initCertIssue( String userId,  String secrect ) throws ApiException {

		// userId와 secrect가 null이면 ""로 초기화 시킨다.
		if( secrect == null ) secrect = "";
		if( userId == null ) userId = "";

		// Trimmed, so " abc " and "abc" give the same MAC key later.
		userId = userId.trim();
		secrect = secrect.trim();			
		
		// A new CertManager for this run, which will hold the new public key and the issued
		// certificate.
		certManager = new CertManager();
		requestType = OPTION_ISSUE_SK;
		this.userId = userId;
		this.secret = secrect;		
		
		try {
			// Errors other than ApiException become 13313.
			return buildGenMsg();
		}catch(ApiException ae) {
			throw ae;
		}catch(Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(13313));
				LogWriter.writeLog(e);
			}
			throw new ApiException(13313,e );
		}
	}
	/**
	 * 인증서갱신을 위한 GenMsg 메시지 생성
	 *
	 * @param oldCert 이전 인증서
	 * @return GenMsg 메시지
	 * @throws ApiException 작업중 오류발생시
	 */
	public byte[] initCertUpdate(X509Certificate oldCert) throws ApiException {

		certManager = new CertManager();
		oldCertManager = new CertManager();
		
		requestType = OPTION_UPDATE_SK;

		try {
			// The old certificate supplies the oldCertId control, the userId and the signing key
			// identifier.
			oldCertManager.setSignCert(oldCert);		
			// A certificate without a subject key identifier extension fails here with 12545.
			keyIdentifier = SubjectKeyIdentifier.getInstance(zenbevexManager.getX509ExtObject( oldCert, X509Extensions.SubjectKeyIdentifier.getId())).getKeyIdentifier();
		}catch(Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(12545));
				LogWriter.writeLog(e);
			}
			throw new ApiException(12545,e );
		}
		// userId becomes the serial number in decimal, e.g. serial 0x1A gives "26".
		this.userId =  this.oldCertManager.getSignCert().getSerialNumber().toString();
		this.secret = "";
		try {
			// Errors other than ApiException become 13317.
			return buildGenMsg();
		}catch(ApiException ae) {
			throw ae;
		}catch(Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(13317));
				LogWriter.writeLog(e);
			}
			throw new ApiException(13317,e );
		}
	}
			
	/**
	 * GenP 메시지를 처리하고 서명용 인증서 생성요청 메시지를 만든다.
	 *
	 * @param msg GenP 메시지
	 * @return 서명용 인증서 생성요청 메시지
	 * @throws ApiException 작업중 오류발생시
	 */
	public byte[] requestCertIssue( byte[] msg ) throws ApiException {
		try {
			// The reply must be parsed first, since it sets kmCert, keySize and hashOid for the
			// request.
			handleGenPResponse(msg);
			return buildIssueMessage();
		}catch (ApiException ae) { throw ae; } catch (Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(13313));
				LogWriter.writeLog(e);
			}
			throw new ApiException(13313, e );
		}
	}	
	
	/**
	 * GenP 메시지를 처리하고 인증서 갱신요청 메시지를 만든다.
	 *
	 * @param msg GenP 메시지
	 * @return 인증서 갱신요청 메시지
	 * @throws ApiException 작업중 오류발생시
	 */
	public byte[] requestCertUpdate( byte[] msg ) throws ApiException {
		
		try {
			// Same order as the issue path; the update request also reads keyIdentifier from
			// initCertUpdate.
			handleGenPResponse(msg);
			return buildUpdateMessage();
		}catch (ApiException ae) { throw ae; } catch (Exception e) {
			if(LogWriter._DEBUG) {
				LogWriter.writeLog("[CMP Api Exeption]");
				LogWriter.writeLog("- errorCode : 0x" + Integer.toHexString(13317));
				LogWriter.writeLog(e);
			}
			throw new ApiException(13317, e );
		}
	}
	
	public void setTokenKeySize(int keyLen) {
		// Only 2048 is accepted; any other length throws IllegalArgumentException and leaves
		// tokenKeySize unchanged.
		if ( keyLen != 2048 ) throw new IllegalArgumentException("The token key size is incorrect.");
		tokenKeySize = keyLen;
	}
}
