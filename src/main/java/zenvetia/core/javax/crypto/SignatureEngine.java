package zenvetia.core.javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * The service side of a signature algorithm: implementations fill in key set-up, update, sign and
 * verify; SignatureBase and DelegatingSignature drive them.
 */
public abstract class SignatureEngine
{
    public abstract void initSign( PrivateKey privateKey ) throws InvalidKeyException;

    public abstract void initVerify( PublicKey publicKey ) throws InvalidKeyException;

    public abstract void update( byte[] b, int off, int len ) throws SignatureException;

    public abstract byte[] sign() throws SignatureException;

    public abstract boolean verify( byte[] signature ) throws SignatureException;

    /** The random source is not used by the module's deterministic signatures. */
    public void initSign( PrivateKey privateKey, SecureRandom random ) throws InvalidKeyException
    {
        initSign( privateKey );
    }

    /** Signs into b at off; len must hold the whole signature. */
    public int sign( byte[] b, int off, int len ) throws SignatureException
    {
        byte[] signature = sign();
        if ( len < signature.length )
        {
            throw new SignatureException( "partial signatures not returned" );
        }
        System.arraycopy( signature, 0, b, off, signature.length );
        return signature.length;
    }

    public boolean verify( byte[] signature, int offset, int length ) throws SignatureException
    {
        return verify( Arrays.copyOfRange( signature, offset, offset + length ) );
    }

    /** sign(), with a failure raised as IllegalStateException. */
    public byte[] sign2()
    {
        try
        {
            return sign();
        }
        catch ( SignatureException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    /** verify(byte[]), with a failure raised as IllegalStateException. */
    public boolean verify2( byte[] signature )
    {
        try
        {
            return verify( signature );
        }
        catch ( SignatureException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    public void setParameter( AlgorithmParameterSpec params ) throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException( "no parameters" );
    }

    public AlgorithmParameters getParameters()
    {
        throw new UnsupportedOperationException( "no parameters" );
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
