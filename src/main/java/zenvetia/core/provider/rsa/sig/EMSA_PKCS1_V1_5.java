package zenvetia.core.provider.rsa.sig;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * EMSA-PKCS1-v1_5 encoding (PKCS#1 v2.2, 9.2): 00 01 FF..FF 00 DigestInfo(hash).
 */
public final class EMSA_PKCS1_V1_5
{
    private final AlgorithmIdentifier digestAlgorithm;

    private EMSA_PKCS1_V1_5( ASN1ObjectIdentifier digestOid )
    {
        this.digestAlgorithm = new AlgorithmIdentifier( digestOid, DERNull.INSTANCE );
    }

    /** The encoder for a digest name: MD5, SHA1 (SHA-1), SHA-224, SHA-256, SHA-384 or SHA-512. */
    public static EMSA_PKCS1_V1_5 getInstance( String mdName )
    {
        return new EMSA_PKCS1_V1_5( digestOid( mdName ) );
    }

    static ASN1ObjectIdentifier digestOid( String mdName )
    {
        String name = mdName.toUpperCase().replace( "-", "" );
        if ( name.equals( "MD5" ) ) return PKCSObjectIdentifiers.md5;
        if ( name.equals( "SHA1" ) ) return OIWObjectIdentifiers.idSHA1;
        if ( name.equals( "SHA224" ) ) return NISTObjectIdentifiers.id_sha224;
        if ( name.equals( "SHA256" ) ) return NISTObjectIdentifiers.id_sha256;
        if ( name.equals( "SHA384" ) ) return NISTObjectIdentifiers.id_sha384;
        if ( name.equals( "SHA512" ) ) return NISTObjectIdentifiers.id_sha512;
        throw new IllegalArgumentException( "digest not supported: " + mdName );
    }

    /** The emLen-byte encoding of the message hash mHash. */
    public byte[] encode( byte[] mHash, int emLen )
    {
        byte[] t;
        try
        {
            t = new DigestInfo( digestAlgorithm, mHash ).getEncoded( ASN1Encoding.DER );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
        if ( emLen < t.length + 11 )
        {
            throw new IllegalArgumentException( "intended encoded message length too short" );
        }
        byte[] em = new byte[emLen];
        em[1] = 0x01;
        Arrays.fill( em, 2, emLen - t.length - 1, (byte) 0xff );
        System.arraycopy( t, 0, em, emLen - t.length, t.length );
        return em;
    }
}
