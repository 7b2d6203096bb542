package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERBitString;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;

/**
 * <pre>
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, publicKey BIT STRING }
 * </pre>
 */
public class SubjectPublicKeyInfo
    extends ASN1Encodable
{
    private final AlgorithmIdentifier algId;
    private final DERBitString keyData;

    public SubjectPublicKeyInfo(ASN1Sequence seq)
    {
        algId = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        keyData = DERBitString.getInstance(seq.getObjectAt(1));
    }

    public static SubjectPublicKeyInfo getInstance(Object obj)
    {
        if (obj instanceof SubjectPublicKeyInfo) {
            return (SubjectPublicKeyInfo)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new SubjectPublicKeyInfo((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    public AlgorithmIdentifier getAlgorithmId()
    {
        return algId;
    }

    public DERBitString getPublicKeyData()
    {
        return keyData;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(algId);
        v.add(keyData);
        return new DERSequence(v);
    }
}
