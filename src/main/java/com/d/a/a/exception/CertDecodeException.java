/*
 * Checked exception for certificate decode failures, carrying a message key or a wrapped cause.
 */
package com.d.a.a.exception;

public class CertDecodeException extends LocalizedException {

	public CertDecodeException(){
		super();
	}
	
	public CertDecodeException(String msgId, Exception original){
		super(msgId, original);
	}
	
	public CertDecodeException(Exception original){
		super(original);
	}
	
}
