package com.zenbevex.fido.spass;

/**
 * Failure of the host's key holder (SpassHandler).
 */
public class SpassException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SpassException(String message)
    {
        super(message);
    }

    public SpassException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
