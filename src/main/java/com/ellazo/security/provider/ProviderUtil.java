/*
 * Supplies a read limit for an input stream: the remaining byte count for an in-memory stream,
 * otherwise the JVM's maximum heap clamped to the int range.
 */
package com.ellazo.security.provider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provider내에서 공통으로 사용되는 메소드를 모아 놓은 클래스
 */
public class ProviderUtil {
	
	// 어플리케이션에 사용할 수 있는 최대한의 메모리크기
	private static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();	
	
	/**
	 * InputStream의 raw data를 read limit이 존재하는 클래스들에서 사용하기 위한 method<p>
	 * 각각의 클래스(서명, 해쉬, hmac 등)에서 private메소드로 정의된 것을 provider에서
	 * 공통으로 사용하도록 하다 보니 public으로 선언 <br>
	 * 허용가능한 최대 메모리크기는 어플리케이션에서 사용할 수 있는 최대 크기를 설정한다.
	 * (MAX_MEMORY) 
	 * 
	 * @param  is InputStream
	 * @return int 가능한 readlimit값 반환
	 * @throws IOException
	 */
	public static int getReadLimit(InputStream is) throws IOException {
		if(is instanceof ByteArrayInputStream) {
			return is.available();
		}
		
		// maxMemory can exceed the int range, or be Long.MAX_VALUE when there is no limit, so it
		// is clamped.
		if (MAX_MEMORY > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		} else {
			return (int) MAX_MEMORY;
		}
	}
}
