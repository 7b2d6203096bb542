/*
 * Holds one engine key handle and routes asymmetric encryption and decryption through the shared
 * justoolkit engine. setAsymmetricKey loads a key and stores the returned handle. asymmEncrypt and
 * asymmDecrypt require that handle to be non-zero and pass it to the engine, and destroyKey
 * releases it and sets it back to 0. The WithCert methods never touch the handle and instead take
 * a certificate and key info on each call. Each method validates its type code and arguments
 * before calling the engine.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class ASymmetricKey{
	/**
	 * 0 means no key is loaded; this is the only per-instance state, and only setAsymmetricKey and
	 * destroyKey change it.
	 */
	private long keyHandle = 0;
	/**
	 * Exception message texts, indexed 0 to 6, built once by the static initializer.
	 */
	private static final String[] strings;
	
static {
	String[] array = { "", "", "", "", "", "", "" };
	for (int n = 0; n < array.length; n++)
	{
	    char[] array2 = array[n].toCharArray();
	    // every character is XORed with a repeating five-value key
	    for (int i = 0; i < array2.length; i++)
	    {
		      int n4;
		      switch (i % 5)
		      {
		      case 0: 
		        n4 = 96;
		        break;
		      case 1: 
		        n4 = 11;
		        break;
		      case 2: 
		        n4 = 3;
		        break;
		      case 3: 
		        n4 = 42;
		        break;
		      default:
		        n4 = 85;
		        break;
		      }
		      array2[i] = (char) (array2[i] ^ n4);
	    }
	    array[n] = new String(array2).intern();
	}
	strings = array;

}

/**
 * The engine is required only at construction time; each method reads justoolkit.engine again.
 */
public ASymmetricKey() throws InitializeException{
		if(justoolkit.engine == null)
				throw new InitializeException();
	}

	
	/*
		@param 	int nEncryptType
		@param 	byte[] pEncryptedData
		@return	byte[] pRealData	
	*/
	public byte[] asymmDecrypt(int nEncryptType, byte[] pEncryptedData)
		throws Exception, NullPointerException {

		// Checked first, so a call before setAsymmetricKey fails even when the type and data are
		// valid.
		if(keyHandle == 0)
			throw new USToolkitException(strings[1]);

		if(nEncryptType != 31 &&
			nEncryptType != 33 && 
			nEncryptType != 32 )
			throw new NoSuchAlgorithmException(String.valueOf(nEncryptType));
		

		if( pEncryptedData == null) {
			throw new NullPointerException(strings[0]);
		}
		
		try{
			return justoolkit.engine.asymmDecrypt(keyHandle, nEncryptType, pEncryptedData);
		}
		catch(Exception exception){
			throw exception;
		}
	}

	/*
		@param 	int nEncryptionType
		@param 	byte[] pEncryptedData
		@param 	byte[] pSignerCert
		@param 	byte[] pPasswd
		@param 	byte[] pKeyInfo	
		@return	byte[] pRealData
	*/
	public byte[] asymmDecryptWithCert(       
            int nEncryptionType,
            byte[] pEncryptedData,
            byte[] pSignerCert,
            byte[] pPasswd,
            byte[] pKeyInfo
            ) throws Exception, NullPointerException {

	    // A narrower set than asymmDecrypt: 32 is rejected here, so nEncryptionType 32 gives
	    // NoSuchAlgorithmException("32").
	    if(nEncryptionType != 31 &&
		  nEncryptionType != 33)
            {
			throw new NoSuchAlgorithmException(String.valueOf(nEncryptionType));
		}

	    if( pEncryptedData == null) {
			throw new NullPointerException(strings[4]);
		}
		
	    if( pSignerCert == null) {
			throw new NullPointerException(strings[2]);
		}
		
	    if( pPasswd == null) {
			throw new NullPointerException(strings[5]);
		}
		
	    if( pKeyInfo == null) {
			throw new NullPointerException(strings[0]);
		}
		
		// Password and key info travel with each call; keyHandle is neither read nor changed.
		try{
			return justoolkit.engine.asymmDecryptWithCert(nEncryptionType, pEncryptedData, pSignerCert, pPasswd, pKeyInfo);
		}
		catch(Exception exception){
			throw exception;
		}
	}
	
	/*
		@param 	int encAlgType
		@param 	byte[] pRealData
		@return	byte[] pEncryptedData
	*/
	public byte[] asymmEncrypt(int encAlgType, byte[] pRealData)
		throws Exception, NullPointerException {
		
		if ( keyHandle == 0)
			{
				throw new USToolkitException(strings[6]);
			}
		// Accepts the same three codes as asymmDecrypt.
		if(encAlgType != 32 &&
			    encAlgType != 33 &&
				encAlgType != 31){
			throw new NoSuchAlgorithmException(String.valueOf(encAlgType));
		}
		if( pRealData == null) {
			throw new NullPointerException(strings[3]);
		}
		
		try{
			return justoolkit.engine.asymmEncrypt(keyHandle, encAlgType, pRealData);
		}
		catch(Exception exception){
			throw exception;
		}
	}
	
	/*
		@param 	int nSymmType
		@param 	byte[] pSignerCert
		@param 	byte[] pKeyInfo	
		@return	byte[] pEncryptedData
	*/
	public byte[] asymmEncryptWithCert(            
            int nSymmType,
            byte[] pSignerCert,
            byte[] pKeyInfo
            ) throws Exception, NullPointerException {
				
	    // Only 32 and 33 pass, whereas the other three methods all allow 31.
	    if(nSymmType != 32 &&
		  nSymmType != 33){
			throw new NoSuchAlgorithmException(String.valueOf(nSymmType));
		}

		// Key info is checked before the certificate, so when both are null the key-info message
		// is the one thrown.
		if( pKeyInfo == null) {
			throw new NullPointerException(strings[3]);
		}
		
		if( pSignerCert == null) {
			throw new NullPointerException(strings[2]);
		}
		
		try{
			return justoolkit.engine.asymmEncryptWithCert(nSymmType, pSignerCert, pKeyInfo);
		}
		catch(Exception exception){
			throw exception;
		}
	}
	
	
	/*
		@return	void
	*/
	public void destroyKey() throws Exception {
		// With no key loaded this does nothing, so a second call is a no-op.
		try {
			if(keyHandle != 0) {
				justoolkit.engine.destroyKey(keyHandle);
				// Cleared only after the engine call returns; if the engine throws, the handle is
				// kept and can be released again.
				keyHandle = 0;
			}
		}
		catch (Exception exception){
			throw exception;
		}
	}
	
	public String getDebugErrorMSG() throws Exception {
		return justoolkit.engine.getDebugErrorMSG();
	}
	
	/**
	 * Reads error state kept by the shared engine, not by this object.
	 */
	public int getErrorCode() {
		return justoolkit.engine.getErrorCode();
	}
	
	public String getErrorMSG() throws Exception {
		return justoolkit.engine.getErrorMSG();
	}
	
	/*
		@param 	int nCertKey
		@param 	byte[] pKeyInfo
		@param 	byte[] pPasswd	
		@return	void
	*/
	public void setAsymmetricKey(
            int nCertKey,
            byte[] pKeyInfo,
            byte[] pPasswd
            ) throws Exception, NullPointerException {

		// Eleven key codes are accepted; any other fails with NoSuchAlgorithmException before the
		// engine is called.
		if( (nCertKey != 511 )&&
			(nCertKey != 512) &&
			(nCertKey != 513) &&
			(nCertKey != 514) &&
			(nCertKey != 531) &&
			(nCertKey != 532) &&
			(nCertKey != 533) &&
			(nCertKey != 543) &&
			(nCertKey != 544) &&
			(nCertKey != 562) &&
			(nCertKey != 552)
			)
			throw new NoSuchAlgorithmException(String.valueOf(nCertKey));
		
		
		// The returned handle replaces the field; if the engine returns 0, asymmEncrypt and
		// asymmDecrypt keep rejecting calls as if no key were loaded.
		keyHandle = justoolkit.engine.loadAsymmetricKey(nCertKey, pKeyInfo, pPasswd);
	}
	
}
