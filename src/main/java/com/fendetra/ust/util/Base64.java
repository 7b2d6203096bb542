package com.fendetra.ust.util;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

/**
 * <p>
 * Base64 클래스는 인코딩/디코딩 기능을 제공합니다.<br>
 * </p>
 * 
 * 
 * <pre>
 ******************************************************************************
 * base64Encode 								  	   <br>
 ******************************************************************************
 * @param text - [in] 인코딩 대상 데이터
 * @return 인코딩된 base64 데이터
 *               
 ******************************************************************************
 * base64Decode 								  	   <br>
 ******************************************************************************
 * @param base64Value - [in] 디코딩 대상 base64 데이터
 * @return 디코딩된 바이트 데이터
 ******************************************************************************
 *               
 * </pre>
 */
public class Base64 {

	/**
	 * <b>생성자</b>
	 * 
	 * <pre>
	 * Just툴킷 사용을 위하여, 사용자는  Toolkit 객체  Base64 객체를  생성하여야 합니다.
	 * Toolkit 클래스를 생성하지 않고 Base64 객체를 생성할 경우 아래의 항목의 Exception이 발생됩니다.
	 * 
	 * &#064;exception InitializeException
	 * Toolkit 객체가 생성되지 않았을 때 발생
	 * </pre>
	 */
	public Base64() throws InitializeException{
		
		if(justoolkit.core == null)
			throw new InitializeException();

	}

	/**
	 * <b>base64Decoding</b>
	 * 
	 * <pre>
	 * base64Value를 Base64 decoding을 수행합니다. <br>
	 * 
	 * &#064;param base64Value Decoding할 base64 데이터
	 * 
	 * &#064;return Base64 Decode 결과 리턴
	 * 
	 * 
	 * &#064;exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * </pre>
	 */

	public byte[] base64Decode ( String base64Value )  
					throws USToolkitException, NullPointerException {
		
		if ( base64Value == null )
		{
			throw new NullPointerException(base64Strings[0]);
		}

		byte[] ret = null;
		ret = justoolkit.core.base64Decode( base64Value );
		
		return ret;
	}

	
	
	
	/**
	 * <b>base64Encoding</b>
	 * 
	 * <pre>
	 * text 를 Base64 Encoding을 수행합니다. <br>
	 * 
	 * &#064;param text Encoding할 데이터
	 * 
	 * &#064;return Base64 Encoding 결과 리턴
	 * 
	 * 
	 * &#064;exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * </pre>
	 */

	public String base64Encode ( byte[] text )  
		throws USToolkitException, NullPointerException {
		
		if ( text == null )
		{
			throw new NullPointerException(base64Strings[1]);
		}

		String ret = "";
		ret = justoolkit.core.base64Encode( text );
		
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
					key = 66;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 115;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	private static final String[] base64Strings = new String[]{
		decode("#ud{\u007FX1"),
		decode("#ud}x6")
	};
}
