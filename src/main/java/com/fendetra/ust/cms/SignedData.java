/*
 * Wraps the shared justoolkit engine for building, extending and verifying signed data. Each
 * public method checks its arguments and then passes them unchanged to the engine method of the
 * same name, returning its result. Construction fails with InitializeException unless
 * justoolkit.engine is already set, so the engine must exist before any instance is made.
 * Instances hold no state of their own: the message table and the enabled flag are static and
 * shared by every instance, and error details are read back from the engine.
 */
package com.fendetra.ust.cms;

import com.fendetra.exception.CMSException;
import com.fendetra.exception.InitializeException;
import com.fendetra.exception.MalformedDataException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class SignedData{
	/**
	 * Message texts for the exceptions thrown below, picked by index and filled once by the static
	 * initializer before any method runs.
	 */
	private static final String[] strings;
	/**
	 * Shared by every instance and every thread; genSignedData reads it once per call.
	 */
	public static boolean enabled;

static {
// Eleven entries, indices 0 to 10, which covers every index the methods below use.
String[] array = { "", "", "", "", "", "", "", "", "", "", "" };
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
	        n4 = 97;
	        break;
	      case 1: 
	        n4 = 119;
	        break;
	      case 2: 
	        n4 = 57;
	        break;
	      case 3: 
	        n4 = 38;
	        break;
	      default:
	        n4 = 6;
	        break;
	      }
	      array2[i] = (char) (array2[i] ^ n4);
    }
    // Interned, so each rewritten message is the canonical String instance; the array is assigned
    // to strings only after every entry has been rewritten.
    array[n] = new String(array2).intern();
}
strings = array;
}

/**
 * The engine is checked only here; every later call reads justoolkit.engine again.
 */
public SignedData() throws InitializeException{
		if(justoolkit.engine == null)
			throw new InitializeException();
	}
	
	public byte[] addSigner(byte[] pSignedData, byte[] pSignerCert, byte[] pContent, byte[] pKeyInfo) 
		throws Exception, NullPointerException {
		// Content, signer certificate and key info must be present; pSignedData is not checked
		// here and reaches the engine as given, null included.
		if( pContent == null) {
			throw new NullPointerException(strings[3]);
		}
		if( pSignerCert == null) {
			throw new NullPointerException(strings[7]);
		}
		if( pKeyInfo == null) {
			throw new NullPointerException(strings[6]);
		}
		
		try{
			// Any exception from the engine reaches the caller unchanged.
			return justoolkit.engine.addSigner(pSignedData, pSignerCert, pContent, pKeyInfo);
		}	
		catch(Exception exception){
			
			throw exception;
		}
	}

	
	/*
		@param 	int nDataType
		@param 	int nSigningType
		@param 	int nSignerCount
		@param 	byte[] pSignerCerts
		@param 	byte[] pSignerCert
		@param 	byte[] pContent
		@param 	byte[] pKeyInfo
		@return	byte[] pSignedData
	*/
	public byte[] genSignedData(    
            int nDataType, 
            int nSigningType,
            int nSignerCount,
            byte[] pSignerCerts,
            byte[] pSignerCert,
            byte[] pContent,
            byte[] pKeyInfo) throws Exception, NullPointerException {
		
		// Read once before validation, so the value at entry decides the step after signing even
		// if enabled changes during the call.
		boolean multiSignatureEnabled = enabled;

		/*정의된 DataType인지 확인*/
		if(nDataType != 1111 &&
			    nDataType != 1100 &&
				nDataType != 1112 &&
				nDataType != 1113 &&
				nDataType != 1114 &&
				nDataType != 1115 &&
				nDataType != 1121 &&
				nDataType != 1122 &&
				nDataType != 1123 &&
				nDataType != 1124 &&
				nDataType != 1125 &&
				nDataType != 707 &&
				nDataType != 702 &&
				nDataType != 704 &&
				nDataType != 732 &&
				nDataType != 734
				){
			// Checks run in a fixed order: data type, signing type, signer count, then nulls. A
			// call with nDataType 999 and a null pContent therefore fails here with
			// NoSuchAlgorithmException("999") before any null check runs.
			throw new NoSuchAlgorithmException(String.valueOf(nDataType));
		}
		/*정의된 SignerType인지 확인*/
		if(nSigningType != 70 &&
			    nSigningType != 71 &&
				nSigningType != 72){
			// Only 70, 71 and 72 pass; the rejected value is appended to the indexed message.
			throw new MalformedDataException(strings[4] + nSigningType);
		}
		/*정의된 SignerID인지 확인	*/
		if(nSignerCount != 0 &&
			    nSignerCount != 2 &&
				nSignerCount != 3){
			// Only 0, 2 and 3 are accepted, so a count of 1 fails with
			// NoSuchAlgorithmException("1").
			throw new NoSuchAlgorithmException(String.valueOf(nSignerCount));
		}

		// Unlike addSigner, both the certificate list and the single signer certificate are
		// required here.
		if( pSignerCerts == null) {
			throw new NullPointerException(strings[8]);
		}
		if( pSignerCert == null){
			throw new NullPointerException(strings[3]);
		}
		if( pContent == null) {
			throw new NullPointerException(strings[9]);
		}
		if( pKeyInfo == null){
			throw new NullPointerException(strings[2]);
		}
		
		try{
			byte[] result = justoolkit.engine.genSignedData(nDataType, nSigningType, nSignerCount, pSignerCerts, pSignerCert, pContent, pKeyInfo);
			if (multiSignatureEnabled) USToolkitException.debugFlag = (!USToolkitException.debugFlag);
			return result;
		}
		catch(Exception exception){
			throw exception;
		}
	}

	/*
		@param 	int nDataType
		@param 	int nSigningType
		@param 	byte[] pContent
		@param 	byte[] pSignerCert
		@param 	byte[] pKeyInfo
		@return	byte[] pSignedData
	*/
	public byte[] genSignedDataWithSign(            
            int nDataType,
            int nSigningType,
            byte[] pContent,
            byte[] pSignerCert,
            byte[] pKeyInfo
            ) throws Exception, NullPointerException {
		/*정의된 DataType인지 확인*/
		if(nDataType != 1111 &&
			    nDataType != 1100 &&
				nDataType != 1112 &&
				nDataType != 1113 &&
				nDataType != 1114 &&
				nDataType != 1115 &&
				nDataType != 1121 &&
				nDataType != 1122 &&
				nDataType != 1123 &&
				nDataType != 1124 &&
				nDataType != 1125 &&
				nDataType != 707 &&
				nDataType != 702 &&
				nDataType != 704 &&
				nDataType != 732 &&
				nDataType != 734){
			// Uses the same data-type and signing-type sets as genSignedData but takes no signer
			// count or certificate list.
			throw new NoSuchAlgorithmException(String.valueOf(nDataType));
		}
		/*정의된 SignerType인지 확인*/
		if(nSigningType != 70 &&
			    nSigningType != 71 &&
				nSigningType != 72){
			throw new MalformedDataException(strings[4] + nSigningType);
		}

		// The null checks follow the type checks, so an unknown type is reported before a missing
		// argument.
		if( pSignerCert == null){
			throw new NullPointerException(strings[5]);
		}

		if( pContent == null) {
			throw new NullPointerException(strings[3]);
		}
		
		if( pKeyInfo == null) {
			throw new NullPointerException(strings[2]);
		}

		
		try{
			return justoolkit.engine.genSignedDataWithSign(nDataType, nSigningType, pContent, pSignerCert, pKeyInfo);
		}
		catch(Exception exception){	
			throw exception;
		}
	}
	
	/**
	 * Returns the engine's count of certificates in the encoded signed data; it pairs with
	 * getCertWithSignedData, whose indices start at 0.
	 */
	public int getCertCountWithSignedData(byte[] pSignedData) 
		throws Exception, NullPointerException {
		if( pSignedData == null){
			throw new NullPointerException(strings[1]);
		}
		
		try{
			return justoolkit.engine.getCertCountWithSignedData(pSignedData);
		}
		catch(Exception exception){
			throw exception;
		}
	}
	
	public byte[] getCertWithSignedData(int nIndex, byte[] pSignedData) 
		throws Exception, NullPointerException {
		// Only negative indices are rejected here; an index at or past the count from
		// getCertCountWithSignedData is left to the engine.
		if( nIndex < 0) {
			throw new CMSException(strings[0]);
		}
		if( pSignedData == null){
			throw new NullPointerException(strings[1]);
		}
		
		try{
			return justoolkit.engine.getCertWithSignedData(nIndex,pSignedData);
		}
		catch(Exception exception){
			throw exception;
		}
	}
	
	/**
	 * The three error accessors read state held by the shared engine, since this class keeps no
	 * error state of its own; getErrorCode declares no checked exception.
	 */
	public String getDebugErrorMSG() throws Exception {
	return justoolkit.engine.getDebugErrorMSG();
	}
	
	public int getErrorCode() {
		return justoolkit.engine.getErrorCode();
	}
	
	public String getErrorMSG() throws Exception {
		return justoolkit.engine.getErrorMSG();
	}
	
	public byte[] verifySignedData(byte[] pSignedData) throws Exception, NullPointerException {
		if(pSignedData == null) {
			throw new NullPointerException(strings[1]);
		}

		try{
			return justoolkit.engine.verifySignedData(pSignedData);
		}
		catch(Exception exception)	{
			throw exception;
		}
	}
	
	/**
	 * Both arrays must be non-null; the engine's boolean result is returned as is.
	 */
	public boolean verifySignedDataWithContent(byte[] pSignedData, byte[] pContent) 
		throws Exception, NullPointerException {
		if(pSignedData == null) {
			throw new NullPointerException(strings[10]);
		}
		
		if(pContent == null) {
			throw new NullPointerException(strings[1]);
		}
		
		try{
			return justoolkit.engine.verifySignedDataWithContent(pSignedData, pContent);
		}
		catch(Exception exception)	{
			throw exception;
		}	
	}
}
