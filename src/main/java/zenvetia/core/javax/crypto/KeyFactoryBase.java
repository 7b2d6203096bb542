package zenvetia.core.javax.crypto;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;


/**
 * Subclasses build a SecretKey2 from a KeySpec.
 */
public abstract class KeyFactoryBase
{
	public abstract SecretKey2 generateKey(KeySpec keyspec) throws InvalidKeySpecException;
}
