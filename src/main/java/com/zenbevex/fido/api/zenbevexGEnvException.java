package com.zenbevex.fido.api;

/**
 * Failure to set up the library's global environment (zenbevexGEnv).
 */
public class zenbevexGEnvException extends Exception
{
    private static final long serialVersionUID = 1L;

    public zenbevexGEnvException(String message)
    {
        super(message);
    }
}
