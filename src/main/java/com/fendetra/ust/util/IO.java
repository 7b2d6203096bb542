package com.fendetra.ust.util;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

import java.io.File;

/**
 * <p>
 * 파일 컨트롤 기능 입니다.<br>
 * </p>
 * 
 * 
 * <pre>
 ******************************************************************************
 * readFile 								  	   <br>
 ******************************************************************************
 * @param filePath - [in] 파일의 절대 경로	
 * @return 파일의 바이트 데이터
 *               
 * &#064;remark <br>
 * 
 ********************************************************************************************************************
 ******************************************************************************
 * removeFile 								  	   <br>
 ******************************************************************************
 * @param filePath - [in] 파일의 절대 경로
 * @return 파일을 삭제하면 true, 그렇지 않으면 false
 *               
 * &#064;remark <br>
 * 
 ********************************************************************************************************************
 ******************************************************************************
 * writeFile 								  	   <br>
 ******************************************************************************
 * @param filePath - [in] 저장 파일 경로
 * @return 파일을 저장하면 true, 그렇지 않으면 false
 *               
 * &#064;remark <br>
 * 
 ********************************************************************************************************************
 ******************************************************************************
 * </pre>
 */
public class IO {

	/**
	 * <b>생성자</b>
	 * 
	 * <pre>
	 * Just툴킷 사용을 위하여, 사용자는  Toolkit 객체  IO 객체를  생성하여야 합니다.
	 * Toolkit 클래스를 생성하지 않고 IO 객체를 생성할 경우 아래의 항목의 Exception이 발생됩니다.
	 * 
	 * &#064;exception InitializeException
	 * Toolkit 객체가 생성되지 않았을 때 발생
	 * </pre>
	 */
	public IO () throws InitializeException{
		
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
	 * 에러메시지를 리턴합니다. 
	 * </pre>
	 */
	public String getErrorMSG() throws Exception{

		return justoolkit.core.getErrorMSG();

	}
	
	
	
	/**
	 * <b>readFile</b>
	 * 
	 * <pre>
	 * 지정된 파일을 읽어드립니다.<br>
	 * 
	 * &#064;param filePath 경로를 포함한  파일 이름
	 * 
	 * &#064;return 파일의 바이트 데이터
	 * 
	 * 
	 * &#064;exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * 
	 * &#064;exception USToolkitException
	 * 지정한 파일이 없는 경우 발생합니다.
	 * </pre>
	 */

	public byte[] readFile (String filePath) throws USToolkitException, NullPointerException {

		if ( filePath == null )
		{
			throw new NullPointerException(ioStrings[2]);
		}
		
		File check = new File(filePath);
		 if(!check.exists()) {
			 throw new USToolkitException(ioStrings[3]);
		 }

		 byte[] ret = null;
		
		 ret = justoolkit.core.readFile(filePath);
		 
		 return ret;
		
		
	}
	
	
	
	
	
	
	/**
	 * <b>removeFile</b>
	 * 
	 * <pre>
	 * 지정된 파일을 삭제합니다.<br>
	 * 
	 * &#064;param filePath 경로를 포함한  파일 이름
	 * 
	 * &#064;return 파일을 삭제하면 true, 그렇지 않으면 false
	 * 
	 * 
	 * &#064;exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * 
	 * &#064;exception USToolkitException
	 * 지정한 파일이 없는 경우 발생합니다.
	 * </pre>
	 */

	public boolean removeFile (String filePath) throws USToolkitException, NullPointerException {

		boolean flag = Utility.flagState;
		
		if ( filePath == null )
		{
			throw new NullPointerException(ioStrings[0]);
		}

		File check = new File(filePath);
		 if(!check.exists()) {
			 throw new USToolkitException(ioStrings[3]);
		 }
		
		
		File file = new File(filePath);
		boolean result = file.delete();
		
		if (USToolkitException.debugFlag) {
			Utility.flagState = !flag;
		}
		
		return result;
	}
	
		
		
	
	
	
	
	/**
	 * <b>writeFile</b>
	 * 
	 * <pre>
	 * 지정된 파일을 저장합니다.<br>
	 * 
	 * &#064;param filePath 경로를 포함한  파일 이름
	 * 
	 * &#064;param fileData 파일 데이터
	 * 
	 * &#064;return 파일을 저장하면 true, 그렇지 않으면 false
	 * 
	 * 
	 * &#064;exception NullPointerException
	 * 입력 데이터가 null 일 경우 발생합니다.
	 * </pre>
	 */

	public boolean writeFile (String filePath, byte[] fileData ) throws USToolkitException, NullPointerException {
		
		if ( filePath == null )
		{
			throw new NullPointerException(ioStrings[0]);
		}
		
		if ( fileData == null )
		{
			throw new NullPointerException(ioStrings[1]);
		}

		 boolean ret = false;
		
		 ret = justoolkit.core.writeFile(filePath, fileData);

		 return ret;
		
		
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
					key = 18;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 49;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	private static final String[] ioStrings = new String[]{
		decode("D}yx8tB"),
		decode("D}y~t;"),
		decode("D}y~j4"),
		decode("DcQJ=_!")
	};

}
