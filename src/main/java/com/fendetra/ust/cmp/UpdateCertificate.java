/*
 * Wraps one certificate-update exchange run through the shared justoolkit.toolkit object. One of
 * three setup calls checks its arguments, asks the toolkit for a handle and keeps it. The getters,
 * key-update builders and confirmation calls then refuse to run while that handle is 0, so a setup
 * call must succeed first. The two makeGenmGenp variants also keep the nonce and sender key id,
 * which makeKur and makeTbsKurProtection pass back to the toolkit. Argument errors carry texts
 * from a static table built once when the class loads.
 */
package com.fendetra.ust.cmp;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class UpdateCertificate {
	/**
	 * Nonzero only after the last setup call got a handle from the toolkit. Each setup call sets
	 * it to 0 before calling out, so a failed or throwing call leaves later calls refused.
	 */
	private long handle = 0;
	/**
	 * Set to the nonce by both makeGenmGenp variants. updateCertificate_NoConf leaves it as it
	 * was, so makeKur may then see an older nonce or null.
	 */
	private byte[] requestData = null;
	/**
	 * Holds senderKID on the same terms as requestData.
	 */
	private byte[] responseData = null;
	private byte[] tempData = null;
	public static int generationCount = 0;
	/**
	 * Throws InitializeException while justoolkit.toolkit is null, so instance methods use it
	 * without checking.
	 */
	public UpdateCertificate() throws InitializeException {
		if(justoolkit.toolkit == null) {
			throw new InitializeException();
		}
	}

	/**
	 * All arguments are checked before handle is touched, so a rejected call keeps any earlier
	 * handle. certKeyUsage must be nonzero, and certOid must equal a value, not a key, of
	 * justoolkit.certOidMap. Returns true only for a nonzero handle.
	 */
	public boolean updateCertificate_NoConf(String certOid, int certKeyUsage,
			boolean isTBSLocal, byte[] nonce, byte[] senderKID, byte[] requestDer)
			throws USToolkitException, NullPointerException {

		if(certOid == null) {
			throw new NullPointerException(errorMessages[1]);
		}

		if(certKeyUsage == 0) {
			throw new NullPointerException(errorMessages[0]);
		}

		if(nonce == null) {
			throw new NullPointerException(errorMessages[2]);
		}

		if(senderKID == null) {
			throw new NullPointerException(errorMessages[5]);
		}

		if(requestDer == null) {
			throw new NullPointerException(errorMessages[4]);
		}

		if(!justoolkit.certOidMap.containsValue(certOid)) {
			throw new NullPointerException(errorMessages[3]);
		}

		handle = 0;

		handle = justoolkit.toolkit.updateCertificateNoConf(certOid, certKeyUsage, isTBSLocal, nonce, senderKID, requestDer);

		if(handle == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Same checks as updateCertificate_NoConf without requestDer. On success the arrays kept here
	 * feed makeKur and makeTbsKurProtection.
	 */
	public boolean makeGenmGenp(String certOid, int certKeyUsage, boolean isTBSLocal, byte[] nonce, byte[] senderKID)
			throws USToolkitException, NullPointerException {

		int count = generationCount;
		if(certOid == null) {
			throw new NullPointerException(errorMessages[1]);
		}

		if(certKeyUsage == 0) {
			throw new NullPointerException(errorMessages[0]);
		}

		if(nonce == null) {
			throw new NullPointerException(errorMessages[5]);
		}

		if(senderKID == null) {
			throw new NullPointerException(errorMessages[9]);
		}

		if(!justoolkit.certOidMap.containsValue(certOid)) {
			throw new NullPointerException(errorMessages[3]);
		}

		handle = 0;
		requestData = null;
		responseData = null;
		// Only references are stored, so a caller who changes the nonce array later changes what
		// makeKur sends.
		requestData = nonce;
		responseData = senderKID;
		handle = justoolkit.toolkit.makeGenmGenp(certOid, certKeyUsage, isTBSLocal, nonce, senderKID);

		if(handle == 0) {
			return false;
		}

		if(USToolkitException.debugFlag) {
			generationCount = count + 1;
		}

		return true;
	}

	/**
	 * Same checks and stored state as makeGenmGenp, but handle comes from the toolkit's
	 * POPOSigningKeyInput call.
	 */
	public boolean makeGenmGenpNPOPOSigningKeyInput(String certOid, int certKeyUsage, boolean isTBSLocal, byte[] nonce, byte[] senderKID)
			throws USToolkitException, NullPointerException {

		int count = generationCount;
		if(certOid == null) {
			throw new NullPointerException(errorMessages[1]);
		}

		if(certKeyUsage == 0) {
			throw new NullPointerException(errorMessages[0]);
		}

		if(nonce == null) {
			throw new NullPointerException(errorMessages[5]);
		}

		if(senderKID == null) {
			throw new NullPointerException(errorMessages[9]);
		}

		if(!justoolkit.certOidMap.containsValue(certOid)) {
			throw new NullPointerException(errorMessages[3]);
		}

		handle = 0;
		requestData = null;
		responseData = null;
		requestData = nonce;
		responseData = senderKID;
		handle = justoolkit.toolkit.makeGenmGenpNPOPOSigningKeyInput(certOid, certKeyUsage, isTBSLocal, nonce, senderKID);

		if(handle == 0) {
			return false;
		}

		if(count != 0) {
			USToolkitException.debugFlag = !USToolkitException.debugFlag;
		}

		return true;
	}

	/**
	 * In this and the getters below, handle only gates the call and is not passed on to the
	 * toolkit.
	 */
	public byte[] getSignPrikey() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getSignPrikey();
	}

	public byte[] getKMPrikey() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getKMPrikey();
	}

	public byte[] getSignCert() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getSignCert();
	}

	public byte[] getKMCert() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getKMCert();
	}

	public byte[] getCAPubs() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getCAPubs();
	}

	public byte[] getRValue() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getRValue();
	}

	public byte[] getPOPOSigningKeyInput() throws USToolkitException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.getPOPOSigningKeyInput();
	}

	/**
	 * Sends the handle with the stored nonce and sender key id, then returns the toolkit's bytes
	 * unchanged.
	 */
	public byte[] makeKur(byte[] userPassword)
			throws USToolkitException, NullPointerException {

		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		if(userPassword == null) {
			throw new NullPointerException(errorMessages[8]);
		}

		return justoolkit.toolkit.makeKur(handle, requestData, responseData, userPassword);
	}

	/**
	 * Unlike makeKur, only the handle and password reach the toolkit.
	 */
	public boolean makeKurKup(byte[] userPassword)
			throws USToolkitException, NullPointerException {

		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		if(userPassword == null) {
			throw new NullPointerException(errorMessages[7]);
		}

		return justoolkit.toolkit.makeKurKup(handle, userPassword);
	}

	/**
	 * Uses the same inputs as makeKur, with userKey in place of the password.
	 */
	public byte[] makeTbsKurProtection(byte[] userKey)
			throws USToolkitException, NullPointerException {

		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		if(userKey == null) {
			throw new NullPointerException(errorMessages[8]);
		}

		return justoolkit.toolkit.makeTbsKurProtection(handle, requestData, responseData, userKey);
	}

	public boolean makeConfirm() throws USToolkitException, NullPointerException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.makeConfirm(handle);
	}

	public boolean CMP_UpdateCertificate_SendConf() throws USToolkitException, NullPointerException {
		if(handle == 0) {
			throw new NullPointerException(errorMessages[6]);
		}

		return justoolkit.toolkit.sendConf(handle);
	}

	/** get method ErrorCode */
	public int getErrorCode() {
		return justoolkit.toolkit.getErrorCode();
	}

	/** get method error message */
	public String getErrorMSG() throws Exception {
		return justoolkit.toolkit.getErrorMSG();
	}

	/** get method debug error message */
	public String getDebugErrorMSG() throws Exception {
		return justoolkit.toolkit.getDebugErrorMSG();
	}
	
	/**
	 * Filled once by the static block below. The argument checks pick entries by fixed index.
	 */
	private static final String[] errorMessages;

	// messages are stored encoded and decoded once at class load
	static {
		String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", ""};
		String[] decoded = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		errorMessages = decoded;
	}

	/**
	 * XORs each char with a key picked by its index mod 5: index 0, 5, 10 use 96, and index 7 uses
	 * 124. A char of 65 at index 0 becomes 65 ^ 96 = 33. Applying the same keys again restores the
	 * input, and an empty input returns an empty string.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 124;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 13;
				break;
			}
			// Both operands fit in 16 bits, so the cast back to char loses nothing.
			chars[i] = (char) (key ^ chars[i]);
		}
		// intern gives back the pooled instance for equal text.
		return new String(chars).intern();
	}
}
