package zenvetia.core.provider.rsa.sig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * EMSA-PSS encoding and verification (PKCS#1 v2.2, 9.1) with MGF1 over the same digest.
 */
public final class EMSA_PSS
{
    private final MessageDigest hash;
    private final int hLen;

    private EMSA_PSS( MessageDigest hash )
    {
        this.hash = hash;
        this.hLen = hash.getDigestLength();
    }

    /** The encoder for a digest name (SHA1, SHA-256, ...). */
    public static EMSA_PSS getInstance( String mdName ) throws NoSuchAlgorithmException
    {
        String name = mdName.equalsIgnoreCase( "SHA1" ) ? "SHA-1" : mdName;
        return new EMSA_PSS( MessageDigest.getInstance( name ) );
    }

    /** The encoding of mHash in emBits bits with the given salt. */
    public byte[] encode( byte[] mHash, int emBits, byte[] salt )
    {
        int emLen = ( emBits + 7 ) / 8;
        int sLen = salt.length;
        if ( mHash.length != hLen || emLen < hLen + sLen + 2 )
        {
            throw new IllegalArgumentException( "encoding error" );
        }
        byte[] h = hashOfPrefixed( mHash, salt );
        byte[] db = new byte[emLen - hLen - 1];
        db[db.length - sLen - 1] = 0x01;
        System.arraycopy( salt, 0, db, db.length - sLen, sLen );
        xorMask( db, h );
        db[0] &= (byte) ( 0xff >>> ( 8 * emLen - emBits ) );
        byte[] em = new byte[emLen];
        System.arraycopy( db, 0, em, 0, db.length );
        System.arraycopy( h, 0, em, db.length, hLen );
        em[emLen - 1] = (byte) 0xbc;
        return em;
    }

    /** Whether em is a valid encoding of mHash in emBits bits with a salt of sLen bytes. */
    public boolean verify( byte[] mHash, byte[] em, int emBits, int sLen )
    {
        int emLen = ( emBits + 7 ) / 8;
        if ( mHash.length != hLen || em.length != emLen || emLen < hLen + sLen + 2
                || em[emLen - 1] != (byte) 0xbc )
        {
            return false;
        }
        int topBits = 8 * emLen - emBits;
        if ( ( em[0] & ( 0xff << ( 8 - topBits ) ) & 0xff ) != 0 )
        {
            return false;
        }
        byte[] db = new byte[emLen - hLen - 1];
        System.arraycopy( em, 0, db, 0, db.length );
        byte[] h = new byte[hLen];
        System.arraycopy( em, db.length, h, 0, hLen );
        xorMask( db, h );
        db[0] &= (byte) ( 0xff >>> topBits );
        int psLen = db.length - sLen - 1;
        for ( int i = 0; i < psLen; i++ )
        {
            if ( db[i] != 0 )
            {
                return false;
            }
        }
        if ( db[psLen] != 0x01 )
        {
            return false;
        }
        byte[] salt = new byte[sLen];
        System.arraycopy( db, db.length - sLen, salt, 0, sLen );
        return MessageDigest.isEqual( h, hashOfPrefixed( mHash, salt ) );
    }

    /** Hash(00 00 00 00 00 00 00 00 || mHash || salt). */
    private byte[] hashOfPrefixed( byte[] mHash, byte[] salt )
    {
        hash.reset();
        hash.update( new byte[8] );
        hash.update( mHash );
        hash.update( salt );
        return hash.digest();
    }

    /** data ^= MGF1(seed, data.length). */
    private void xorMask( byte[] data, byte[] seed )
    {
        byte[] counter = new byte[4];
        for ( int offset = 0, c = 0; offset < data.length; c++ )
        {
            counter[0] = (byte) ( c >>> 24 );
            counter[1] = (byte) ( c >>> 16 );
            counter[2] = (byte) ( c >>> 8 );
            counter[3] = (byte) c;
            hash.reset();
            hash.update( seed );
            hash.update( counter );
            byte[] block = hash.digest();
            for ( int i = 0; i < block.length && offset < data.length; i++, offset++ )
            {
                data[offset] ^= block[i];
            }
        }
    }
}
