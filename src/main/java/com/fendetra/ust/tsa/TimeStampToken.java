package com.fendetra.ust.tsa;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

/**
 * <p>
 * TimeStampToken 클래스는 TSA 서버에서 반환된 시점확인 토큰(TimeStamp Token)을 <br>
 * 검증하기 위한 클래스 입니다.
 * </p>
 * 
 * <pre>
 ******************************************************************************
 * verifyTimeStampToken 								  	   <br>
 ******************************************************************************
 * @param tsaToken - [in] TSA 응답 데이터(시점확인토큰 데이터)
 * @param oriData - [in] 시점확인 대상 데이터. 이 함수에서는 해쉬 데이터가 들어와야 한다. 
 * @return 응답데이터에 대한 유효성 검증 결과 리턴<br>
 * 		 true 이면 검증 성공<br>
 * 		 false 이면 검증 실패
 *               
 * &#064;remark <br>
 * <p>
 *   TSA 응답 데이터의 유효성을 검증합니다.<br>
 * 
 ********************************************************************************************************************
 * </pre>
 */
public class TimeStampToken {
	public static int verifyCount = 0;
	
	/**
	 * <b>생성자</b>
	 * 
	 * <pre>
	 * Just툴킷 사용을 위하여, 사용자는  Toolkit 객체  TimeStampToken 객체를  생성하여야 합니다.
	 * Toolkit 클래스를 생성하지 않고 TimeStampToken 객체를 생성할 경우 아래의 항목의 Exception이 발생됩니다.
	 * 
	 * &#064;exception InitializeException
	 * Toolkit 객체가 생성되지 않았을 때 발생
	 * </pre>
	 */
	public TimeStampToken() throws InitializeException{
		
		if(justoolkit.core == null)
			throw new InitializeException();

	}




	/**
	 * 
	 * 
	 * <b> TSA의 시점확인토큰(TimeStampToken)의 서명값과 인증서를 통한 서명 검증</b>
	 * 
	 * 
	 * <pre>
	 * TSA의 시점확인토큰(TimeStampToken)의 서명값과 인증서를 통한 서명 검증이 가능합니다. 
	 * TSA서버로 부터 시점확인토큰을 받아서 TST의 서명값 검증을 목적으로 이용합니다.
	 * 
	 * &#064; param tsaToken TSA로부터 받은 응답데이터
	 * 
	 * @param oriData 시점확인 요청 대상 데이터(원본 데이터가 아닌 해시 데이터임에 주의)
	 * &#064; return TST의 검증 결과를 리턴합니다. 성공시 true, 실패시 false 입니다.
	 * 
	 * &#064; exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * </pre>
	 */

	public boolean verifyTimeStampToken( byte[] tsaToken, byte[] oriData  )
			throws USToolkitException {

		
		if ( tsaToken == null )
		{
			throw new NullPointerException(tokenStrings[1]);
		}
		
		if ( oriData == null )
		{
			throw new NullPointerException(tokenStrings[0]);
		}
		
		boolean ret = false;
		 
		ret = justoolkit.core.verifyTimeStampToken( tsaToken, oriData);
		
		if(USToolkitException.debugFlag) {
			verifyCount++;
		}
		
		return ret;

	}

	
	//시점확인토큰(TimeStampToken) 정보 얻기

	/**
	 * 
	 * 
	 * <b>TSA의 시점확인토큰에 대한 정보 얻기</b>
	 * 
	 * 
	 * <pre>
	 * TSA서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다.
	 * 
	 * &#064; param tsaToken TSA로부터 받은 응답데이터
	 *  
	 * &#064; return 시점확인토큰 정보에 대하여, 성공 시 true, 실패 시 false 리턴합니다.
	 * 
	 * &#064; exception NullPointerException
	 * 입력 데이터가 NULL 값 일 경우 발생합니다.
	 * 
	 * 
	 * </pre>
	 */

	public boolean getTimeStampTokenInfo(byte[] tsaToken) throws USToolkitException {
		
		if ( tsaToken == null )
		{
			throw new NullPointerException(tokenStrings[0]);
		}
		
		boolean ret = false;
		ret = justoolkit.core.getTimeStampTokenInfo(tsaToken);
		
		return ret;
		
	}
	
	
	
	
	
	
	

	/**
	 * <b>TSA의 시점확인토큰에 대한 정보 얻기</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다.
	 * 
	 * &#064; return GenTime 데이터
	 * </pre>
	 */

	public byte[] getTSAGenTime() throws USToolkitException {
		
		byte[] pucGenTime = null;
		pucGenTime = justoolkit.core.getTSAGenTime();
		
		return pucGenTime;
	}
	
	
	/**
	 * <b>TSA의 시점확인토큰응답메시지에 대한 알고리즘 OID</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다. 
	 * 
	 * &#064; return Hash OID 데이터
	 *  
	 * </pre>
	 */

	public byte[] getTSAHashAlgName() throws USToolkitException {
		
		byte[] pucHashAlg = null;
		pucHashAlg = justoolkit.core.getTSAHashAlgName();
		
		return pucHashAlg;
	}
	
	
	
	/**
	 * <b>TSA의 시점확인토큰응답메시지에 대한 Hash값</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다. 
	 * 
	 * &#064; return Hash 데이터
	 *  
	 * </pre>
	 */

	public byte[] getTSAHashValue() throws USToolkitException {
		
		byte[] pucHashVal = null;
		pucHashVal = justoolkit.core.getTSAHashValue();

		return pucHashVal;
	}	
	
	
	
	/**
	 * <b>TSA의 시점확인토큰응답메시지에 대한 시리얼 넘버 얻기</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다. 
	 * 
	 * &#064; return Serial Number 데이터
	 *  
	 * </pre>
	 */

	public int getTSASerialNumber() throws USToolkitException {
		
		int ulSerialNum = 0;
		
		ulSerialNum = justoolkit.core.getTSASerialNumber();
		return ulSerialNum;
	}
	
		

	/**
	 * <b>TSA의 시점확인토큰응답메시지에 대한 TSA Name 얻기</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다. 
	 * 
	 * &#064; return TSA Name
	 *  
	 * </pre>
	 */

	public byte[] getTSAName() throws USToolkitException{
		
		byte[] pucTSAName = null;
		pucTSAName = justoolkit.core.getTSAName();
		
		return pucTSAName;
	}
	
	
	
	
	/**
	 * <b>TSA의 시점확인토큰응답메시지에 대한 OID 얻기</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다. 
	 * 
	 * &#064; return OID 데이터
	 *  
	 * </pre>
	 */

	public byte[] getTSAPolicyOid() throws USToolkitException {
		
		byte[] pucPolicyOID = null;
		pucPolicyOID = justoolkit.core.getTSAPolicyOid();
		
		return pucPolicyOID;
	}
	

	
	/**
	 * <b>TSA의 시점확인토큰응답메시지 시점확인토큰 value 얻기</b>
	 * 
	 * <pre>
	 * TSA 서버로 부터 시점확인토큰을 받아서 토큰 정보를 얻습니다. 
	 * 
	 * &#064; return TimeStampToken value 데이터
	 *  
	 * </pre>
	 */

	public byte[] getTimeStampTokenValue() throws USToolkitException{
		
		byte[] pucTST = null;
		pucTST = justoolkit.core.getTimeStampTokenValue();
		
		return pucTST;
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
					key = 73;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	private static final String[] tokenStrings = new String[]{
		decode("^R9*w3-"),
		decode("^R9p\u000F~;")
	};

}
