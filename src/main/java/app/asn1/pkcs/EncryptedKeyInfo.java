package app.asn1.pkcs;

import asn1.ASN1EncodableVector;
import asn1.ASN1Object;
import asn1.DerOctetString;
import asn1.DerInteger;
import asn1.DerPrimitive;
import asn1.DerSequence;
import asn1.DerTaggedObject;

import structure.SequenceBuilder;

import x509.AlgorithmIdentifierHolder;

public final class EncryptedKeyInfo extends ASN1Object
{
    /**
     * Adds obj under explicit context tag tagNo. A null obj is skipped, so unset fields are left
     * out of the encoding entirely.
     */
    public static void addOptional(ASN1EncodableVector v, int tagNo, ASN1Object obj)
    {
        if (obj != null)
        {
            v.add(new DerTaggedObject(true, tagNo, obj));
        }
    }

    @Override
    public final DerPrimitive toASN1Primitive() {
        // Fields go out in tag order 0 to 4. Each one keeps its own tag, so a skipped field leaves
        // no ambiguity about the others.
        ASN1EncodableVector v = new ASN1EncodableVector(0);
        addOptional(v, 0, version);
        addOptional(v, 1, hashAlgorithm);
        addOptional(v, 2, signatureAlgorithm);
        addOptional(v, 3, attributes);
        addOptional(v, 4, payload);
        return  new DerSequence(v);
    }
    public DerInteger version;
    public AlgorithmIdentifierHolder hashAlgorithm;
    public AlgorithmIdentifierHolder signatureAlgorithm;
    public SequenceBuilder attributes;
    public DerOctetString payload;
}
