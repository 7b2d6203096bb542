package zenvetia.core.provider.rsa.sig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.SignatureEngine;

/**
 * RSASSA-PSS (PKCS#1 v2.2, 8.1): the subclass sets the digest, its OID, the algorithm name, the
 * EMSA-PSS encoder and the salt length.
 */
public abstract class RSAPSSSignature extends SignatureEngine
{
    protected String oid;
    protected String algorithmName;
    protected ZenveTiaDigest messageDigest;
    protected EMSA_PSS emsa;
    protected int saltLength;

    private final SecureRandom random = new SecureRandom();
    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    @Override
    public void initSign( PrivateKey key ) throws InvalidKeyException
    {
        privateKey = RSAPKCS1V1_5Signature.checkPrivate( key );
        publicKey = null;
        messageDigest.reset();
    }

    @Override
    public void initVerify( PublicKey key ) throws InvalidKeyException
    {
        publicKey = RSAPKCS1V1_5Signature.checkPublic( key );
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
        BigInteger n = privateKey.getModulus();
        byte[] salt = new byte[saltLength];
        random.nextBytes( salt );
        byte[] em = emsa.encode( messageDigest.digest(), n.bitLength() - 1, salt );
        BigInteger s = RSAPKCS1V1_5Signature.privateOp( privateKey, new BigInteger( 1, em ) );
        return RSAPKCS1V1_5Signature.toBytes( s, RSAPKCS1V1_5Signature.byteLength( n ) );
    }

    @Override
    public boolean verify( byte[] signature ) throws SignatureException
    {
        if ( publicKey == null )
        {
            throw new SignatureException( "not initialized for verification" );
        }
        BigInteger n = publicKey.getModulus();
        byte[] mHash = messageDigest.digest();
        BigInteger s = new BigInteger( 1, signature );
        if ( signature.length != RSAPKCS1V1_5Signature.byteLength( n ) || s.compareTo( n ) >= 0 )
        {
            return false;
        }
        int emBits = n.bitLength() - 1;
        BigInteger m = RSAPKCS1V1_5Signature.publicOp( publicKey, s );
        if ( m.bitLength() > ( emBits + 7 ) / 8 * 8 )
        {
            return false;
        }
        byte[] em = RSAPKCS1V1_5Signature.toBytes( m, ( emBits + 7 ) / 8 );
        return emsa.verify( mHash, em, emBits, saltLength );
    }
}
