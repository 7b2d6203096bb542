package zenvetia.core.javax.crypto;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;


/**
 * Subclasses build a ZenveTiaSecretKey from a KeySpec.
 */
public abstract class KeyFactoryBase
{
	public abstract ZenveTiaSecretKey generateKey(KeySpec keyspec) throws InvalidKeySpecException;
}
