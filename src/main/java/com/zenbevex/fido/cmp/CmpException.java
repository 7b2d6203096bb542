package com.zenbevex.fido.cmp;

/**
 * Failure of the CMP protocol: a refused or malformed message, or a key that cannot be made.
 */
public class CmpException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CmpException(String message)
    {
        super(message);
    }

    public CmpException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
