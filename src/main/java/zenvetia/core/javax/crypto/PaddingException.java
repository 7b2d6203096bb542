/*
 * Checked GeneralSecurityException subclass, created with or without a message; ZenveTiaCipher
 * rethrows it from OAEP padding setup.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

public final class PaddingException extends GeneralSecurityException
{
    public PaddingException()
    {
    }

    public PaddingException( String s )
    {
        super( s );
    }
}
