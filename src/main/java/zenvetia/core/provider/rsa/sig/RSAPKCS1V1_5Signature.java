package zenvetia.core.provider.rsa.sig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.SignatureEngine;

/**
 * RSASSA-PKCS1-v1_5 (PKCS#1 v2.2, 8.2): the subclass sets the digest, its OID, the algorithm name
 * and the EMSA-PKCS1-v1_5 encoder.
 */
public abstract class RSAPKCS1V1_5Signature extends SignatureEngine
{
    protected String oid;
    protected String algorithmName;
    protected ZenveTiaDigest messageDigest;
    protected EMSA_PKCS1_V1_5 emsa;

    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    @Override
    public void initSign( PrivateKey key ) throws InvalidKeyException
    {
        privateKey = checkPrivate( key );
        publicKey = null;
        messageDigest.reset();
    }

    @Override
    public void initVerify( PublicKey key ) throws InvalidKeyException
    {
        publicKey = checkPublic( key );
        privateKey = null;
        messageDigest.reset();
    }

    @Override
    public void update( byte[] b, int off, int len ) throws SignatureException
    {
        messageDigest.update( b, off, len );
    }

    @Override
    public byte[] sign() throws SignatureException
    {
        if ( privateKey == null )
        {
            throw new SignatureException( "not initialized for signing" );
        }
        int k = byteLength( privateKey.getModulus() );
        byte[] em = emsa.encode( messageDigest.digest(), k );
        return toBytes( privateOp( privateKey, new BigInteger( 1, em ) ), k );
    }

    @Override
    public boolean verify( byte[] signature ) throws SignatureException
    {
        if ( publicKey == null )
        {
            throw new SignatureException( "not initialized for verification" );
        }
        int k = byteLength( publicKey.getModulus() );
        byte[] expected = emsa.encode( messageDigest.digest(), k );
        BigInteger s = new BigInteger( 1, signature );
        if ( signature.length != k || s.compareTo( publicKey.getModulus() ) >= 0 )
        {
            return false;
        }
        return MessageDigest.isEqual( expected, toBytes( publicOp( publicKey, s ), k ) );
    }

    static RSAPrivateKey checkPrivate( PrivateKey key ) throws InvalidKeyException
    {
        if ( !( key instanceof RSAPrivateKey ) )
        {
            throw new InvalidKeyException( "not an RSA private key" );
        }
        return (RSAPrivateKey) key;
    }

    static RSAPublicKey checkPublic( PublicKey key ) throws InvalidKeyException
    {
        if ( !( key instanceof RSAPublicKey ) )
        {
            throw new InvalidKeyException( "not an RSA public key" );
        }
        return (RSAPublicKey) key;
    }

    static int byteLength( BigInteger modulus )
    {
        return ( modulus.bitLength() + 7 ) / 8;
    }

    /** RSASP1: m^d mod n, through the CRT values when the key has them. */
    static BigInteger privateOp( RSAPrivateKey key, BigInteger m )
    {
        if ( key instanceof RSAPrivateCrtKey )
        {
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
            BigInteger p = crt.getPrimeP();
            BigInteger q = crt.getPrimeQ();
            BigInteger m1 = m.modPow( crt.getPrimeExponentP(), p );
            BigInteger m2 = m.modPow( crt.getPrimeExponentQ(), q );
            BigInteger h = m1.subtract( m2 ).multiply( crt.getCrtCoefficient() ).mod( p );
            return m2.add( q.multiply( h ) );
        }
        return m.modPow( key.getPrivateExponent(), key.getModulus() );
    }

    /** RSAVP1: s^e mod n. */
    static BigInteger publicOp( RSAPublicKey key, BigInteger s )
    {
        return s.modPow( key.getPublicExponent(), key.getModulus() );
    }

    /** I2OSP: the value as exactly length big-endian bytes. */
    static byte[] toBytes( BigInteger value, int length )
    {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[length];
        int copy = Math.min( raw.length, length );
        System.arraycopy( raw, raw.length - copy, out, length - copy, copy );
        return out;
    }
}
