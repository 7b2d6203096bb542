/*
 * Wraps the native toolkit held in justoolkit.nativeToolkit to make and check signatures, either
 * with a key loaded once or with an exponent and modulus passed on each call. setSignatureKey
 * stores the native key handle that sign and verifySign then use, and destroyKey releases it and
 * sets it back to zero. Every method checks its algorithm code against a fixed set and its
 * arguments for null before delegating, throwing NoSuchAlgorithmException or NullPointerException
 * with a message taken from the static strings table. The expected order is construct,
 * setSignatureKey, sign or verifySign, then destroyKey.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class Signature {

   /**
    * Zero means no key is loaded: sign and verifySign refuse to run on zero, and destroyKey does
    * nothing on zero, so calling it twice is harmless.
    */
   private long keyHandle = 0;

   /**
    * Failing here keeps every later method from dereferencing a null nativeToolkit.
    */
   public Signature() throws InitializeException{
	   if(justoolkit.nativeToolkit == null){
		   throw new InitializeException();
	   }
   }

   /**
    * The handle is cleared only after the native release returns, so if it throws the handle stays
    * set and the release can be retried.
    */
   public void destroyKey() throws Exception{
      if (keyHandle != 0) {
         try {
            justoolkit.nativeToolkit.destroyKey(keyHandle);
            keyHandle = 0;
         } catch (Exception e) {
            throw e;
         }       
      }
   }
   
   /**
    * Works without keyHandle, taking the public key as exponent and modulus, and accepts sixteen
    * type codes, including 0x044C (1100), which sign and verifySign reject. The type is checked
    * first, then exponent, modulus, message and macUserInfo, so the first failing check picks the
    * exception.
    */
   public byte[] genSignatureValue(int signType, byte[] exponent, byte[] modulus, byte[] message, byte[] macUserInfo) throws Exception, NullPointerException {
	   if (signType != 0x044C && signType != 0x0457 && signType != 0x0458 && signType != 0x0459 && signType != 0x045A && signType != 0x045B && signType != 0x0461
           && signType != 0x0462 && signType != 0x0463 && signType != 0x0464 && signType != 0x0465 && signType != 707 
           && signType != 702 && signType != 704 && signType != 732 && signType != 734) {
           throw new NoSuchAlgorithmException(String.valueOf(signType));   
       }

       if (exponent == null) {
           throw new NullPointerException(strings[4]);
       }

       if (modulus == null) {
           throw new NullPointerException(strings[2]);
       }

       if (message == null) {
           throw new NullPointerException(strings[6]);
       }

       if (macUserInfo == null) {
    	   throw new NullPointerException(strings[1]);
       }
       
	   return justoolkit.nativeToolkit.genSignatureValue(signType, exponent, modulus, message, macUserInfo);
   }

   /**
    * 메시지의 해쉬값으로 SignatureValue를 생성하여 반환한다.
    *
    * @param exponent : 공개키 Exponent
    * @param modulus : 공개키 Modulus
    * @param digestAlg : 해쉬알고리즘 정보 (210, 220, 221, 222, 223, 230)
    * @param digestUserInfo : message에 대한 해쉬값
    * @param macUserInfo : 사용자 정의 값
    *
    * @return 생성된 서명값
    * @throws Exception
    * @throws NullPointerException
    */
   public byte[] genSignatureValueWithDigest(byte[] exponent, byte[] modulus,
         byte[] digestUserInfo, int digestAlg, byte[] macUserInfo)
         throws Exception, NullPointerException {
	   // Six digest codes are accepted. With 224, for example, no branch matches, so
	   // NoSuchAlgorithmException("224") is thrown before any argument is checked for null.
	   if (digestAlg != 220 && digestAlg != 221 && digestAlg != 222 && digestAlg != 223 && digestAlg != 210 
	    		 && digestAlg != 230) { // digestalg가 알고리즘 범위내에 포함되지 않은 값일때 
	       throw new NoSuchAlgorithmException(String.valueOf(digestAlg));   
	    }
	   
	    if (exponent == null) {
	    	throw new NullPointerException(strings[4]);  	
	    }
	    if (modulus == null) {
	    	throw new NullPointerException(strings[2]);  	
	    }
	    if (digestUserInfo == null) {
	    	throw new NullPointerException(strings[6]);  	
	    }
	    if (macUserInfo == null) {
	    	throw new NullPointerException(strings[5]);  	
	    }
	    
	   return justoolkit.nativeToolkit.genSignatureValueWithDigest(exponent, modulus, digestUserInfo, digestAlg, macUserInfo);
   }
   
   /**
    * These three accessors delegate straight to the native toolkit and do not need a loaded key.
    */
   public String getDebugErrorMSG() throws Exception {
      return justoolkit.nativeToolkit.getDebugErrorMSG();
   }
   
   public int getErrorCode() {
      return justoolkit.nativeToolkit.getErrorCode();
   }
   
   public String getErrorMSG() throws Exception {
      return justoolkit.nativeToolkit.getErrorMSG();
   }
   /**
    * 서명용 키를 초기화한다.
    * 
    * @param keyType		: 키타입 
    * @param keyValue		: 키값
    * @param macUserInfo	: 사용자 정보
    * @throws Exception
    * @throws NullPointerException
    */
   public void setSignatureKey(int keyType, byte[] keyValue, byte[] macUserInfo)
         throws Exception, NullPointerException {
	   
	   // Eleven key type codes are accepted. keyValue and macUserInfo go to the native call
	   // without a null check here.
	   if (keyType != 511 && keyType != 512 && keyType != 513 && keyType != 514 && keyType != 531 &&
               keyType != 532 && keyType != 533 && keyType != 543 
                   && keyType != 544 && keyType != 562 && keyType != 552) { // keyType이 알고리즘 범위내에 포함되지 않은 값일때   
           throw new NoSuchAlgorithmException(String.valueOf(keyType));   
       }
	   
       // The handle returned here is the key that later sign and verifySign calls pass to the
       // native side.
       keyHandle = justoolkit.nativeToolkit.setSignatureKey(keyType, keyValue, macUserInfo);     
   }
   
   /**
    * <pre>
    * Signature value를 생성하여 반환한다.
    * 
    * 인자로 들어온 salgNID값은 다음값중 하나여야하며
    * 다른값으로 설정시 exception NoSuchAlgorithmException 발생.
    *    1111 ~ 1115, 1121 ~ 1125, 702, 704, 707, 732, 734
    * </pre>
    * 
    * @param salgNID
    * @param message
    */
   public byte[] sign (int salgNID, byte[] message) throws Exception, NullPointerException { 
    	try {
    	    // The key check runs before the algorithm check, so an object with no key throws
    	    // USToolkitException even when salgNID is also invalid.
    	    if (keyHandle == 0) { //초기화 되어 있지 않은 경우
    	 	   throw new USToolkitException(strings[0]);   
    	    }
       } catch (Exception e) {
          throw e;
       } 
    	
    	 // Fifteen codes pass: 0x0457 to 0x045B are 1111 to 1115 and 0x0461 to 0x0465 are 1121 to
    	 // 1125 in decimal, matching the list above, plus 702, 704, 707, 732 and 734.
    	 if (salgNID != 0x0457 && salgNID != 0x0458 && salgNID != 0x0459 && salgNID != 0x045A && salgNID != 0x045B && salgNID != 0x0461
                 && salgNID != 0x0462 && salgNID != 0x0463 && salgNID != 0x0464 && salgNID != 0x0465
                 && salgNID != 707 && salgNID != 702 && salgNID != 704 && salgNID != 732 && salgNID != 734) { // salgNID가 알고리즘 범위내에 포함되지 않은 값일때 
             throw new NoSuchAlgorithmException(String.valueOf(salgNID));   
         }
    	    
    	 if (message == null) {
    	    throw new NullPointerException(strings[1]);   
    	 }
         
    			 
         return justoolkit.nativeToolkit.sign(keyHandle, salgNID, message);
      }
   
   /**
    * <pre>
    * 메시지에 대한 서명값을 검증한다.
    * 
    * 인자로 들어온 salgNID값은 다음값중 하나여야하며
    * 다른값으로 설정시 exception NoSuchAlgorithmException 발생.
    *    1111 ~ 1115, 1121 ~ 1125, 702, 704, 707, 732, 734
    * </pre>
    * 
    * @param salgNID
    * @param message
    * @param sigValue
    */
   public boolean verifySign (int salgNID, byte[] message, byte[] sigValue) throws USToolkitException, NullPointerException { 
// Same order as in sign: key first, then algorithm, then message and sigValue.
try {
	    if (keyHandle == 0) { //초기화 되어 있지 않은 경우
	 	   throw new USToolkitException(strings[7]);   
	    }
		} catch (USToolkitException e) {
			throw e;
		} 
	    	
	    if (salgNID != 0x0457 && salgNID != 0x0458 && salgNID != 0x0459 && salgNID != 0x045A && salgNID != 0x045B && salgNID != 0x0461
	            && salgNID != 0x0462 && salgNID != 0x0463 && salgNID != 0x0464 && salgNID != 0x0465
	            && salgNID != 707 && salgNID != 702 && salgNID != 704 && salgNID != 732 && salgNID != 734) { // salgNID가 알고리즘 범위내에 포함되지 않은 값일때 
	        throw new NoSuchAlgorithmException(String.valueOf(salgNID));   
	    }
    	    
        if (message == null) {
    	    throw new NullPointerException(strings[1]);   
        }
     
        if (sigValue == null) {
   		   throw new NullPointerException(strings[3]);   
   		}
        
        return justoolkit.nativeToolkit.verifySign(keyHandle, salgNID, message, sigValue);
   }
   /**
    * Like genSignatureValue, this uses no stored key and accepts the same sixteen codes, including
    * 0x044C. The native call gets only the public key and the signature value.
    */
   public boolean verifySignatureValue(int signType, byte[] exponent, byte[] modulus, byte[] signatureValue) throws USToolkitException, NullPointerException {
	   if (signType != 0x044C && signType != 0x0457 && signType != 0x0458 && signType != 0x0459 && signType != 0x045A && signType != 0x045B && signType != 0x0461
	           && signType != 0x0462 && signType != 0x0463 && signType != 0x0464 && signType != 0x0465
	           && signType != 707 && signType != 702 && signType != 704 && signType != 732 && signType != 734) { // signType이 알고리즘 범위내에 포함되지 않은 값일때 
	        throw new NoSuchAlgorithmException(String.valueOf(signType));   
	    }
	   	   
	    if (exponent == null) {
	   		   throw new NullPointerException(strings[2]);   
	   	}

	    if (modulus == null) {
	   		   throw new NullPointerException(strings[1]);   
	   	}
	    
	    if (signatureValue == null) {
	   		   throw new NullPointerException(strings[3]);   
	   	}
	    
	   return justoolkit.nativeToolkit.verifySignatureValue(signType, exponent, modulus, signatureValue);
   }
   
   /**
    * <pre>
    * 알고리즘 정보 없이 서명값을 검증한다.
    * </pre>
    * 
    * @param exponent
    * @param modulus
    * @param signatureValue
    * @return 검증 결과
    * @throws USToolkitException
    * @throws NullPointerException
    */
   public boolean verifySignatureValue_NoAlgorithmInfo(byte[] exponent, byte[] modulus, byte[] signatureValue) throws USToolkitException, NullPointerException {
	   // Only the arguments are checked for null. No algorithm code is passed, so the native side
	   // gets nothing but exponent, modulus and signatureValue.
	   if (exponent == null) {
	   		   throw new NullPointerException(strings[2]);   
	   }

	   if (modulus == null) {
		   throw new NullPointerException(strings[1]);   
	   }

	   if (signatureValue == null) {
		   throw new NullPointerException(strings[3]);   
	   }
	    
       return justoolkit.nativeToolkit.verifySignatureValueNoAlgorithmInfo(exponent, modulus, signatureValue);
   }
   
   /*********************** strings information ***************************/
	private static final String[] strings;
	
	// 암호화된 메시지 문자열을 복호화한다.
	static {
		// Each entry is XORed one character at a time with a key chosen by the character's
		// position modulo 5. Because XOR undoes itself, the same cycle both encodes and decodes;
		// the results fill strings, which the methods above index from 0 to 7 for exception
		// messages.
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		int key;
		
		for (int num = 0; num < encoded.length; num++) {
	    	char[] buf = encoded[num].toCharArray();
	    	int cnt = 0;
	    	
	    	do {
	    		// For example, position 7 gives 7 % 5 = 2 and so key 69, and position 10 wraps to
	    		// case 0 and key 124.
	    		switch((cnt) % 0x0005) {
	    			case 0 : key = 124; break;
	    			case 1 : key = 66; break;
	    			case 2 : key = 69; break;
	    			case 3 : key = 71; break;
	       
	    			default : key = 79;
	    		} // switch 
	    		buf[cnt] = (char)(buf[cnt] ^ key);    			  
	    		cnt = cnt + 0x0001;
	    	} while (cnt < buf.length);
	    	
	    	// intern makes equal decoded messages share one String instance.
	    	decoded[num] = new String(buf).intern();
		}
		
		strings = decoded;
	}

}
