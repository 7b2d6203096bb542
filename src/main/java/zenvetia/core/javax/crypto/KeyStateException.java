/*
 * Checked GeneralSecurityException subclass that only carries a message and cannot be subclassed.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;


public final class KeyStateException extends GeneralSecurityException
{


    public KeyStateException( String message )
    {
        super( message );
    }
    
}
