/*
 * Checked GeneralSecurityException subclass that can be created with or without a message and
 * cannot be subclassed.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;


public final class ParameterException extends GeneralSecurityException
{
    public ParameterException()
    {
    }

    public ParameterException(String s)
    {
        super(s);
    }
}
