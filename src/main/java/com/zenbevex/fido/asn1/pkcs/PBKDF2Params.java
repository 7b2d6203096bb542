package com.zenbevex.fido.asn1.pkcs;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DEROctetString;
import com.zenbevex.fido.asn1.DERSequence;

import java.math.BigInteger;

/**
 * <pre>
 * PBKDF2-params ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER, keyLength INTEGER OPTIONAL, ... }
 * </pre>
 */
public class PBKDF2Params
    extends ASN1Encodable
{
    private final ASN1OctetString octStr;
    private final DERInteger iterationCount;

    public PBKDF2Params(byte[] salt, int iterationCount)
    {
        this.octStr = new DEROctetString(salt);
        this.iterationCount = new DERInteger(iterationCount);
    }

    public PBKDF2Params(ASN1Sequence seq)
    {
        this.octStr = ASN1OctetString.getInstance(seq.getObjectAt(0));
        this.iterationCount = DERInteger.getInstance(seq.getObjectAt(1));
    }

    public byte[] getSalt()
    {
        return octStr.getOctets();
    }

    public BigInteger getIterationCount()
    {
        return iterationCount.getValue();
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(octStr);
        v.add(iterationCount);
        return new DERSequence(v);
    }
}
