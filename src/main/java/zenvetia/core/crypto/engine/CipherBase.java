package zenvetia.core.crypto.engine;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;

import zenvetia.core.crypto.CipherException;
import zenvetia.core.javax.crypto.CipherEngine;
import zenvetia.core.javax.crypto.CipherStateException;

/**
 * Base of the module's cipher implementations: ZenveTiaCipher's engine calls go to the hooks below.
 */
public abstract class CipherBase extends CipherEngine
{
    protected abstract int getOutputSize( int inputLen );

    protected abstract int engineGetBlockSize();

    protected abstract byte[] getIV();

    protected abstract AlgorithmParameters getParams();

    protected abstract void initKey( int mode, Key key, SecureRandom random ) throws InvalidKeyException;

    protected abstract void initWithSpec( int mode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random )
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected abstract void initWithParams( int mode, Key key, AlgorithmParameters params, SecureRandom random )
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    /** Takes input in; returns the output it completes, if any. */
    protected abstract byte[] bufferInput( byte[] inputBs, int inputOffset, int inputLen );

    protected abstract int updateInto( byte[] inputBs, int inputOffset, int inputLen, byte[] outputBs, int outputOffset )
            throws ShortBufferException;

    protected abstract byte[] getPendingOutput();

    protected abstract byte[] getLastOutput();

    protected abstract byte[] doFinalBytes( byte[] inputBs, int inputOffset, int inputLen )
            throws CipherStateException, CipherException;

    protected abstract int doFinalInto( byte[] inputBs, int inputOffset, int inputLen, byte[] outputBs, int outputOffset )
            throws ShortBufferException, CipherStateException, CipherException;

    @Override
    public void engineInit( int opmode, Key key, SecureRandom random ) throws InvalidKeyException
    {
        initKey( opmode, key, random );
    }

    @Override
    public void engineInit( int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random )
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        initWithSpec( opmode, key, params, random );
    }

    /** A data failure (CipherStateException, CipherException) leaves undeclared, as ZenveTiaCipher lets it. */
    @Override
    public byte[] engineDoFinal( byte[] input, int offset, int len )
    {
        try
        {
            return doFinalBytes( input, offset, len );
        }
        catch ( CipherStateException | CipherException e )
        {
            throw CipherBase.<RuntimeException>sneakyThrow( e );
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
