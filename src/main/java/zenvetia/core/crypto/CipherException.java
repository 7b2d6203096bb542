package zenvetia.core.crypto;

import java.security.GeneralSecurityException;

/**
 * A cipher operation failed on its data: a bad block type or padding.
 */
public class CipherException extends GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    public CipherException( String message )
    {
        super( message );
    }
}
