package com.fendetra.ust.cms;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.justoolkit;

/**
 * Envelop-Data 관련 정보<BR>
 * <BR>
 */
public class EnvelopedData {

	public EnvelopedData() throws InitializeException {
      if (justoolkit.engine == null) throw new InitializeException();
	}
	
	/**
	 * 암호문을 복호화한다.
	 * @param data 암호화된 메세지
	 * @param encryptKey 개인키
	 * @param passwd 개인키 비밀번호
	 * @param cert 인증서
	 * @return 복호화된 메세지
	 * @throws NullPointerException
	 */
	public byte[] decEnvelopedData(byte[] data, byte[] encryptKey, byte[] passwd, byte[] cert) 
			throws Exception, NullPointerException {
		if (data == null) {
			throw new NullPointerException(envelopedStrings[5]);
		}
		if (encryptKey == null) {
			throw new NullPointerException(envelopedStrings[2]);
		}
		if (passwd == null) {
			throw new NullPointerException(envelopedStrings[6]);
		}
		if (cert == null) {
			throw new NullPointerException(envelopedStrings[4]);
		}
		return justoolkit.engine.decEnvelopedData(data, encryptKey, passwd, cert);
	}

	
	/**
	 * 암호화된 키값을 복호화한다.
	 * @param data 암호화된 세션키
	 * @param passwd 비밀번호값
	 * @return 복호화된 세션키
	 * @throws NullPointerException
	 */
	public byte[] decEnvelopedDataWithEncryptKey(byte[] data, byte[] passwd) 
			throws Exception, NullPointerException {
		
		if (data == null) {
			throw new NullPointerException(envelopedStrings[4]);
		}
		if (passwd == null) {
			throw new NullPointerException(envelopedStrings[3]);
		}
		return justoolkit.engine.decEnvelopedDataWithEncryptKey(data, passwd);
	}

	
	/**
	 * 암호문을 생성한다. 
	 * @param alg 암호화ID
	 * @param encryptKey 키 알고리즘 ID
	 * @param keyValue key값
	 * @param cert 인증서
	 * @return 암호문
	 * @throws NullPointerException
	 */
	public byte[] genEnvelopedData(int alg, int encryptKey, byte[] keyValue, byte[] cert) 
			throws Exception, NullPointerException {
		
		// 지원 알고리즘 ID 확인
		if (alg != 1011 && alg != 1012 && alg != 1013 && alg != 1014 && alg != 1021 && alg != 1022 && alg != 1023
				&& alg != 1024 && alg != 1031 && alg != 1032 && alg != 1033 && alg != 1034 && alg != 1041
				&& alg != 1042 && alg != 1043 && alg != 1044) {
			throw new NoSuchAlgorithmException(String.valueOf(alg));
		}
		if (encryptKey != 0 && encryptKey != 2 && encryptKey != 3) {
			throw new NoSuchAlgorithmException(String.valueOf(encryptKey));
		}
		if (keyValue == null) {
			throw new NullPointerException(envelopedStrings[2]);
		}
		if (cert == null) {
			throw new NullPointerException(envelopedStrings[0]);
		}
		return justoolkit.engine.genEnvelopedData(alg, encryptKey, keyValue, cert);
	}

	/**
	 * 암호문을 생성한다.
	 * @param alg 암호화ID
	 * @param encryptKey 키 알고리즘 ID
	 * @param keyValue 키값
	 * @param cert 
	 * @param cert2 
	 * @param cert3 
	 * @return 암호문
	 * @throws NullPointerException
	 */
	public byte[] genEnvelopedDataWithEncryptKey(int alg,  int encryptKey, byte[] keyValue, byte[] cert, byte[] cert2, byte[] cert3)
			throws Exception, NullPointerException {
		
		// 지원 알고리즘 ID 확인
		if (alg != 1011 && alg != 1012 && alg != 1013 && alg != 1014 && alg != 1021 && alg != 1022 && alg != 1023
				&& alg != 1024 && alg != 1031 && alg != 1032 && alg != 1033 && alg != 1034 && alg != 1041
				&& alg != 1042 && alg != 1043 && alg != 1044) {
			throw new NoSuchAlgorithmException(String.valueOf(alg));
		}
		if (encryptKey != 0 && encryptKey != 2 && encryptKey != 3) {
			throw new NoSuchAlgorithmException(String.valueOf(encryptKey));
		}
		if (keyValue == null) {
			throw new NullPointerException(envelopedStrings[2]);
		}
		if (cert == null) {
			throw new NullPointerException(envelopedStrings[0]);
		}
		if (cert2 == null) {
			throw new NullPointerException(envelopedStrings[3]);
		}
		if (cert3 == null) {
			throw new NullPointerException(envelopedStrings[1]);
		}
		return justoolkit.engine.genEnvelopedDataWithEncryptKey(alg, encryptKey, keyValue, cert, cert2, cert3);
	}	
	
    /**
     * 수행 중 발생한 상세 오류 메시지를  확인한다.
     * @return 오류 메시지
     */
    public String getDebugErrorMSG() 
        throws Exception{
        return justoolkit.engine.getDebugErrorMSG();
    }

    /**
     * 메시지 구성 시 사용된 대칭키에 대한 IV 값을 확인한다.
     * @return IV 값
     */
    public byte[] getSymmIV(){
    	return justoolkit.engine.getSymmIV();
    }

    /**
     * 메시지 구성 시 사용된 대칭키에 대한 알고리즘을 확인한다.
     * @return 알고리즘
     */
    public int getSymmAlgorithm(){
    	return justoolkit.engine.getSymmAlgorithm();
    }
	
	/**
     * 수행중 발생한 오류 코드를 확인한다.
     * @return 오류 코드
     */
    public int getErrorCode(){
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
     * 메시지 구성 시 사용된 공개키 암호문(DER)을 확인한다.
     * @param data 메시지
     * @return 공개키 암호문(DER)
     * @exception NullPointerException, Exception
     */
    public byte[] getPubEncryptKeyWithEnvelopedData(byte[] data)
    	throws Exception, NullPointerException{
		
		if ( data == null ) {
			throw new NullPointerException(envelopedStrings[4]);
		}

		return justoolkit.engine.getPubEncryptKeyWithEnvelopedData(data);
	}

	private final static String[] envelopedStrings;
	static {
		String[] envelopedTempArray = new String[7];
		String envelopedTempString = "";
		char[] envelopedTempChar ;
		int enc_n = -1;
		int encryptedTempIndex = 0;
		
		while (true) {
			// Decode Strings
			envelopedTempChar = envelopedTempString.toCharArray();     
			for (int i = 0, n1 = envelopedTempChar.length; i < n1; i++) {
				switch (i % 5) {
					case 0:
						envelopedTempChar[i] = (char) (envelopedTempChar[i] ^ 11);
						break;
					case 1:
						envelopedTempChar[i] = (char) (envelopedTempChar[i] ^ 123);
						break;
					case 2:
						envelopedTempChar[i] = (char) (envelopedTempChar[i] ^ 111);
						break;
					case 3:
						envelopedTempChar[i] = (char) (envelopedTempChar[i] ^ 25);
						break;
					default:
						envelopedTempChar[i] = (char) (envelopedTempChar[i] ^ 22);
						break;
				}
			}
			envelopedTempString = new String(envelopedTempChar).intern();
 
			switch(enc_n) {
				case 0: {
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					envelopedTempString = "";
					enc_n = 1;
					continue;
				}
				case 1:{
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					envelopedTempString = "";
					enc_n = 2;
					continue;
				}
				case 2: {
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;   
					envelopedTempString = "";   
					enc_n = 3;
					continue;
				}
				case 3: {
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;   
					envelopedTempString = "";   
					enc_n = 4;
					continue;   
				}
				case 4: {
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;    
					envelopedTempString = "";    
					enc_n = 5;
					continue;   
				}
				case 5: {
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					break;
				}
				default: {
					envelopedTempArray[encryptedTempIndex] = envelopedTempString;
					encryptedTempIndex = encryptedTempIndex + 1;
					envelopedTempString = "";
					enc_n = 0;   
					continue;   
				}
			}
			break;
		}
		
		envelopedStrings = envelopedTempArray;
	}
}
