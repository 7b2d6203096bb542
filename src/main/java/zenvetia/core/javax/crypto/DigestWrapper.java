/*
 * Adapts a DigestBase engine to the ZenveTiaDigest type by forwarding every update, finish, reset,
 * digest and length call to digestSpi. The wrapper keeps its own algorithm name, provider and
 * state. clone copies the engine through the engine's clone and carries those three values over to
 * a new wrapper.
 */
package zenvetia.core.javax.crypto;

import java.security.DigestException;

public final class DigestWrapper extends ZenveTiaDigest
{
    public final DigestBase digestSpi;
    
    public DigestWrapper( DigestBase digestengine, String s )
    {
        // A new wrapper starts in state 0; clone then overwrites it with the source's state.
        state = 0;
        algorithm = s;
        digestSpi = digestengine;
    }

    @Override
    public final void reset()
    {
        digestSpi.reset();
    }

    @Override
    public final int digest( byte[] outputBuffer, int offset, int len ) throws DigestException
    {
        return digestSpi.digest(outputBuffer, offset, len);
    }

    @Override
    public final void update( byte input )
    {
        digestSpi.update(input);
    }

    @Override
    public final byte[] finishDigest()
    {
        return digestSpi.finishDigest();
    }

    @Override
    public final void update( byte[] input, int offset, int len )
    {
        digestSpi.update(input, offset, len);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        DigestBase spi = digestSpi;
        // Checked first so a non-cloneable engine fails before any copy is built.
        if ( !(spi instanceof Cloneable) )
        {
            throw new CloneNotSupportedException();
        }
        DigestBase spiClone = (DigestBase) spi.clone();
        ZenveTiaDigest copy = new DigestWrapper( spiClone, algorithm );
        copy.provider = provider;
        copy.state = state;
        return copy;
    }

    @Override
    public final int getDigestLength()
    {
        return digestSpi.getDigestLength();
    }
}
