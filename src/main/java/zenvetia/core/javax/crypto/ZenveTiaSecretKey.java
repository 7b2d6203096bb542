package zenvetia.core.javax.crypto;

import java.security.Key;

/**
 * A secret (symmetric) key of the ZenveTia module.
 */
public interface ZenveTiaSecretKey extends Key
{
}
