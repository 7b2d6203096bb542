/*
 * Holds a signing set and a key-management set of RSA material (certificate, private key, public
 * key) plus one identity random value, fills them from certificate objects or bytes, from plain or
 * password-encrypted PKCS#8 data or by generating keys, and hands them back as objects, encrypted
 * blobs or files. Private keys taken in through extractIdentifyRandom lose their attributes, and
 * the kisa_random value among them moves into identifyRandom; copyWithIdentifyRandom puts it back
 * on a copy when a key is exported with it. identifyCertSSN and getHashContent need identifyRandom
 * set first, normally by loading the signing key. All state sits in plain mutable fields; only
 * decryptPriKey is synchronized.
 */
package com.zenbevex.fido.api;

import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.DERBitString;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DEROctetString;
import com.zenbevex.fido.asn1.DERSet;
import com.zenbevex.fido.asn1.DERTaggedObject;
import com.zenbevex.fido.asn1.cms.Attribute;
import com.zenbevex.fido.asn1.cms.AttributeTable;
import com.zenbevex.fido.asn1.cms.AttributeTypeAndValue;
import com.zenbevex.fido.asn1.kisa.KISAHashContent;
import com.zenbevex.fido.asn1.kisa.KISAIdentifyData;
import com.zenbevex.fido.asn1.kisa.KISAObjectIdentifiers;
import com.zenbevex.fido.asn1.kisa.KISAVId;
import com.zenbevex.fido.asn1.pkcs.EncryptionScheme;
import com.zenbevex.fido.asn1.pkcs.PBES2Parameters;
import com.zenbevex.fido.asn1.pkcs.PBKDF2Params;
import com.zenbevex.fido.asn1.pkcs.PKCSObjectIdentifiers;
import com.zenbevex.fido.asn1.x509.GeneralNames;
import com.zenbevex.fido.asn1.x509.SubjectKeyIdentifier;
import com.zenbevex.fido.asn1.x509.X509Extensions;
import com.zenbevex.fido.jce.X509Principal;
import com.zenbevex.fido.jce.X509V1CertificateGenerator;
import com.zenbevex.fido.jce.pkcs.PKCSEncryptedPrivateKey;
import com.zenbevex.fido.jce.provider.JCERSAPrivateCrtKey;
import com.zenbevex.fido.jce.provider.JCERSAPublicKey;
import com.zenbevex.fido.jce.provider.zenbevexProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import util.Strings;

public class CertManager {
	/**
	 * Public keys are filled only by generateKeyPair and the two public-key setters; no
	 * certificate or private-key setter touches them.
	 */
	private JCERSAPublicKey signPubKey = null;
	private JCERSAPublicKey kmPubKey = null;
	private X509Certificate signCert = null;
	private JCERSAPrivateCrtKey signPriKey = null;
	private X509Certificate kmCert = null;
	private JCERSAPrivateCrtKey kmPriKey = null;
	/**
	 * Bytes of the kisa_random BIT STRING. Loading the signing key sets or clears it, a
	 * key-management key carrying the attribute also overwrites it, and identifyCertSSN,
	 * getHashContent and copyWithIdentifyRandom read it.
	 */
	private byte[] identifyRandom = null;
	/**
	 * Every encryption here uses an 8-byte random salt and 1024 iterations; iv_len is only used
	 * for the 16-byte PBES2 IV.
	 */
	private int salt_len = 8;
	private int iter_cnt = 1024;
	private int iv_len = 16;
	/**
	 * Single-step scheme used by encryptPriKeySha1; the next two name the PBES2 wrapper and the
	 * inner cipher placed in its EncryptionScheme.
	 */
	private final DERObjectIdentifier seedCbcSha1Oid = KISAObjectIdentifiers.seedCBCWithSHA1;
	DERObjectIdentifier pbes2Oid = PKCSObjectIdentifiers.pkcs5PBES2;
	DERObjectIdentifier seedCbcOid = KISAObjectIdentifiers.seedCBC;

	public CertManager() {
	}

	/**
	 * Derives a key from the password with the factory named by the scheme OID's algorithm name,
	 * using a fresh salt and iter_cnt, encrypts the key's encoded form and returns the ciphertext
	 * together with parameters holding that salt and count.
	 */
	private PKCSEncryptedPrivateKey encryptPriKeySha1(JCERSAPrivateCrtKey priKey, char[] password) throws Exception {
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password);

		try {
			SecretKeyFactory kf = SecretKeyFactory.getInstance(this.seedCbcSha1Oid.getAlgName(),
					zenbevexProvider.PROVIDER);
			byte[] enc_salt = new byte[salt_len];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(enc_salt);
			PBEParameterSpec pps = new PBEParameterSpec(enc_salt, iter_cnt);

			Cipher enc = Cipher.getInstance(this.seedCbcSha1Oid.getAlgName(), zenbevexProvider.PROVIDER);
			enc.init(Cipher.ENCRYPT_MODE, kf.generateSecret(pbeKeySpec), pps);
			byte[] encPriKey = enc.doFinal(priKey.getEncoded());

			// The parameters are looked up by the OID's dotted id, while the factory and cipher
			// above use its algorithm name.
			AlgorithmParameters ap = AlgorithmParameters.getInstance(this.seedCbcSha1Oid.getId(),
					zenbevexProvider.PROVIDER);
			ap.init(pps);

			return new PKCSEncryptedPrivateKey(ap, encPriKey);
		} finally {
			// Runs on success and on failure; it wipes the PBEKeySpec's own copy of the password,
			// not the caller's array.
			pbeKeySpec.clearPassword();
		}
	}

	/**
	 * Builds PBES2 parameters from PBKDF2 (salt, iter_cnt) and an EncryptionScheme (seedCbcOid,
	 * random IV), both drawn from one SecureRandom. The same AlgorithmParameters object
	 * initializes the cipher and travels in the result, so decryptPriKey can read the inner cipher
	 * back out.
	 */
	private PKCSEncryptedPrivateKey encryptPriKeyPbes2(JCERSAPrivateCrtKey priKey, char[] password) throws Exception {
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
		try {
			// Key factory under the PBES2 name but cipher under the inner cipher name;
			// decryptPriKey reverses this split.
			SecretKeyFactory kf = SecretKeyFactory.getInstance(this.pbes2Oid.getAlgName(), zenbevexProvider.PROVIDER);

			byte[] enc_salt = new byte[salt_len];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(enc_salt);

			PBKDF2Params _pbkdf2Params = new PBKDF2Params(enc_salt, iter_cnt);

			byte[] enc_iv = new byte[iv_len];

			rand.nextBytes(enc_iv);

			EncryptionScheme _encryptionScheme = new EncryptionScheme(this.seedCbcOid, enc_iv);

			PBES2Parameters _pbes2Params = new PBES2Parameters(_pbkdf2Params, _encryptionScheme);

			AlgorithmParameters ap = AlgorithmParameters.getInstance(this.pbes2Oid.getAlgName(),
					zenbevexProvider.PROVIDER);
			ap.init(_pbes2Params.getEncoded());

			SecretKey key = kf.generateSecret(pbeKeySpec);

			Cipher enc = Cipher.getInstance(this.seedCbcOid.getAlgName(), zenbevexProvider.PROVIDER);
			enc.init(Cipher.ENCRYPT_MODE, key, ap);
			byte[] encPriKey = enc.doFinal(priKey.getEncoded());

			return new PKCSEncryptedPrivateKey(ap, encPriKey);
		} finally {
			pbeKeySpec.clearPassword();
		}
	}

	/**
	 * The String overloads here and below only convert with toCharArray, so a null string reaches
	 * the char[] version as null and hits its null check there.
	 */
	public PKCSEncryptedPrivateKey getEncKmPri(String pwd, boolean useC3) throws CertManagerException {
		return getEncKmPri(toCharArray(pwd), useC3);
	}

	public PKCSEncryptedPrivateKey getEncSignPriOrg(String pwd) throws CertManagerException {
		return getEncSignPriOrg(toCharArray(pwd));
	}

	public PKCSEncryptedPrivateKey getEncSignPriWithR(String pwd) throws CertManagerException {
		return getEncSignPriWithR(toCharArray(pwd));
	}

	public void identifyCertSSN(String ssn) throws CertManagerException {
		identifyCertSSN(toCharArray(ssn));
	}

	public void savePriKey(String path, String pwd) throws CertManagerException {
		savePriKey(path, toCharArray(pwd));
	}

	/**
	 * Stores the reference as given; only null is rejected.
	 */
	public void setKmCert(X509Certificate cert) throws CertManagerException {
		if (cert == null) {
			throw new CertManagerException("키암호화용 인증서 객체 파라미터가 null임");
		}
		this.kmCert = cert;
	}

	/**
	 * Unlike setSignPri, identifyRandom is not cleared first, so it keeps the signing key's value
	 * unless this key carries its own kisa_random. The caller's key object loses its attributes.
	 */
	public void setKmPri(PrivateKey priKey) throws CertManagerException {
		if (priKey == null) {
			throw new CertManagerException("키암호화용 개인키 객체 파라미터가 null임");
		}
		if ((priKey instanceof JCERSAPrivateCrtKey))
			this.kmPriKey = extractIdentifyRandom((JCERSAPrivateCrtKey) priKey);
		else
			throw new CertManagerException("개인키가 RSA 알고리즘이 아님");
	}

	public void setSignCert(X509Certificate cert) throws CertManagerException {
		if (cert == null) {
			throw new CertManagerException("서명용 인증서 객체 파라미터가 null임");
		}
		this.signCert = cert;
	}

	public void setSignPri(PrivateKey priKey) throws CertManagerException {
		if (priKey == null) {
			throw new CertManagerException("서명용 개인키 객체 파라미터가 null임");
		}

		if ((priKey instanceof JCERSAPrivateCrtKey)) {
			// Cleared first so a key without the attribute leaves identifyRandom null instead of
			// keeping the previous key's value.
			this.identifyRandom = null;
			this.signPriKey = extractIdentifyRandom((JCERSAPrivateCrtKey) priKey);
		} else {
			throw new CertManagerException("개인키가 RSA 알고리즘이 아님");
		}
	}

	/**
	 * Replaces the copy's attributes with a single kisa_random attribute holding one BIT STRING of
	 * identifyRandom, or with null when there is no random, so nothing else from the source key
	 * survives.
	 */
	private JCERSAPrivateCrtKey copyWithIdentifyRandom(JCERSAPrivateCrtKey orgKey) { // 원본 priKey 바꾸지 않기 위해서
		JCERSAPrivateCrtKey newRSAPriKey = new JCERSAPrivateCrtKey(orgKey);
		DERSet attributes;
		if (this.identifyRandom != null) {
			DERSet attrValues = new DERSet(new DERBitString(this.identifyRandom));
			Attribute attri = new Attribute(KISAObjectIdentifiers.kisa_random, attrValues);
			attributes = new DERSet(attri);
		} else {
			attributes = null;
		}
		newRSAPriKey.setAttributes(attributes);
		return newRSAPriKey;
	}

	/**
	 * Scans the key's attributes for kisa_random and keeps the bytes of the first value; if
	 * several match, the last one wins. Any parse exception stops the scan and leaves
	 * identifyRandom as set so far. The same key object comes back, not a copy.
	 */
	private JCERSAPrivateCrtKey extractIdentifyRandom(JCERSAPrivateCrtKey orgKey) {
		try {
			ASN1Set attributes = orgKey.getAttributes();
			if (attributes != null) {
				Iterator<?> elements = attributes.getObjects();
				while (elements.hasNext()) {
					Attribute attr = Attribute.getInstance(elements.next());
					if (attr.getAttrType().equals(KISAObjectIdentifiers.kisa_random)) {
						ASN1Set set = attr.getAttrValues();
						DERBitString iRandom = DERBitString.getInstance(set.getObjectAt(0));
						this.identifyRandom = iRandom.getBytes();
					}
				}
			}
		} catch (Exception ignored) {
			// a key without a readable random attribute is used as it is
		}

		// Runs even after a parse failure, so the returned key never carries attributes.
		orgKey.setAttributes(null);
		return orgKey;
	}

	/**
	 * useC3 chooses PBES2; otherwise the single-step scheme is used. A null kmPriKey fails inside
	 * the encryption and is wrapped like any other error.
	 */
	public PKCSEncryptedPrivateKey getEncKmPri(char[] password, boolean useC3) throws CertManagerException {
		try {
			if (useC3) {
				return encryptPriKeyPbes2(this.kmPriKey, password);
			}
			return encryptPriKeySha1(this.kmPriKey, password);
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("암호화된 키암호화용 개인키 생성 실패 : ")),
					e.getCause());
		}
	}

	/**
	 * Exports the signing key as stored, that is without the random, and always with the
	 * single-step scheme.
	 */
	public PKCSEncryptedPrivateKey getEncSignPriOrg(char[] password) throws CertManagerException {
		try {
			return encryptPriKeySha1(this.signPriKey, password);
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("암호화된 서명용 개인키 생성 실패(not include R) : ")),
					e.getCause());
		}
	}

	/**
	 * Re-attaches the random on a copy and always uses PBES2, so signPriKey itself stays
	 * attribute-free.
	 */
	public PKCSEncryptedPrivateKey getEncSignPriWithR(char[] password) throws CertManagerException {
		try {
			return encryptPriKeyPbes2(copyWithIdentifyRandom(this.signPriKey), password);
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("암호화된 서명용 개인키 생성 실패(include R) : ")),
					e.getCause());
		}
	}

	/**
	 * Compares the ssn against the VID in the signing certificate: it reads the VID and hash
	 * algorithm, hashes a DER block of the ssn and identifyRandom twice, and throws with code 402
	 * on mismatch. It returns normally only on a match.
	 */
	public void identifyCertSSN(char[] ssn) throws CertManagerException {
		MessageDigest md = null;
		byte[] vid = null;

		if (ssn == null) {
			throw new CertManagerException("주민(사업자)등록번호 파라미터가 null임");
		}
		// Both length caps of 127 keep each single length byte in buildPasswordBlock in DER short
		// form.
		if (ssn.length > 127) {
			throw new CertManagerException("주민(사업자)등록번호의 길이가 127보다 큼");
		}

		if (this.identifyRandom == null) {
			throw new CertManagerException("개인키에 본인확인을 위한 랜덤값이 설정되어 있지 않음");
		}
		if (this.identifyRandom.length > 127) {
			throw new CertManagerException("본인확인을 위한 랜덤값의 길이가 127보다 큼");
		}
		if (this.signCert == null) {
			throw new CertManagerException("서명용 인증서 설정이 되어 있지 않음");
		}

		try {
			// Expects the first GeneralName of SubjectAlternativeName to be a sequence of the
			// kisa_identifyData OID followed by a tagged KISAIdentifyData; any other shape fails a
			// cast and is wrapped below.
			GeneralNames gns = GeneralNames.getInstance(zenbevexManager.getX509ExtObject(this.signCert,
					X509Extensions.SubjectAlternativeName.getId()));

			ASN1Sequence kisa_identifyData = (ASN1Sequence) gns.getGeneralName(0).getName();
			if (!((DERObjectIdentifier) kisa_identifyData.getObjectAt(0))
					.equals(KISAObjectIdentifiers.kisa_identifyData)) {
				throw new CertManagerException("인증서에 본인확인 식별정보의 kisa-identifyData OID 오류 : "
						+ ((DERObjectIdentifier) kisa_identifyData.getObjectAt(0)).getId());
			}
			KISAIdentifyData identify = KISAIdentifyData
					.getInstance(((DERTaggedObject) kisa_identifyData.getObjectAt(1)).getObject());
			// Searches userInfo for kisa_vid; if it occurs more than once, the last entry's VID
			// and hash algorithm are used.
			Iterator<?> it = identify.getUserInfo().getObjects();
			while (it.hasNext()) {
				AttributeTypeAndValue attrTy = AttributeTypeAndValue.getInstance(it.next());
				if (attrTy.getAttrType().equals(KISAObjectIdentifiers.kisa_vid)) {
					KISAVId kvi = KISAVId.getInstance(attrTy.getAttrValues());
					vid = kvi.getVitualID();
					md = MessageDigest.getInstance(kvi.getHashAlgorithm().getObjectId().getId(),
							zenbevexProvider.PROVIDER);
				}
			}
		} catch (CertManagerException cme) {
			throw cme;
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("인증서에 본인확인 식별정보의 KISA-VID 분석 실패 : ")),
					e.getCause());
		}
		if ((vid == null) || (md == null)) {
			throw new CertManagerException("인증서에 본인확인 식별정보가 없음");
		}

		// third = H(H(block)). With a 13-character ssn and a 20-byte random, the block is 40
		// bytes, hashed once and the result hashed again.
		byte[] buf = buildPasswordBlock(ssn);
		md.update(buf);
		byte[] second = md.digest();
		md.reset();
		md.update(second);
		byte[] third = md.digest();

		// Overwrites the whole block, ssn bytes and header alike, with 0x30 once it has been
		// hashed.
		Arrays.fill(buf, (byte) 0x30);

		if (!Arrays.equals(vid, third)) {
			throw new CertManagerException(
					"인증서 본인확인 실패 : 입력한 주민(사업자)등록번호와 인증서 VID가 틀림", 402);
		}
	}

	/**
	 * Writes each private key that is present to its own file under the same password: the signing
	 * key with its random via PBES2, the key-management key as stored. A missing key is skipped
	 * silently. If the second save fails, the first file is already on disk.
	 */
	public void savePriKey(String priKeyPath, char[] password) throws CertManagerException {
		if (priKeyPath == null) {
			throw new CertManagerException("개인키 저장 위치 파라미터가 null임");
		}
		if (password == null) {
			throw new CertManagerException("개인키 비밀번호 파라미터가 null임");
		}

		if (this.signPriKey != null) {
			PKCSEncryptedPrivateKey epk = null;
			try {
				epk = encryptPriKeyPbes2(copyWithIdentifyRandom(this.signPriKey), password);
			} catch (Exception e) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("서명용 암호화된 개인키 생성 실패 : ")),
						e.getCause());
			}
			// Full name is getPathName(priKeyPath), then the key's file name, a dot and the
			// private-key extension.
			String fullPath = Strings.getPathName(priKeyPath).append(zenbevexGEnv.SignPriKeyName).append(".")
					.append(zenbevexGEnv.PriKeyExtName).toString();
			try {
				zenbevexManager.saveFile(fullPath, epk.getEncoded());
			} catch (Exception e) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("서명용 개인키 저장 실패 : ")),
						e.getCause());
			}
		}

		if (this.kmPriKey != null) {
			PKCSEncryptedPrivateKey epk = null;
			try {
				epk = encryptPriKeyPbes2(this.kmPriKey, password);
			} catch (Exception e) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("키암호화용 암호화된 개인키 생성 실패 : ")),
						e.getCause());
			}
			String fullPath = Strings.getPathName(priKeyPath).append(zenbevexGEnv.KmPriKeyName).append(".")
					.append(zenbevexGEnv.PriKeyExtName).toString();
			try {
				zenbevexManager.saveFile(fullPath, epk.getEncoded());
			} catch (Exception e) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("키암호화용 개인키 저장 실패 : ")),
						e.getCause());
			}
		}
	}

	public void setKmCert(byte[] cert) throws CertManagerException {
		if (cert == null) {
			throw new CertManagerException("키암호화용 인증서 바이트 배열 파라미터가 null임");
		}
		try {
			// The field changes only after parsing succeeds, so a failure keeps the previous
			// certificate.
			this.kmCert = zenbevexManager.generateCert(cert);
		} catch (zenbevexException e) {
			throw new CertManagerException("키암호화용 인증서 설정 실패 : " + e.getMessage(), e.getCause());
		}
	}

	public void setKmPri(byte[] priKey, String password) throws CertManagerException {
		setKmPri(priKey, toCharArray(password));
	}

	public void setSignCert(byte[] certByteArray) throws CertManagerException {
		if (certByteArray == null) {
			throw new CertManagerException("서명용 인증서 바이트 배열 파라미터가 null임");
		}

		try {
			this.signCert = zenbevexManager.generateCert(certByteArray);
		} catch (zenbevexException e) {
			throw new CertManagerException("서명용 인증서 설정 실패 : " + e.getMessage(), e.getCause());
		}
	}

	/**
	 * Uses the given random instead of any attribute: identifyRandom is cleared, extraction may
	 * briefly set it from the key, then idRandom overwrites it. The array is kept by reference,
	 * and the caller's key loses its attributes.
	 */
	public void setSignPri(PrivateKey priKey, byte[] idRandom) throws CertManagerException {
		if (priKey == null) {
			throw new CertManagerException("서명용 개인키 객체 파라미터가 null임");
		}

		if (idRandom == null) {
			throw new CertManagerException("랜덤값 파라미터가 null임");
		}

		if (!(priKey instanceof JCERSAPrivateCrtKey)) {
			throw new CertManagerException("개인키가 RSA 알고리즘이 아님");
		}

		try {
			this.identifyRandom = null;
			this.signPriKey = extractIdentifyRandom((JCERSAPrivateCrtKey) priKey);
			this.identifyRandom = idRandom;
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("서명용 개인키 설정 실패 : ")),
					e.getCause());
		}
	}

	/**
	 * Parses the encrypted private key info. For PBES2 it takes the cipher from the inner
	 * EncryptionScheme OID while the key factory stays on the outer algorithm id; otherwise both
	 * use the same id. The PKCS#8 spec comes from getKeySpec with the initialized cipher, and the
	 * provider's RSA factory turns it into a CRT key. Callers turn an InvalidKeySpecException into
	 * code 401.
	 */
	private synchronized JCERSAPrivateCrtKey decryptPriKey(byte[] epkInfo, char[] password) throws Exception {
		JCERSAPrivateCrtKey pk = null;
		PKCSEncryptedPrivateKey epk = new PKCSEncryptedPrivateKey(epkInfo);
		String algName = epk.getAlgName();
		String cipherAlgName = algName;

		// for PBES2 the cipher comes from the encryption scheme, the key factory from the PBES2 OID
		if (algName.equals(PKCSObjectIdentifiers.pkcs5PBES2.getId())) {
			PBES2Parameters algParam = PBES2Parameters.getInstance(
					DERObject.getInstance(epk.getAlgParameters().getEncoded()));
			cipherAlgName = algParam.getEncryptionScheme().getObjectId().getId();
		}

		PrivateKey priKey = null;
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password);

		try {
			SecretKeyFactory kf = null;
			Cipher dec = null;
			// cipherAlgName holds a dotted OID string here; the code pairs this one id with a
			// fixed factory and DESede/CBC with PKCS5 padding.
			if (cipherAlgName.equals("1.2.840.113549.3.7")) {
				kf = SecretKeyFactory.getInstance("PBE/PKCS5S2_192", zenbevexProvider.PROVIDER);
				dec = Cipher.getInstance("DESede/CBC/PKCS5Padding", zenbevexProvider.PROVIDER);
			} else {
				kf = SecretKeyFactory.getInstance(algName, zenbevexProvider.PROVIDER);
				dec = Cipher.getInstance(cipherAlgName, zenbevexProvider.PROVIDER);
			}

			// The stored parameters carry salt and iteration count, plus the IV in the PBES2 case.
			dec.init(Cipher.DECRYPT_MODE, kf.generateSecret(pbeKeySpec), epk.getAlgParameters());

			PKCS8EncodedKeySpec encKeySpec = epk.getKeySpec(dec);

			KeyFactory keyFac = KeyFactory.getInstance("RSA", zenbevexProvider.PROVIDER);
			priKey = keyFac.generatePrivate(encKeySpec);

			pk = (JCERSAPrivateCrtKey) priKey;
		} finally {
			pbeKeySpec.clearPassword();
		}

		return pk;
	}

	/**
	 * Decrypts, then strips attributes via extractIdentifyRandom. kmPriKey changes only after both
	 * succeed. InvalidKeySpecException becomes code 401; other errors are wrapped with their
	 * cause.
	 */
	public void setKmPri(byte[] priKeyInfo, char[] password) throws CertManagerException {
		if (priKeyInfo == null) {
			throw new CertManagerException("키암호화용 개인키 바이트 배열 파라미터가 null임");
		}

		if (password == null) {
			throw new CertManagerException("키암호화용 개인키 비밀번호 파라미터가 null임");
		}
		try {
			JCERSAPrivateCrtKey rsaPriKey = decryptPriKey(priKeyInfo, password);
			this.kmPriKey = extractIdentifyRandom(rsaPriKey);
		} catch (Exception e) {
			if ((e instanceof InvalidKeySpecException))
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("키암호화용 개인키 비밀번호 오류 : ")), 401);
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("키암호화용 개인키 설정 실패 : ")),
					e.getCause());
		}
	}

	/**
	 * Returns a fresh array, or null for null, so null checks downstream still fire.
	 */
	private static final char[] toCharArray(String str) {
		if (str != null) {
			return str.toCharArray();
		}
		return null;
	}

	// DER SEQUENCE { PrintableString ssn, BIT STRING identifyRandom }
	private byte[] buildPasswordBlock(char[] ssn) {
		// Builds SEQUENCE { PrintableString ssn, BIT STRING random }. With 13 ssn characters and a
		// 20-byte random, buf_len = 13 + 20 + 7 = 40: 2 header bytes, 2 + 13 for the string and 3
		// + 20 for the bit string.
		byte password_len = (byte) ssn.length;
		int buf_len = ssn.length + this.identifyRandom.length + 7;
		byte[] buf = new byte[buf_len];
		int idx = 0;
		buf[(idx++)] = 48;
		// Content length excludes the outer two bytes; in the example 2 + 13 + 3 + 20 = 38 = 40 -
		// 2.
		buf[(idx++)] = ((byte) (2 + password_len + 3 + this.identifyRandom.length));
		buf[(idx++)] = 19; // PrintableString tag
		buf[(idx++)] = password_len;
		for (int i = 0; i < ssn.length; i++) {
			// Each char keeps only its low 8 bits.
			buf[(idx++)] = ((byte) ssn[i]);
		}
		buf[(idx++)] = 3; // BIT STRING tag
		buf[(idx++)] = ((byte) (1 + this.identifyRandom.length));
		// Unused-bits octet of the BIT STRING, zero because the random is whole bytes.
		buf[(idx++)] = 0;
		for (int i = 0; i < this.identifyRandom.length; i++) {
			buf[(idx++)] = this.identifyRandom[i];
		}

		return buf;
	}

	/**
	 * A null random means the value is taken from the decrypted key's kisa_random attribute.
	 */
	public void setSignPri(byte[] signPriKey, String password) throws CertManagerException {
		setSignPri(signPriKey, password, null);
	}

	public void setSignPri(byte[] signPriKey, String password, byte[] idRandom) throws CertManagerException {
		setSignPri(signPriKey, toCharArray(password), idRandom);
	}

	/**
	 * Takes unencrypted PKCS#8 bytes and never calls extractIdentifyRandom, so the random comes
	 * only from idRandom. A factory result that is not a CRT key fails the cast and is wrapped.
	 */
	public void setSignPri(byte[] priKeyInfo, byte[] idRandom) throws CertManagerException {
		if (priKeyInfo == null) {
			throw new CertManagerException("서명용 개인키 객체 파라미터가 null임");
		}

		if (idRandom == null) {
			throw new CertManagerException("랜덤값 파라미터가 null임");
		}

		PKCS8EncodedKeySpec encKeySpec = new PKCS8EncodedKeySpec(priKeyInfo);

		PrivateKey priKey = null;

		try {
			KeyFactory keyFac = KeyFactory.getInstance("RSA", zenbevexProvider.PROVIDER);
			priKey = keyFac.generatePrivate(encKeySpec);

			// Both fields are set only after parsing succeeds; a failure leaves them unchanged.
			this.signPriKey = ((JCERSAPrivateCrtKey) priKey);
			this.identifyRandom = idRandom;
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("서명용 개인키 설정 실패 : ")),
					e.getCause());
		}
	}

	public void setSignPri(byte[] priKeyInfo, char[] password) throws CertManagerException {
		setSignPri(priKeyInfo, password, null);
	}

	public void setSignPri(byte[] priKeyInfo, char[] password, byte[] idRandom) throws CertManagerException {
		if (priKeyInfo == null) {
			throw new CertManagerException("서명용 개인키 바이트 배열 파라미터가 null임");
		}

		if (password == null) {
			throw new CertManagerException("서명용 개인키 비밀번호 파라미터가 null임");
		}
		try {
			// Cleared before decryption, so a failed load leaves identifyRandom null while
			// signPriKey keeps its previous value.
			this.identifyRandom = null;

			JCERSAPrivateCrtKey rsaPriKey = decryptPriKey(priKeyInfo, password);

			// With no explicit random, attributes are stripped and kisa_random is extracted;
			// otherwise the decrypted key is stored unstripped and idRandom is used.
			if (idRandom == null)
				this.signPriKey = extractIdentifyRandom(rsaPriKey);
			else {
				this.signPriKey = rsaPriKey;
				this.identifyRandom = idRandom;
			}
		} catch (Exception e) {
			if ((e instanceof InvalidKeySpecException)) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("서명용 개인키 비밀번호 오류 : ")), 401);
			}
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("서명용 개인키 설정 실패 : ")),
					e.getCause());
		}
	}

	/**
	 * Public keys are left in place; only certificates, private keys and the random are dropped.
	 */
	public void clearAll() {
		this.signCert = null;
		this.signPriKey = null;
		this.kmCert = null;
		this.kmPriKey = null;
		this.identifyRandom = null;
	}

	public void clearKmCert() {
		this.kmCert = null;
	}

	public void clearKmPriKey() {
		this.kmPriKey = null;
	}

	public void clearSignCert() {
		this.signCert = null;
	}

	/**
	 * The random goes with the signing key; clearKmPriKey leaves it alone.
	 */
	public void clearSignPriKey() {
		this.signPriKey = null;
		this.identifyRandom = null;
	}

	/**
	 * kisaSize is the modulus length in bits with public exponent 65537. genBits 1 replaces the
	 * signing private and public key, any other value the key-management pair. Certificates and
	 * identifyRandom are not touched.
	 */
	public void generateKeyPair(int kisaSize, int genBits) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", zenbevexProvider.PROVIDER);
		RSAKeyGenParameterSpec genParam = new RSAKeyGenParameterSpec(kisaSize,
				BigInteger.valueOf(65537L));
		kpg.initialize(genParam, new SecureRandom());
		KeyPair pair = kpg.generateKeyPair();
		if (genBits == 1) {
			this.signPriKey = null;
			this.signPubKey = null;
			this.signPriKey = ((JCERSAPrivateCrtKey) pair.getPrivate());
			this.signPubKey = ((JCERSAPublicKey) pair.getPublic());
		} else {
			this.kmPriKey = null;
			this.kmPubKey = null;
			this.kmPriKey = ((JCERSAPrivateCrtKey) pair.getPrivate());
			this.kmPubKey = ((JCERSAPublicKey) pair.getPublic());
		}
	}

	/**
	 * bit only picks the slot: 1 stores the certificate and key as the signing set, 2 as the
	 * key-management set, any other value discards them. The key size is fixed at 2048 here.
	 */
	public void generateSsCert(int bit) throws CertManagerException {
		KeyPairGenerator kpg = null;
		try {
			kpg = KeyPairGenerator.getInstance("RSA", zenbevexProvider.PROVIDER);
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("자가서명 인증서 키쌍 생성 실패 : ")));
		}

		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();

		X509V1CertificateGenerator cg = new X509V1CertificateGenerator();
		SecureRandom secureRandom = new SecureRandom();
		cg.setSerialNumber(BigInteger.valueOf(secureRandom.nextInt()));
		cg.setIssuerDN(new X509Principal("cn=zenbevex"));
		cg.setNotBefore(new Date(System.currentTimeMillis()));
		// Validity runs from now for 630720000000 ms, which is 7300 days.
		cg.setNotAfter(new Date(System.currentTimeMillis() + 630720000000L));

		cg.setSubjectDN(new X509Principal("cn=zenbevex"));
		cg.setPublicKey(pair.getPublic());
		cg.setSignatureAlgorithm("SHA256WithRSAEncryption", PKCSObjectIdentifiers.sha256WithRSAEncryption);
		try {
			X509Certificate cert = cg.generateX509Certificate(pair.getPrivate());

			if (bit == 1) {
				setSignCert(cert);
				// Goes through setSignPri(PrivateKey), so identifyRandom is cleared because a
				// fresh key has no kisa_random.
				setSignPri(pair.getPrivate());
			} else if (bit == 2) {
				setKmCert(cert);
				setKmPri(pair.getPrivate());
			}
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("자가서명 인증서 생성 실패 : ")));
		}
	}

	/**
	 * Needs identifyRandom to be set; the content is built from the identifying text and that
	 * random.
	 */
	public DEREncodable getHashContent(String ident_info) throws CertManagerException {
		if (ident_info == null) {
			throw new CertManagerException("식별정보 파라미터가 null임");
		}
		if (this.identifyRandom == null) {
			throw new CertManagerException("개인키에 본인확인을 위한 랜덤값이 설정되어 있지 않음");
		}
		DEREncodable zenbevex_hashcontent = null;
		try {
			zenbevex_hashcontent = new KISAHashContent(ident_info, this.identifyRandom);
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("kisa hash content 생성 실패 : ")),
					e.getCause());
		}
		return zenbevex_hashcontent;
	}

	/**
	 * Wraps the hash content in an OCTET STRING inside a single-valued zenbevex_hashcontent
	 * attribute, the only entry of the returned table.
	 */
	public AttributeTable getHashContentyessign(String ident_info) throws CertManagerException {
		DEREncodable hashContent = getHashContent(ident_info);
		try {
			DEROctetString hash_content_string = new DEROctetString(hashContent);
			Attribute contain_hash_ret = new Attribute(KISAObjectIdentifiers.zenbevex_hashcontent,
					new DERSet(hash_content_string));
			return new AttributeTable(new DERSet(contain_hash_ret));
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("zenbevex hash content 생성 실패 : ")),
					e.getCause());
		}
	}

	/**
	 * Same single-attribute table as getHashContentyessign, but wraps caller-supplied encrypted
	 * bytes under the encrypted-hash-content OID.
	 */
	public AttributeTable getHashContentyessignEnc(byte[] org_enc_hash_content) throws CertManagerException {
		if (org_enc_hash_content == null) {
			throw new CertManagerException("암호화된 hash content 파라미터가 null임");
		}
		try {
			DEROctetString enc_hash_content_string = new DEROctetString(org_enc_hash_content);
			Attribute enc_contain_hash_ret = new Attribute(KISAObjectIdentifiers.zenbevex_enc_hashcontent,
					new DERSet(enc_hash_content_string));
			return new AttributeTable(new DERSet(enc_contain_hash_ret));
		} catch (Exception e) {
			throw new CertManagerException(
					Strings.appendMessage(e, new StringBuilder("zenbevex enc hash content 생성 실패 : ")),
					e.getCause());
		}
	}

	/**
	 * Returns the internal array itself, so changes by the caller affect later checks.
	 */
	public byte[] getIdentifyRandom() {
		return this.identifyRandom;
	}

	public X509Certificate getKmCert() {
		return this.kmCert;
	}

	public PrivateKey getKmPri() {
		return this.kmPriKey;
	}

	public JCERSAPublicKey getKmPubKey() {
		return this.kmPubKey;
	}

	/**
	 * bit 1 selects the signing certificate and 2 the key-management one; any other value, a
	 * missing certificate or a parse failure (stack trace printed) gives null.
	 */
	public byte[] getSKIfromCert(int bit) {
		X509Certificate certificate = null;
		byte[] skiValue = null;
		if (bit == 1) {
			certificate = this.signCert;
		} else if (bit == 2) {
			certificate = this.kmCert;
		} else {
			return skiValue;
		}

		if (certificate == null) {
			return null;
		}
		try {
			SubjectKeyIdentifier ski = SubjectKeyIdentifier.getInstance(zenbevexManager.getX509ExtObject(certificate,
					X509Extensions.SubjectKeyIdentifier.getId()));
			skiValue = ski.getKeyIdentifier();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return skiValue;
	}

	public X509Certificate getSignCert() {
		return this.signCert;
	}

	/**
	 * Keys loaded through extractIdentifyRandom come back without attributes.
	 */
	public PrivateKey getSignPriOrg() {
		return this.signPriKey;
	}

	/**
	 * Same attached-random copy as getEncSignPriWithR uses, but returned unencrypted.
	 */
	public PrivateKey getSignPriWithR() {
		return copyWithIdentifyRandom(this.signPriKey);
	}

	public JCERSAPublicKey getSignPubKey() {
		return this.signPubKey;
	}

	/**
	 * Writes each certificate that is present as DER to path, name, dot and certificate extension;
	 * absent ones are skipped, and a second failure leaves the first file written.
	 */
	public void saveCert(String certPath) throws CertManagerException {
		if (certPath == null) {
			throw new CertManagerException("인증서 저장 위치 파라미터가 null임");
		}

		if (this.signCert != null) {
			String fullPath = Strings.getPathName(certPath).append(zenbevexGEnv.SignCertName).append(".")
					.append(zenbevexGEnv.CertExtName).toString();
			try {
				zenbevexManager.saveFile(fullPath, this.signCert.getEncoded());
			} catch (Exception e) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("서명용 인증서를 저장 실패 : ")),
						e.getCause());
			}
		}
		if (this.kmCert != null) {
			String fullPath = Strings.getPathName(certPath).append(zenbevexGEnv.KmCertName).append(".")
					.append(zenbevexGEnv.CertExtName).toString();
			try {
				zenbevexManager.saveFile(fullPath, this.kmCert.getEncoded());
			} catch (Exception e) {
				throw new CertManagerException(
						Strings.appendMessage(e, new StringBuilder("키암호화용 인증서를 저장 실패 : ")),
						e.getCause());
			}
		}
	}

	/**
	 * Null is accepted and makes identifyCertSSN and getHashContent refuse to run.
	 */
	public void setIdentifyRandom(byte[] obj) {
		this.identifyRandom = obj;
	}

	public void setKmPubKey(JCERSAPublicKey jcersaPublicKey) {
		this.kmPubKey = jcersaPublicKey;
	}

	public void setSignPubKey(JCERSAPublicKey jcersaPublicKey) {
		this.signPubKey = jcersaPublicKey;
	}
}
