package com.zenbevex.fido.api;

/**
 * Failure of a CertManager key or certificate operation, with an error code where one applies
 * (401 wrong password, 402 identity check failed).
 */
public class CertManagerException extends Exception
{
    private static final long serialVersionUID = 1L;

    private int errorCode;

    public CertManagerException(String message)
    {
        super(message);
    }

    public CertManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CertManagerException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
