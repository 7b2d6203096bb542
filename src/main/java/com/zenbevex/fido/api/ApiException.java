/*
 * Exception that carries an integer error code and builds its message text from ApiErrors at the
 * time getMessage is called, not in the constructor; an optional entry text is merged into that
 * text.
 */
package com.zenbevex.fido.api;

import java.text.MessageFormat;

public class ApiException extends Exception
{
	private static final long serialVersionUID = 1L;
	private int errorCode;
    private String entryMsg;
    
	public ApiException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

	public ApiException(int errorCode, String entryMsg) {
        super();
        this.errorCode = errorCode;
        this.entryMsg = entryMsg;
    }
    
	public ApiException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }
	
    /**
     * Returns the same value as getErrorCode.
     */
    public int getErrCode() {
        return errorCode;
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    @Override
    public String getMessage() {
        String errorMsg = ApiErrors.getErrorMessage(this.errorCode);
        // A null or empty entryMsg skips formatting, and if MessageFormat throws, the unformatted
        // text from ApiErrors is returned.
        if (this.entryMsg != null && this.entryMsg.length() != 0) {
            try {   
                errorMsg = MessageFormat.format(errorMsg, this.entryMsg);
            } catch (Exception e) {}
        }
        return errorMsg;
        
    }
    
}
