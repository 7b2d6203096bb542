package com.fendetra;

import android.content.Context;

import com.fendetra.exception.InitializeException;

public class androidustk extends justoolkit
{		
	private static final String nullContextMessage;

	static 
	{
		char chars[] = "".toCharArray();
		
		// XOR-decodes the message with a repeating five-value key
		for(int index=0,length = chars.length;
			index<length||index==0;index++)
		{
			chars[index] = (char) (chars[index] ^ 
					(char)((index % 5) == 0 ? 25 : (index % 5) == 1 ? 73 : (index % 5) == 2 ? 118 : (index % 5) == 3 ? 119 : 22));
		}

		nullContextMessage = new String(chars).intern();
	}

	private static Context appContext = null;
	
	/**
	 * @brief APP의 정보를 설정한다.
	 * @param context 앱 Context
	 * @return 성공하면 true 실패하면 false
	 */
	public static boolean
	SetAppInfo(Context context) throws InitializeException
	{
		if(context == null)
			throw new NullPointerException(nullContextMessage);
		
		appContext = context;
		
		return UST_SET_ANDROIDINFO(appContext.getPackageName());
	}
	
	/**
	 *  @brief 라이센스 정보를 조회한다.
	 *	@return 라이센스 정보를 리턴한다.
	 */
	public static String
	getLicenseInfo()
	{
		return UST_GET_LIBLICENSEINFO();
	}
	
	private native static boolean	UST_SET_ANDROIDINFO(String pack);
	private native static String	UST_GET_LIBLICENSEINFO();
}
