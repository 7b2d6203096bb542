package zenvetia.core.javax.crypto;

import java.security.Key;

/**
 * A secret (symmetric) key of the ZenveTia module.
 */
public interface SecretKey2 extends Key
{
}
