package com.zenbevex.fido.api;

/**
 * The message template of an ApiException code; "{0}" takes the entry message.
 */
public final class ApiErrors
{
    private ApiErrors()
    {
    }

    public static String getErrorMessage(int errorCode)
    {
        return "API error " + errorCode + ": {0}";
    }
}
