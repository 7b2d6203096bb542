package com.fendetra.ust.util;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.MalformedDataException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

import java.security.cert.CertificateException;

import javax.naming.NamingException;

/**
 * <p>
 * Utility 클래스는 USTK 제품에서 제공하는 유틸리티 함수 모음입니다.
 * </p>
 * 
 * <pre>
 ******************************************************************************
 * binToHexString 									  <br>
 ******************************************************************************
 * @param binData - [in] 바이너리 값을 가진 버퍼
 * @return hex 	인코딩값을 가진 버퍼
 *               
 * &#064;remark <br>
 * <p>
 *  
 ********************************************************************************************************************
 ******************************************************************************
 * hexStringToBin 										  <br>
 ******************************************************************************
 * @param hexStr - [in] 캐릭터 타입의 hex String 형태의 버퍼
 * @return 바이너리 값을 가진 버퍼
 *               
 * &#064;remark <br>
 * <p>
 *  
 ********************************************************************************************************************
 ******************************************************************************
 * getDataFromLDAP 											  <br>
 ******************************************************************************
 * 	@param ldapURL - [in] LDAP 서버 URL
 * 	@param ldapPort - [in] LDAP 서버 포트
 * 	@param getDataType - [in] 가져올 데이터 종류
 * 	@param certDN - [in] 가져올 데이터의 DN 정보
 *               
 * &#064;remark <br>
 * <p>
 *  
 ********************************************************************************************************************
 ******************************************************************************
 * httpDownloadFile 										  <br>
 ******************************************************************************
 * @param url - [in] 다운로드할 파일이 있는 URL 주소
 * @return 다운로드된 파일 정보
 *               
 * &#064;remark <br>
 * <p>
 *  
 ********************************************************************************************************************
 ******************************************************************************
 * 
 * </pre>
 */
public class Utility {

	/**
	 * <b>생성자</b>
	 * 
	 * <pre>
	 * Just툴킷 사용을 위하여, 사용자는  Toolkit 객체  Utility 객체를  생성하여야 합니다.
	 * Toolkit 클래스를 생성하지 않고 Utility 객체를 생성할 경우 아래의 항목의 Exception이 발생됩니다.
	 * 
	 * &#064;exception InitializeException
	 * Toolkit 객체가 생성되지 않았을 때 발생
	 * </pre>
	 */
	
	public Utility () throws InitializeException{
		
		if(justoolkit.core == null)
			throw new InitializeException();
		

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
	 *  
	 * 에러메시지를 리턴합니다. 
	 * </pre>
	 */
	public String getErrorMSG() throws Exception{

		return justoolkit.core.getErrorMSG();

	}

	/**
	 * <b>data를  hex String 형태로 변환</b>
	 * 
	 * <pre>
	 * binary 배열로 변환된 데이터를 hex String 형태로 변환합니다. <br>
	 * 
	 * &#064;param binData binary 배열 데이터
	 * 
	 * &#064; return hex 형태의 String 데이터
	 * 
	 * &#064; exception NullPointerException
	 * binData 입력 데이터가 null 일 경우 발생합니다.
	 * </pre>
	 */
	public static String binToHexString(byte[] binData) throws NullPointerException, USToolkitException {

		
		
		if ( binData == null )
		{
			throw new NullPointerException(utilityStrings[0]);
		}
		
		
		String ret = null;
		ret = justoolkit.core.binToHexString(binData);

		return ret;

	}

	
	
	
	
	/************************************************
	 * Hex 타입 String 데이터를 Binary 배열로 변환
	 * 
	 * 
	 * @param   hexStr : Hex 타입 캐릭터 String 타입 데이터
	 * @return  Binary (byte[]) 데이터
	 * @exception NullPointerException hexStr 가 null 일 경우 발생합니다.
	 * 
	 ***********************************************/
	public static byte[] hexStringToBin(String hexStr) throws NullPointerException, USToolkitException
	{
		if ( hexStr == null)  throw new NullPointerException(utilityStrings[1]); 
		
		byte[] ret = null;
		ret = justoolkit.core.hexStringToBin(hexStr);
		
		return ret;
	}
	
	
	
	/************************************************
	 * LDAP 서버로 부터 데이터를 가져오는 Method
	 * 
	 * 
	 * @param   ldapURL	: LDAP Server IP (DNS) 
	 * @param   ldapPort : LDAP Server Port
	 * @param   getDataType : 어떤 종류의 데이터를 가져올지 지정 (91 ~ 95)
	 * @param   certDN : certificate DN
	 * @return  Certificate or Crl 데이터
	 * @exception MalformedDataException ldapPort 가 0 이거나 getDataType 이 유효하지 않을 때 발생합니다.
	 * 
	 ***********************************************/
	public byte[] getDataFromLDAP(String ldapURL, int ldapPort, int getDataType, String certDN)
					throws USToolkitException, NullPointerException, CertificateException, NamingException
	{
		boolean flag = Utility.flagState;
		if ( ldapURL == null)  throw new NullPointerException(utilityStrings[6]); 
		if ( ldapPort == 0 )  throw new MalformedDataException(utilityStrings[4]);
		if ( getDataType != 91 
			&& getDataType != 92 
			&& getDataType != 93	
			&& getDataType != 94
			&& getDataType != 95)
		{
			throw new MalformedDataException(utilityStrings[5] + getDataType);
		}
		
		if ( certDN == null)  throw new NullPointerException(utilityStrings[3]);
		
		byte[] ret = null;
		ret = justoolkit.core.getDataFromLDAP(ldapURL, ldapPort, getDataType, certDN);
		
		if (flag) {
			USToolkitException.debugFlag = !USToolkitException.debugFlag;
		}
		
		return ret;
	}
	
	
	/*************************************
	 * http를 이용한 파일 다운로드
	 * 
	 * @param filePath 다운로드할 파일의 URL
	 * @return 다운로드된 파일 데이터
	 */
	 public byte[] httpDownloadFile(String filePath) throws USToolkitException, NullPointerException
	 {
		 if (filePath == null)
		 	throw new NullPointerException(utilityStrings[2]);
		 
		 return justoolkit.core.httpDownloadFile(filePath);
		 
	 }
	
	
	public static boolean flagState;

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
				key = 89;
				break;
			case 1:
				key = 8;
				break;
			case 2:
				key = 46;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 11;
				break;
		}
		chars[i] = (char) (key ^ chars[i]);
	}
	return new String(chars).intern();
}

private static final String[] utilityStrings = new String[]{
	decode("u?%"),
	decode("u?2"),
	decode("u,\""),
	decode("u,:"),
	decode(",Vf4G"),
	decode("O_zMGy6i"),
	decode(",Vb(y4?69v)")
};


}
