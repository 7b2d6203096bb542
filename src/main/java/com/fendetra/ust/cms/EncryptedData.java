/*
 * Wraps password-based encryption and decryption of a key value around the static
 * justoolkit.engine object. Each method checks its arguments, then passes them unchanged to the
 * engine method of the same name and returns that result. Bad arguments are rejected here before
 * the engine is reached: an unsupported algorithm ID raises NoSuchAlgorithmException carrying the
 * ID as text, and a null array raises NullPointerException with a message taken from the
 * encryptedStrings table built in the static initializer. The error getters query the same static
 * engine, so they report engine state rather than anything held by this instance.
 */
package com.fendetra.ust.cms;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.justoolkit;

/**
 * Encrypted-Data 관련 정보<BR>
 * <BR>
 */

public class EncryptedData {
	
    /**
     * The engine is checked only at construction; every method reads the static field again on
     * each call, and the instance keeps no state of its own.
     */
    public EncryptedData() throws InitializeException {
        if (justoolkit.engine == null) throw new InitializeException();
    }
    
    /**
     * 암호문을 복호화한다.
     * @param keyValue 암호문
     * @param password 패스워드 값
     * @return 복호화된 값
     * @exception NullPointerException
     * @throws Exception
     */
    public byte[] decEncryptedData(byte[] keyValue, byte[] password)
    	throws Exception, NullPointerException {

		// keyValue is tested before password, so when both are null the message from slot 1 is the
		// one reported.
		if (keyValue == null) {
			throw new NullPointerException(encryptedStrings[1]);
		}
		else if ( password == null ) {
			throw new NullPointerException(encryptedStrings[4]);
		}

	    return justoolkit.engine.decEncryptedData(keyValue, password);
    }
    
    /**
     * 암호문을 생성한다.
     * @param alg 알고리즘 
     * @param keyValue 대칭키 값
     * @param password 패스워드 값
     * @return 암호문
     * @throws NullPointerException
     */
    public byte[] genEncryptedData(int alg, byte[] keyValue, byte[] password)
    	throws Exception, NullPointerException {

		// 지원 알고리즘 ID 확인
		if (alg != 1011 && alg != 1012 && alg != 1013 && alg != 1014 && alg != 1021 && alg != 1022 && alg != 1023
				&& alg != 1024 && alg != 1031 && alg != 1032 && alg != 1033 && alg != 1034 && alg != 1041
				&& alg != 1042 && alg != 1043 && alg != 1044) {
			// Sixteen IDs pass, in four runs: 1011–1014, 1021–1024, 1031–1034 and 1041–1044. For
			// example, 1015 fails, and the exception message is "1015".
			throw new NoSuchAlgorithmException(String.valueOf(alg));
		}
		// The null checks run only after the algorithm check, so a bad ID combined with a null key
		// reports the ID.
		if (keyValue == null) {
			throw new NullPointerException(encryptedStrings[1]);
		}
		else if ( password == null ) {
			throw new NullPointerException(encryptedStrings[0]);
		}

	    return justoolkit.engine.genEncryptedData(alg, keyValue, password);
    }
    
    /**
     * 암호문을 생성한다.
     * @param alg 알고리즘 
     * @param keyPrivacyAlg 키유도함수 알고리즘
     * @param saltKey 사용되는 saltKey
     * @param keyValue 대칭키 값
     * @param password 패스워드 값
     * @return 암호문
     * @throws NullPointerException
     */
    public byte[] genEncryptedDataWithEncryptKey(int alg, int keyPrivacyAlg, byte[] saltKey, byte[] keyValue, byte[] password)
    	throws Exception, NullPointerException {

		// 지원 알고리즘 ID 확인
		if (alg != 1011 && alg != 1012 && alg != 1013 && alg != 1014 && alg != 1021 && alg != 1022 && alg != 1023
				&& alg != 1024 && alg != 1031 && alg != 1032 && alg != 1033 && alg != 1034 && alg != 1041
				&& alg != 1042 && alg != 1043 && alg != 1044) {
			throw new NoSuchAlgorithmException(String.valueOf(alg));
		}
		// Only key-derivation IDs 0, 2 and 3 are accepted; for example, 1 throws with the message
		// "1".
		if (keyPrivacyAlg != 0 && keyPrivacyAlg != 2 && keyPrivacyAlg != 3) {
			throw new NoSuchAlgorithmException(String.valueOf(keyPrivacyAlg));
		}
		// saltKey, keyValue and password are tested in that order, and only the first null one is
		// reported.
		if (saltKey == null) {
			throw new NullPointerException(encryptedStrings[3]);
		}
		else if ( keyValue == null ) {
			throw new NullPointerException(encryptedStrings[2]);
		}
		else if ( password == null ) {
			throw new NullPointerException(encryptedStrings[0]);
		}

	    return justoolkit.engine.genEncryptedDataWithEncryptKey(alg, keyPrivacyAlg, saltKey, keyValue, password);
    }
  
    /**
     * 수행중 발생된 상세 오류 메시지를 확인한다. <BR>
     * 
     * @return 오류 메시지
     */
    public String getDebugErrorMSG()
    	throws Exception{
        // This reads from the shared static engine, not from this instance.
        return justoolkit.engine.getDebugErrorMSG();
    }
    
    /**
     * 수행중 발생된 오류 코드를 확인한다.
     * @return 오류 코드
     */
	public int getErrorCode(){
		return justoolkit.engine.getErrorCode();
	}
  
    /**
     * 수행중 발생된 오류 메시지를 확인한다.
     * @return 오류 메시지
     */
    public String getErrorMSG()
    	throws Exception{
        return justoolkit.engine.getErrorMSG();
    }

	/**
	 * Five strings, used only as NullPointerException messages, are built once when the class
	 * loads.
	 */
	private final static String[] encryptedStrings;
	static {
		String[] encryptedTempArray = new String[5];
		String encryptedTempString = "";
		char[] encryptedTempChar;
		int enc_n = -1;
		int encryptedTempIndex = 0;

		// Each pass transforms the current string, stores it at the current index and resets it.
		// enc_n steps through -1, 0, 1, 2, 3, so indices 0 to 4 are each written once.
		while (true) {
		    // Decode Strings
			encryptedTempChar = encryptedTempString.toCharArray();     
			// Each char is XORed with one of five fixed keys, chosen by its position modulo 5;
			// position 7, for example, uses the key for remainder 2.
			for (int i = 0, n1 = encryptedTempChar.length; i < n1; i++) {
			    switch (i % 5) {
				    case 0:
						encryptedTempChar[i] = (char) (encryptedTempChar[i] ^ 14);
						break;
				    case 1:
						encryptedTempChar[i] = (char) (encryptedTempChar[i] ^ 88);
						break;
				    case 2:
						encryptedTempChar[i] = (char) (encryptedTempChar[i] ^ 38);
						break;
				    case 3:
						encryptedTempChar[i] = (char) (encryptedTempChar[i] ^ 120);
						break;
				    default:
						encryptedTempChar[i] = (char) (encryptedTempChar[i] ^ 8);
						break;
			    }
			}
			encryptedTempString = new String(encryptedTempChar).intern();
	
			switch(enc_n) {
			    case 0: {
					encryptedTempArray[encryptedTempIndex] = encryptedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					encryptedTempString = "";
					enc_n = 1;
					continue;
				}
			    case 1:{
					encryptedTempArray[encryptedTempIndex] = encryptedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					encryptedTempString = "";
					enc_n = 2;
					continue;
				}
			    case 2: {
					encryptedTempArray[encryptedTempIndex] = encryptedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					encryptedTempString = "";   
					enc_n = 3;
					continue;
				}
			    // This is the last slot: there is no increment and no reset, and the break after
			    // the switch leaves the while loop.
			    case 3: {
					encryptedTempArray[encryptedTempIndex] = encryptedTempString; 
					break;
				}
			    default: {
					encryptedTempArray[encryptedTempIndex] = encryptedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					encryptedTempString = "";
					enc_n = 0;		
					continue;   
				}
			}
			// Only case 3 reaches this point; every other case continues the loop.
			break;
		}
		
		encryptedStrings = encryptedTempArray;
    }
}
