/*
 * Checked GeneralSecurityException subclass that only carries a message and cannot be subclassed.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;


public final class CipherStateException extends GeneralSecurityException
{
	

    public CipherStateException( String message )
    {
        super( message );
    }
}
