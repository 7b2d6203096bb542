// Stand-in for com.fendetra.justoolkit, the native PKI toolkit (its .so is served by no registry): the Java
// entry point that holds the toolkit's engines once initializeAPI has accepted a licence. No licence can be
// verified here, so initializeAPI always refuses and the engines stay unset: every toolkit class then throws
// InitializeException. The engines' simple jobs (digest, MAC, random, Base64, hex, files) go through the JCA;
// the protocol jobs (CMP, TSA, LDAP, CMS, PKCS#12) report that the stand-in does not carry them.
package com.fendetra;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;

import java.util.Collections;
import java.util.Map;

public class justoolkit
{
	/** Error code the engines report for a job this stand-in does not carry. */
	public static final int ERR_NOT_SUPPORTED = 9001;
	/** Error code initializeAPI reports when the licence is not accepted. */
	public static final int ERR_LICENSE = 9002;

	public static Engine engine;
	public static Instance instance;
	public static Core core;
	public static NativeToolkit nativeToolkit;
	public static Toolkit toolkit;
	public static H h;
	/** Certificate policy OIDs the issue protocol accepts. */
	public static Map<String, String> j = Collections.emptyMap();
	/** Certificate policy OIDs the update protocol accepts. */
	public static Map<String, String> certOidMap = Collections.emptyMap();
	/** Certificate policy OIDs the revoke protocol accepts. */
	public static Map<String, String> oidTable = Collections.emptyMap();

	/**
	 * Checks the licence and sets up the engines. The licence is verified by the native library, which is not
	 * here: no licence is accepted, so this always throws and the engines stay unset.
	 */
	public static synchronized void initializeAPI(String license) throws USToolkitException
	{
		if (license == null)
			throw new NullPointerException("license");
		throw new InitializeException(ERR_LICENSE, "license not verified");
	}

	/** Releases the engines. */
	public static synchronized void finalizeAPI()
	{
		engine = null;
		instance = null;
		core = null;
		nativeToolkit = null;
		toolkit = null;
		h = null;
	}

	/** The toolkit's version string. */
	public static String getVersion()
	{
		return "USToolkit stand-in 1.0";
	}

	static USToolkitException notSupported(String job)
	{
		return new USToolkitException(ERR_NOT_SUPPORTED, job + " is not carried by this stand-in");
	}

	/** Error state shared by every engine: the last error code and message. */
	/** JCA name of a toolkit digest code: 220 SHA1, 221 MD5, 222 SHA224, 223 SHA256, 210 SHA512, 230 MD2. */
	static String digestName(int algorithm) throws USToolkitException
	{
		switch (algorithm)
		{
				case 220: return "SHA-1";
				case 221: return "MD5";
				case 222: return "SHA-224";
				case 223: return "SHA-256";
				case 210: return "SHA-512";
				case 230: return "MD2";
				default: throw new com.fendetra.exception.NoSuchAlgorithmException(String.valueOf(algorithm));
		}
	}

	public static class ErrorState
	{
		protected int errorCode;
		protected String errorMessage = "";

		protected USToolkitException fail(USToolkitException e)
		{
				errorCode = ERR_NOT_SUPPORTED;
				errorMessage = e.getMessage();
				return e;
		}

		public int getErrorCode() { return errorCode; }
		public String getErrorMSG() { return errorMessage; }
		public String getErrorMessage() { return errorMessage; }
		public String getDebugErrorMSG() { return errorMessage; }
		public String getDebugErrorMessage() { return errorMessage; }
	}

	public static class Engine extends ErrorState
	{
		private byte[] symmIv;
		private int symmAlgorithm;

		public long makeRr(byte[] a0, byte[] a1, int a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.makeRr"));
		}

		public byte[] getOutput() throws USToolkitException
		{
			throw fail(notSupported("Engine.getOutput"));
		}

		public long makeRrContent(byte[] a0, byte[] a1, int a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.makeRrContent"));
		}

		public boolean makeRrRp(long a0, String a1, int a2, byte[] a3, byte[] a4, int a5, byte[] a6) throws USToolkitException
		{
			throw fail(notSupported("Engine.makeRrRp"));
		}

		public boolean revokeCertificate(String a0, int a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, int a6) throws USToolkitException
		{
			throw fail(notSupported("Engine.revokeCertificate"));
		}

		public byte[] asymmDecrypt(long a0, int a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.asymmDecrypt"));
		}

		public byte[] asymmDecryptWithCert(int a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Engine.asymmDecryptWithCert"));
		}

		public byte[] asymmEncrypt(long a0, int a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.asymmEncrypt"));
		}

		public byte[] asymmEncryptWithCert(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.asymmEncryptWithCert"));
		}

		public void destroyKey(long a0)
		{
			// no handle of this stand-in is ever live: nothing to release
		}

		public long loadAsymmetricKey(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.loadAsymmetricKey"));
		}

		public byte[] mac(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.mac"));
		}

		public boolean verifyMac(int a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Engine.verifyMac"));
		}

		public byte[] digest(int a0, byte[] a1) throws USToolkitException
		{
			try {
				return java.security.MessageDigest.getInstance(digestName(a0)).digest(a1);
			} catch (Exception e) {
				throw fail(new USToolkitException(ERR_NOT_SUPPORTED, String.valueOf(e.getMessage())));
		}
		}

		public boolean verifyDigest(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			try {
				return java.security.MessageDigest.isEqual(digest(a0, a1), a2);
			} catch (Exception e) {
				throw fail(new USToolkitException(ERR_NOT_SUPPORTED, String.valueOf(e.getMessage())));
		}
		}

		public byte[] random(int a0) throws USToolkitException
		{
			byte[] out = new byte[a0];
			new java.security.SecureRandom().nextBytes(out);
			return out;
		}

		public long createSecretKey(int a0, int a1) throws USToolkitException
		{
			throw fail(notSupported("Engine.createSecretKey"));
		}

		public byte[] getKeyAttribute(long a0, int a1) throws USToolkitException
		{
			throw fail(notSupported("Engine.getKeyAttribute"));
		}

		public void freeKey(long a0)
		{
			// no handle of this stand-in is ever live: nothing to release
		}

		public long createKeyPair(int a0) throws USToolkitException
		{
			throw fail(notSupported("Engine.createKeyPair"));
		}

		public byte[] decEnvelopedData(byte[] a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Engine.decEnvelopedData"));
		}

		public byte[] decEnvelopedDataWithEncryptKey(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Engine.decEnvelopedDataWithEncryptKey"));
		}

		public byte[] genEnvelopedData(int a0, int a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Engine.genEnvelopedData"));
		}

		public byte[] genEnvelopedDataWithEncryptKey(int a0, int a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5) throws USToolkitException
		{
			throw fail(notSupported("Engine.genEnvelopedDataWithEncryptKey"));
		}

		/** The IV of the last enveloped data opened: none until one is. */
		public byte[] getSymmIV()
		{
			return symmIv;
		}

		/** The content cipher of the last enveloped data opened: 0 until one is. */
		public int getSymmAlgorithm()
		{
			return symmAlgorithm;
		}

		public byte[] getPubEncryptKeyWithEnvelopedData(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Engine.getPubEncryptKeyWithEnvelopedData"));
		}

		public byte[] addSigner(byte[] a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Engine.addSigner"));
		}

		public byte[] genSignedData(int a0, int a1, int a2, byte[] a3, byte[] a4, byte[] a5, byte[] a6) throws USToolkitException
		{
			throw fail(notSupported("Engine.genSignedData"));
		}

		public byte[] genSignedDataWithSign(int a0, int a1, byte[] a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Engine.genSignedDataWithSign"));
		}

		public int getCertCountWithSignedData(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Engine.getCertCountWithSignedData"));
		}

		public byte[] getCertWithSignedData(int a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Engine.getCertWithSignedData"));
		}

		public byte[] verifySignedData(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Engine.verifySignedData"));
		}

		public boolean verifySignedDataWithContent(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Engine.verifySignedDataWithContent"));
		}

		public byte[] decSignedAndEnvelopedData(byte[] a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Engine.decSignedAndEnvelopedData"));
		}

		public byte[] genSignedAndEnvelopedData(int a0, int a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, byte[] a6) throws USToolkitException
		{
			throw fail(notSupported("Engine.genSignedAndEnvelopedData"));
		}

		public byte[] decEncryptedData(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Engine.decEncryptedData"));
		}

		public byte[] genEncryptedData(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Engine.genEncryptedData"));
		}

		public byte[] genEncryptedDataWithEncryptKey(int a0, int a1, byte[] a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Engine.genEncryptedDataWithEncryptKey"));
		}
	}

	public static class Instance extends ErrorState
	{
		public byte[] changePrikeyPassword(byte[] a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Instance.changePrikeyPassword"));
		}

		public byte[] decryptPKCS8PrikeyInfo(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Instance.decryptPKCS8PrikeyInfo"));
		}

		public byte[] decryptPrikey(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Instance.decryptPrikey"));
		}

		public byte[] encryptPKCS8PrikeyInfo(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Instance.encryptPKCS8PrikeyInfo"));
		}

		public byte[] encryptPrikey(int a0, int a1, byte[] a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Instance.encryptPrikey"));
		}

		public byte[] getPBKDF(int a0, byte[] a1, byte[] a2, int a3, int a4) throws USToolkitException
		{
			throw fail(notSupported("Instance.getPBKDF"));
		}

		public byte[] getVIDRandomWithPrikey(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Instance.getVIDRandomWithPrikey"));
		}

		public boolean getCertWithPFX(byte[] a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertWithPFX"));
		}

		public boolean getCertWithPFX_ENCPKCS8(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertWithPFX_ENCPKCS8"));
		}

		public byte[] getKMCert() throws USToolkitException
		{
			throw fail(notSupported("Instance.getKMCert"));
		}

		public byte[] getKMPrikey() throws USToolkitException
		{
			throw fail(notSupported("Instance.getKMPrikey"));
		}

		public byte[] getSignCert() throws USToolkitException
		{
			throw fail(notSupported("Instance.getSignCert"));
		}

		public byte[] getSignPrikey() throws USToolkitException
		{
			throw fail(notSupported("Instance.getSignPrikey"));
		}

		public byte[] makePFX(int a0, int a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, byte[] a6, byte[] a7) throws USToolkitException
		{
			throw fail(notSupported("Instance.makePFX"));
		}

		public byte[] makePFX_ENCPKCS8(int a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5) throws USToolkitException
		{
			throw fail(notSupported("Instance.makePFX_ENCPKCS8"));
		}

		public byte[] makePFX_WINS(int a0, int a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Instance.makePFX_WINS"));
		}

		public boolean setCACert(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.setCACert"));
		}

		public boolean setCertVerifyEnv(int a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Instance.setCertVerifyEnv"));
		}

		public boolean setCertVerifyEnvOCSP(int a0, byte[] a1, byte[] a2, byte[] a3, String a4, int a5) throws USToolkitException
		{
			throw fail(notSupported("Instance.setCertVerifyEnvOCSP"));
		}

		public boolean setTrustRootCACert(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.setTrustRootCACert"));
		}

		public boolean verifyCertificate(int a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Instance.verifyCertificate"));
		}

		public long loadCertificate(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.loadCertificate"));
		}

		public void freeCertificate(long a0)
		{
			// no handle of this stand-in is ever live: nothing to release
		}

		public String getAuthorityInformationAccess(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getAuthorityInformationAccess"));
		}

		public String getAuthorityKeyIdentifier(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getAuthorityKeyIdentifier"));
		}

		public String getAuthorityKeyIdentifierInfo(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getAuthorityKeyIdentifierInfo"));
		}

		public String getBasicConstraints(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getBasicConstraints"));
		}

		public String getCRLDP(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCRLDP"));
		}

		public String getCertCPS(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertCPS"));
		}

		public String getCertPolicy(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertPolicy"));
		}

		public String getCertUserNotice(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertUserNotice"));
		}

		public String getCertValidityNotAfter(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertValidityNotAfter"));
		}

		public String getCertValidityNotBefore(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCertValidityNotBefore"));
		}

		public int getCAFlag(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getCAFlag"));
		}

		public String getIssuerDN(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getIssuerDN"));
		}

		public String getKeyUsage(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getKeyUsage"));
		}

		public String getOCSPAddr(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getOCSPAddr"));
		}

		public int getPathLength(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getPathLength"));
		}

		public byte[] getPublicKey(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getPublicKey"));
		}

		public String getPublicKeyAlgorithm(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getPublicKeyAlgorithm"));
		}

		public int getPublicKeyAlgorithmType(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getPublicKeyAlgorithmType"));
		}

		public String getPublicKeyInfo(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getPublicKeyInfo"));
		}

		public String getSerial(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getSerial"));
		}

		public String getSignatureAlgorithm(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getSignatureAlgorithm"));
		}

		public String getSubjectAltName(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getSubjectAltName"));
		}

		public String getSubjectDN(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getSubjectDN"));
		}

		public String getSubjectKeyIdentifier(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getSubjectKeyIdentifier"));
		}

		public String getVersion(long a0) throws USToolkitException
		{
			throw fail(notSupported("Instance.getVersion"));
		}

		public boolean verifyVID(byte[] a0, byte[] a1, String a2) throws USToolkitException
		{
			throw fail(notSupported("Instance.verifyVID"));
		}
	}

	public static class Core extends ErrorState
	{
		public String binToHexString(byte[] a0) throws USToolkitException
		{
			StringBuilder hex = new StringBuilder(a0.length * 2);
			for (byte b : a0)
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			return hex.toString().toUpperCase();
		}

		public byte[] hexStringToBin(String a0) throws USToolkitException
		{
			if (a0.length() % 2 != 0)
				throw new USToolkitException(ERR_NOT_SUPPORTED, "odd hex length");
			byte[] out = new byte[a0.length() / 2];
			for (int i = 0; i < out.length; i++)
				out[i] = (byte) Integer.parseInt(a0.substring(2 * i, 2 * i + 2), 16);
			return out;
		}

		public byte[] getDataFromLDAP(String a0, int a1, int a2, String a3) throws USToolkitException
		{
			throw fail(notSupported("Core.getDataFromLDAP"));
		}

		public byte[] httpDownloadFile(String a0) throws USToolkitException
		{
			throw fail(notSupported("Core.httpDownloadFile"));
		}

		public byte[] base64Decode(String a0) throws USToolkitException
		{
			return java.util.Base64.getMimeDecoder().decode(a0);
		}

		public String base64Encode(byte[] a0) throws USToolkitException
		{
			return java.util.Base64.getEncoder().encodeToString(a0);
		}

		public byte[] readFile(String a0) throws USToolkitException
		{
			try {
				return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(a0));
			} catch (Exception e) {
				throw fail(new USToolkitException(ERR_NOT_SUPPORTED, String.valueOf(e.getMessage())));
		}
		}

		public boolean writeFile(String a0, byte[] a1) throws USToolkitException
		{
			try {
				java.nio.file.Files.write(java.nio.file.Paths.get(a0), a1);
				return true;
			} catch (Exception e) {
				throw fail(new USToolkitException(ERR_NOT_SUPPORTED, String.valueOf(e.getMessage())));
		}
		}

		public boolean verifyTimeStampToken(byte[] a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Core.verifyTimeStampToken"));
		}

		public boolean getTimeStampTokenInfo(byte[] a0) throws USToolkitException
		{
			throw fail(notSupported("Core.getTimeStampTokenInfo"));
		}

		public byte[] getTSAGenTime() throws USToolkitException
		{
			throw fail(notSupported("Core.getTSAGenTime"));
		}

		public byte[] getTSAHashAlgName() throws USToolkitException
		{
			throw fail(notSupported("Core.getTSAHashAlgName"));
		}

		public byte[] getTSAHashValue() throws USToolkitException
		{
			throw fail(notSupported("Core.getTSAHashValue"));
		}

		public int getTSASerialNumber() throws USToolkitException
		{
			throw fail(notSupported("Core.getTSASerialNumber"));
		}

		public byte[] getTSAName() throws USToolkitException
		{
			throw fail(notSupported("Core.getTSAName"));
		}

		public byte[] getTSAPolicyOid() throws USToolkitException
		{
			throw fail(notSupported("Core.getTSAPolicyOid"));
		}

		public byte[] getTimeStampTokenValue() throws USToolkitException
		{
			throw fail(notSupported("Core.getTimeStampTokenValue"));
		}

		public byte[] requestTimeStamp(int a0, String a1, int a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Core.requestTimeStamp"));
		}
	}

	public static class NativeToolkit extends ErrorState
	{
		public void destroyKey(long a0) throws USToolkitException
		{
			// no handle of this stand-in is ever live: nothing to release
		}

		public byte[] genSignatureValue(int a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.genSignatureValue"));
		}

		public byte[] genSignatureValueWithDigest(byte[] a0, byte[] a1, byte[] a2, int a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.genSignatureValueWithDigest"));
		}

		public long setSignatureKey(int a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.setSignatureKey"));
		}

		public byte[] sign(long a0, int a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.sign"));
		}

		public boolean verifySign(long a0, int a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.verifySign"));
		}

		public boolean verifySignatureValue(int a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.verifySignatureValue"));
		}

		public boolean verifySignatureValueNoAlgorithmInfo(byte[] a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.verifySignatureValueNoAlgorithmInfo"));
		}

		public byte[] decrypt(long a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.decrypt"));
		}

		public byte[] encrypt(long a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.encrypt"));
		}

		public long setSymmetricKey(int a0, int a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("NativeToolkit.setSymmetricKey"));
		}
	}

	public static class Toolkit extends ErrorState
	{
		public long updateCertificateNoConf(String a0, int a1, boolean a2, byte[] a3, byte[] a4, byte[] a5) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.updateCertificateNoConf"));
		}

		public long makeGenmGenp(String a0, int a1, boolean a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.makeGenmGenp"));
		}

		public long makeGenmGenpNPOPOSigningKeyInput(String a0, int a1, boolean a2, byte[] a3, byte[] a4) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.makeGenmGenpNPOPOSigningKeyInput"));
		}

		public byte[] getSignPrikey() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getSignPrikey"));
		}

		public byte[] getKMPrikey() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getKMPrikey"));
		}

		public byte[] getSignCert() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getSignCert"));
		}

		public byte[] getKMCert() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getKMCert"));
		}

		public byte[] getCAPubs() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getCAPubs"));
		}

		public byte[] getRValue() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getRValue"));
		}

		public byte[] getPOPOSigningKeyInput() throws USToolkitException
		{
			throw fail(notSupported("Toolkit.getPOPOSigningKeyInput"));
		}

		public byte[] makeKur(long a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.makeKur"));
		}

		public boolean makeKurKup(long a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.makeKurKup"));
		}

		public byte[] makeTbsKurProtection(long a0, byte[] a1, byte[] a2, byte[] a3) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.makeTbsKurProtection"));
		}

		public boolean makeConfirm(long a0) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.makeConfirm"));
		}

		public boolean sendConf(long a0) throws USToolkitException
		{
			throw fail(notSupported("Toolkit.sendConf"));
		}
	}

	public static class H extends ErrorState
	{
		public boolean a(long a0, String a1) throws USToolkitException
		{
			throw fail(notSupported("H.a"));
		}

		public byte[] h() throws USToolkitException
		{
			throw fail(notSupported("H.h"));
		}

		/** The last error message. */
		public String x()
		{
			return errorMessage;
		}

		/** The last error code. */
		public int w()
		{
			return errorCode;
		}

		/** The last error message. */
		public String v()
		{
			return errorMessage;
		}

		public byte[] f() throws USToolkitException
		{
			throw fail(notSupported("H.f"));
		}

		public byte[] g() throws USToolkitException
		{
			throw fail(notSupported("H.g"));
		}

		public byte[] m() throws USToolkitException
		{
			throw fail(notSupported("H.m"));
		}

		public byte[] d() throws USToolkitException
		{
			throw fail(notSupported("H.d"));
		}

		public byte[] e() throws USToolkitException
		{
			throw fail(notSupported("H.e"));
		}

		public long a(String a0, int a1, String a2, String a3, boolean a4, int a5, byte[] a6) throws USToolkitException
		{
			throw fail(notSupported("H.a"));
		}

		public boolean C(long a0) throws USToolkitException
		{
			throw fail(notSupported("H.C"));
		}

		public long a(String a0, int a1, String a2, String a3, boolean a4) throws USToolkitException
		{
			throw fail(notSupported("H.a"));
		}

		public boolean a(long a0, byte[] a1, byte[] a2) throws USToolkitException
		{
			throw fail(notSupported("H.a"));
		}

		public byte[] c(long a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("H.c"));
		}

		public byte[] d(long a0, byte[] a1) throws USToolkitException
		{
			throw fail(notSupported("H.d"));
		}
	}
}
