package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The service side of a cipher that ZenveTiaCipher drives: mode and padding by name, set-up with a key
 * (and parameters), and a one-shot final operation.
 */
public abstract class CipherEngine
{
    public abstract void engineSetMode( String mode ) throws NoSuchAlgorithmException;

    public abstract void engineSetPadding( String padding ) throws PaddingException;

    public abstract void engineInit( int opmode, Key key, SecureRandom random ) throws InvalidKeyException;

    public abstract void engineInit( int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random )
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    public abstract byte[] engineDoFinal( byte[] input, int offset, int len );
}
