package com.d.a.a.exception;

/**
 * Checked exception thrown by the certificate parsers; its constructors forward each combination
 * of message key, format arguments and wrapped exception to LocalizedException.
 */
public class CertProcessingException extends LocalizedException {

	public CertProcessingException(){
		super();
	}
	
	public CertProcessingException(String msgId){
		super(msgId);
	}
	
	public CertProcessingException(String msgId, Object[] exArgs){
		super(msgId, exArgs);
	}
	
	public CertProcessingException(String msgId, Object[] exArgs, Exception original){
		super(msgId, exArgs, original);
	}
	
	public CertProcessingException(String msgId, Exception original){
		super(msgId, original);
	}
	
	public CertProcessingException(Exception original){
		super(original);
	}
	
}
