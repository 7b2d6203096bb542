package com.fendetra.ust.tsa;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

/**
 * <p>
 * TimeStamp 클래스는 TSA 서버를 통하여 <br>
 * 시점확인 토큰(TimeStamp Token)을 요청하기 위한 클래스 입니다.
 * </p>
 * 
 * <pre>
 ******************************************************************************
 * TSA_RequestTimeStamp_Sign 								  	   <br>
 ******************************************************************************
 * @param hashAlgOID -	[in] 시점확인 대상 데이터의 해쉬 알고리즘 OID
 * @param tsaURL -	[in] TSA 서버의 접속 주소<br>
 *  TSA 서버의 접속 주소를 기술합니다.
 * @param pointerToHashData - [in] 시점확인 대상 해쉬 데이터. 원본 데이터가 아닌 해쉬 데이터임에 주의
 * @param signCert - [in] 서명값을 생성하기 위한 인증서 데이터
 * @param signPri - [in] 서명값을 생성하기 위한 키 데이터.
 * @exception USToolkitException
 *  항상 발생합니다.
 *               
 * &#064;remark <br>
 * <p>
 *   이 메소드는 TSA 서버에 보내지는 요청 데이터를 전자서명하기 위한 용도입니다.<br>
 *   <br><font color="orange">
 *  아직 지원하지 않습니다.
 * 
 ********************************************************************************************************************
 * </pre>
 */
public class TimeStamp {



	/**
	 * <b>생성자</b>
	 * 
	 * <pre>
	 * Just툴킷 사용을 위하여, 사용자는  justoolkit 객체  TimeStamp 객체를  생성하여야 합니다.
	 * justoolkit 클래스를 생성하지 않고 TimeStamp 객체를 생성할 경우 아래의 항목의 Exception이 발생됩니다.
	 * 
	 * &#064;exception InitializeException
	 * justoolkit 객체가 생성되지 않았을 때 발생
	 * </pre>
	 */
	public TimeStamp() throws InitializeException{
		
		if(justoolkit.core == null)
			throw new InitializeException();

	}




	/**
	 * <b>TSA 서버로 서명된 시점확인 토큰 요청</b>
	 * 
	 * <pre>
	 * 아직 지원하지 않습니다. 호출하면 항상 USToolkitException 예외가 발생합니다.
	 * 
	 * &#064;exception USToolkitException
	 * 항상 발생합니다.
	 * </pre>
	 */
	
	public byte[] TSA_RequestTimeStamp_Sign (  int hashAlgOID,
												String tsaURL,
												int pointerToHashData,
												byte[] signCert,
												byte[] signPri,
												byte[] signAlg,
												byte[] null_data)
	throws USToolkitException {
			
		throw new USToolkitException(timeStampStrings[4]);
	
	}

	/**
	 * <b>TSA 서버로 시점확인 토큰 요청 </b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 요청합니다. 입력받은 타임스탬프서버 실행성공시 정상적인 응답데이터를 리턴합니다.
	 * 
	 * 
	 * &#064;param hashAlgOID 시점확인 요청 대상 데이터의 해시 알고리즘 OID<br>
	 * 	SHA1(default) [220]<br>
	 * 	MD5		[221]<br>
	 * 	SHA224	[222]<br>
	 * 	SHA256	[223]<br>
	 * 	SHA512   [210]</br>
	 *	MD2		[230]</br>
	 * 
	 * &#064;param tsaURL TSA 서버의 접속 주소<br>
	 * TSA 서버의 접속 주소를 기술합니다. 			
	 *
	 * 
	 * &#064;param pointerToHashData  시점확인 요청 대상 해시 데이터<br><br>
	 * 
	 * &#064;param nonceVal Nonce 값. 
	 *
	 * &#064;param policyOID 정책 OID
	 * 
	 * &#064;return 시점확인토큰 데이터(TSA 응답 데이터)
	 * 
	 * 
	 * &#064;exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * <br>
	 * &#064;exception USToolkitException
	 * TSA 서버 요청이 실패한 경우 발생합니다.
	 * <br>
	 * &#064;exception NoSuchAlgorithmException
	 * 유효하지 않은 해시 알고리즘이 전달된 경우 발생합니다.
	 * </pre>
	 */
	
	public byte[] requestTimeStamp( int hashAlgOID,
									String tsaURL,
									int pointerToHashData,
									byte[] nonceVal,
									byte[] policyOID)
	throws USToolkitException {

		int tokenCount = TimeStampToken.verifyCount;
		 
		if ( tsaURL == null )
		{
			throw new NullPointerException(timeStampStrings[0]);
		}
	
		if ( pointerToHashData == 0  )
		{
			throw new NullPointerException(timeStampStrings[2]);
		}

		
		
		
		if ( nonceVal == null )
		{
			throw new NullPointerException(timeStampStrings[1]);
		}
		
		if ( policyOID== null )
		{
			throw new NullPointerException(timeStampStrings[3]);
		}
		
		
		if( hashAlgOID !=  220 	&& 
			hashAlgOID !=  221	&& 
	 		hashAlgOID !=  222 	&&
	 		hashAlgOID !=  223   	&&
	 		hashAlgOID !=  210  	&&
	 		hashAlgOID !=  230)
	 		throw new NoSuchAlgorithmException(String.valueOf(hashAlgOID));

		
		byte[] ret = null;

		ret = justoolkit.core.requestTimeStamp(hashAlgOID,
											    tsaURL,
											    pointerToHashData,
											    nonceVal,
											    policyOID);
		
		if (tokenCount != 0) {
			USToolkitException.debugFlag = !USToolkitException.debugFlag;
		}
		
		return ret;
	}

	/**
	 * <b>ToolkitException에 대한 디버그 메시지</b>
	 * 
	 * <pre>
	 *  
	 * 디버그 에러메시지를 리턴합니다. 
	 * </pre>
	 */
	public String getDebugErrorMSG() throws Exception{

		return justoolkit.core.getDebugErrorMSG();

	}

	/**
	 * <b>Java 실행 후 get errorcode</b>
	 * 
	 * <pre>
	 * 자바 실행 후 에러코드를 리턴합니다. 
	 * <strong>두 개 이상의 객체가 동시에 구동될때 에러코드가 겹쳐보일 가능성이 있습니다.</strong>
	 * </pre>
	 */
	public int getErrorCode() {

		return justoolkit.core.getErrorCode();

	}

	/**
	 * <b>ToolkitException에 대한 에러메시지</b>
	 * 
	 * <pre>
	 * 에러메시지를 리턴합니다. 
	 * </pre>
	 */
	public String getErrorMSG() throws Exception{

		return justoolkit.core.getErrorMSG();

	}
	

	/********************************
	 * 
	 * 
	 * 
	 * Encoded Strings								*
	 * 
	 * 
	 * 
	 * 
	 **********************************/

	/**
	 * 저장된 문자열을 이 클래스의 XOR 키로 복원합니다.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 108;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 60;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	private static final String[] timeStampStrings = new String[]{
		decode(",d{bH'pHWs"),
		decode(",d{bH\"rLOq"),
		decode("omNfRG6,k"),
		decode(",Vv~V5:|"),
		decode("q`T`7")
	};


}
