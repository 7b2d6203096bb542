package com.zenbevex.fido.api;

/**
 * Failure of the zenbevex library set-up or of a certificate or key it was asked to build, with an
 * error code.
 */
public class zenbevexException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public zenbevexException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public zenbevexException(String message, int errorCode, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
