package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;

import java.math.BigInteger;

/**
 * <pre>
 * RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
 * </pre>
 */
public class RSAPublicKeyStructure
    extends ASN1Encodable
{
    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAPublicKeyStructure(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(new DERInteger(modulus));
        v.add(new DERInteger(publicExponent));
        return new DERSequence(v);
    }
}
