/*
 * Wraps building and opening of signed-and-enveloped messages around the static justoolkit.engine
 * object. Each method validates its arguments and then forwards them unchanged to the engine
 * method of the same name. Unsupported signature or encryption IDs raise NoSuchAlgorithmException
 * with the ID as text. Null arrays raise NullPointerException with a message from
 * signedAndEnvelopedStrings, which the static initializer fills at class load. Generation also
 * touches the static SignedData.enabled field when USToolkitException.debugFlag is set, so it
 * shares state with SignedData. The error getters query the same engine rather than this instance.
 */
package com.fendetra.ust.cms;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

/**
* Signed And Enveloped 관련 정보<BR>
* <BR>
*/

public class SignedAndEnvelopedData {

	/**
	 * The engine must already exist when the object is built; later calls read justoolkit.engine
	 * again each time.
	 */
	public SignedAndEnvelopedData() throws InitializeException {
		if (justoolkit.engine == null) throw new InitializeException();
	}
	
	/**
     * 암호문을 복호화한다.
     * @param cipherMSG 암호화 메시지
     * @param passwd 비밀번호
     * @param encryptKey 개인키
     * @param cert r-cert
     * @return 복호화된 메시지
     * @exception NullPointerException, Exception
     */
    public byte[] decSignedAndEnvelopedData(byte[] cipherMSG, byte[] passwd, byte[] encryptKey, byte[] cert)
    	throws Exception, NullPointerException {
		
		// The checks run in the order encryptKey, cert, passwd, cipherMSG rather than in parameter
		// order. When several arguments are null, the first one in that order decides which
		// message is reported.
		if ( encryptKey == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[2]);
		}
		if ( cert == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[6]);
		}
		if ( passwd == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[4]);
		}
		if ( cipherMSG == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[5]);
		}
      
		return justoolkit.engine.decSignedAndEnvelopedData(cipherMSG, passwd, encryptKey, cert);
    }

    /**
     * 암호문을 생성한다.
     * @param alg 서명ID
     * @param encryptAlg 암호화ID
     * @param msg 메시지
     * @param encryptKey 
     * @param cert 
     * @param pri 
     * @param certO 
     * @return 서명 및 암호화된 메시지
     * @exception NullPointerException, Exception
     */
    public byte[] genSignedAndEnvelopedData(int alg, int encryptAlg, byte[] msg, byte[] encryptKey, byte[] cert, byte[] pri, byte[] certO)
    	throws Exception, NullPointerException {
		
		// The flag is captured before any validation. If a check or the engine call throws, the
		// flag is never written.
		boolean bOri = SignedData.enabled;
		
		// 지원 서명 알고리즘 ID 확인
		if ( alg != 1100 && alg != 1111 && alg != 1112 && alg != 1113 && alg != 1114 && alg != 1115 && alg != 1121
				&& alg != 1122 && alg != 1123 && alg != 1124 && alg != 1125 && alg != 707 && alg != 702 && alg != 704
				&& alg != 732 && alg != 734 ) {
			// Sixteen signature IDs are accepted: 1100, 1111–1115, 1121–1125, 702, 704, 707, 732
			// and 734. For example, 1116 is rejected with the message "1116".
			throw new NoSuchAlgorithmException(String.valueOf(alg));
		}
		// 지원 암호화 알고리즘 ID 확인
		if ( encryptAlg != 1011 && encryptAlg != 1012 && encryptAlg != 1013 && encryptAlg != 1014 && encryptAlg != 1021
				&& encryptAlg != 1022 && encryptAlg != 1023 && encryptAlg != 1024 && encryptAlg != 1031
				&& encryptAlg != 1032 && encryptAlg != 1033 && encryptAlg != 1034 && encryptAlg != 1041
				&& encryptAlg != 1042 && encryptAlg != 1043 && encryptAlg != 1044 ) {
			// The same sixteen encryption IDs are accepted as for plain encrypted data: 1011–1014,
			// 1021–1024, 1031–1034 and 1041–1044.
			throw new NoSuchAlgorithmException(String.valueOf(encryptAlg));
		}
		// Both algorithm checks come first, so a bad ID together with a null msg reports the ID,
		// not the null.
		if ( msg == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[2]);
		}
		if ( encryptKey == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[4]);
		}
		if ( cert == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[3]);
		}
		if ( pri == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[0]);
		}
		if ( certO == null ) {
			throw new NullPointerException(signedAndEnvelopedStrings[1]);
		}
		
      byte[] result = justoolkit.engine.genSignedAndEnvelopedData(alg, encryptAlg, msg, encryptKey, cert, pri, certO);
      // 호출 성공 후 플래그가 설정되어 있으면 SignedData 상태를 반전한다.
      if ( USToolkitException.debugFlag ) {
          // The new value is the opposite of the value read at entry, not of the current one. A
          // change made to SignedData.enabled during the call is therefore overwritten.
          SignedData.enabled = !bOri;
      }
      return result;
    }

	/**
     * 수행 중 발생한 상세 오류 메시지를 확인한다.
     * @return 오류 메시지
     */
    public String getDebugErrorMSG()
    	throws Exception{
        return justoolkit.engine.getDebugErrorMSG();
    }

    /**
     * 수행 중 발생한 오류 코드를 확인한다.
     * @return 오류 코드
     */
	public int getErrorCode(){
		// This reads from the shared static engine, not from this instance.
		return justoolkit.engine.getErrorCode();
	}

    /**
     * 수행 중 발생한 오류 메시지를 확인한다.
     * @return 오류 메시지
     */
    public String getErrorMSG()
    	throws Exception{
        return justoolkit.engine.getErrorMSG();
    }

	/**
	 * Seven strings, used only as NullPointerException messages, are built once when the class
	 * loads.
	 */
	private final static String[] signedAndEnvelopedStrings;  
	static {
		String[] signedAndEnvelopedTempArray = new String[7];
		String signedAndEnvelopedTempString = "";
		char[] signedAndEnvelopedTempChar ;
		// enc_n starts at -1, so the default case fills slot 0. It then steps through 0 to 5,
		// giving seven passes that write indices 0 to 6 once each.
		int enc_n = -1;
		int signedAndEnvelopedTempIndex = 0;

		while (true) {
			// Decode Strings
			signedAndEnvelopedTempChar = signedAndEnvelopedTempString.toCharArray();		   
			// Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
			for (int i = 0, n1 = signedAndEnvelopedTempChar.length; i < n1; i++) {
				switch (i % 5) {
					case 0:
						signedAndEnvelopedTempChar[i] = (char) (signedAndEnvelopedTempChar[i] ^ 104);
						break;
					case 1:
						signedAndEnvelopedTempChar[i] = (char) (signedAndEnvelopedTempChar[i] ^ 17);
						break;
					case 2:
						signedAndEnvelopedTempChar[i] = (char) (signedAndEnvelopedTempChar[i] ^ 14);
						break;
					case 3:
						signedAndEnvelopedTempChar[i] = (char) (signedAndEnvelopedTempChar[i] ^ 92);
						break;
					default:
						signedAndEnvelopedTempChar[i] = (char) (signedAndEnvelopedTempChar[i] ^ 77);
						break;
				}
			}
			signedAndEnvelopedTempString = new String(signedAndEnvelopedTempChar).intern();
 
			// Each non-final case stores the string, advances the index, resets the string to ""
			// for the next pass and continues.
			switch(enc_n) {
				case 0: {
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					signedAndEnvelopedTempIndex = signedAndEnvelopedTempIndex + 1;
					signedAndEnvelopedTempString = "";
					enc_n = 1;
					continue;
				}
				case 1:{
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					signedAndEnvelopedTempIndex = signedAndEnvelopedTempIndex + 1;
					signedAndEnvelopedTempString = "";
					enc_n = 2;
					continue;
				}
				case 2: {
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					signedAndEnvelopedTempIndex = signedAndEnvelopedTempIndex + 1;   
					signedAndEnvelopedTempString = "";   
					enc_n = 3;
					continue;
				}
				case 3: {
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					signedAndEnvelopedTempIndex = signedAndEnvelopedTempIndex + 1;   
					signedAndEnvelopedTempString = "";   
					enc_n = 4;
					continue;   
				}
				case 4: {
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					signedAndEnvelopedTempIndex = signedAndEnvelopedTempIndex + 1;    
					signedAndEnvelopedTempString = "";    
					enc_n = 5;
					continue;   
				}
				// This is the final slot at index 6: nothing advances, and the break after the
				// switch ends the while loop.
				case 5: {
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					break;
				}
				default: {
					signedAndEnvelopedTempArray[signedAndEnvelopedTempIndex] = signedAndEnvelopedTempString;
					signedAndEnvelopedTempIndex = signedAndEnvelopedTempIndex + 1;
					signedAndEnvelopedTempString = "";
					enc_n = 0;   
					continue;   
				}
			}
			break;
		}
		
		// The array is published only after all seven slots are written.
		signedAndEnvelopedStrings = signedAndEnvelopedTempArray;
	}  
}
