package zenvetia.core.javax.crypto;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import util.ParcelUtil;
import zenvetia.core.provider.ZenveTia;

/**
 * A message digest of the ZenveTia module. getInstance takes the ZenveTia_advance provider's
 * implementation of the algorithm when it has one, else the platform's.
 */
public abstract class ZenveTiaDigest implements Cloneable
{
    /** 0: nothing hashed since the last reset or digest; 1: data is pending. */
    public int state;
    public String algorithm;
    public Provider provider;

    public static ZenveTiaDigest getInstance( String algorithm ) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Provider zenveTia = Security.getProvider( ZenveTia.PROVIDER_NAME );
        if ( zenveTia != null )
        {
            Object impl = ParcelUtil.newInstance( "MessageDigest", algorithm, zenveTia );
            if ( impl instanceof DigestBase )
            {
                ZenveTiaDigest wrapper = new DigestWrapper( (DigestBase) impl, algorithm );
                wrapper.provider = zenveTia;
                return wrapper;
            }
        }
        MessageDigest platform = MessageDigest.getInstance( algorithm );
        ZenveTiaDigest wrapper = new DigestWrapper( new PlatformDigest( platform ), algorithm );
        wrapper.provider = platform.getProvider();
        return wrapper;
    }

    public abstract void update( byte input );

    public abstract void update( byte[] input, int offset, int len );

    public final void update( byte[] input )
    {
        update( input, 0, input.length );
        state = 1;
    }

    public final void engineUpdate( byte[] input, int offset, int len )
    {
        update( input, offset, len );
    }

    /** Finishes the hash and returns it; the engine starts over. */
    public abstract byte[] finishDigest();

    public final byte[] digest()
    {
        byte[] result = finishDigest();
        state = 0;
        return result;
    }

    public final byte[] digest( byte[] input )
    {
        update( input );
        return digest();
    }

    public abstract int digest( byte[] outputBuffer, int offset, int len ) throws DigestException;

    public abstract void reset();

    public abstract int getDigestLength();

    public final String getAlgorithm()
    {
        return algorithm;
    }

    public final Provider getProvider()
    {
        return provider;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /** A platform MessageDigest as a DigestBase engine. */
    private static final class PlatformDigest extends DigestBase implements Cloneable
    {
        private MessageDigest md;

        PlatformDigest( MessageDigest md )
        {
            this.md = md;
        }

        @Override
        public void update( byte[] input, int offset, int len )
        {
            md.update( input, offset, len );
        }

        @Override
        public void update( byte input )
        {
            md.update( input );
        }

        @Override
        public byte[] finishDigest()
        {
            return md.digest();
        }

        @Override
        public void reset()
        {
            md.reset();
        }

        @Override
        public int getDigestLength()
        {
            return md.getDigestLength();
        }

        @Override
        public Object clone() throws CloneNotSupportedException
        {
            PlatformDigest copy = (PlatformDigest) super.clone();
            copy.md = (MessageDigest) md.clone();
            return copy;
        }
    }
}
