package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DERSequence;

/**
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 * </pre>
 */
public class AlgorithmIdentifier
    extends ASN1Encodable
{
    private DERObjectIdentifier objectId;
    private DEREncodable parameters;

    public AlgorithmIdentifier(DERObjectIdentifier objectId)
    {
        this.objectId = objectId;
    }

    public AlgorithmIdentifier(DERObjectIdentifier objectId, DEREncodable parameters)
    {
        this.objectId = objectId;
        this.parameters = parameters;
    }

    public AlgorithmIdentifier(ASN1Sequence seq)
    {
        objectId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        if (seq.size() > 1) {
            parameters = seq.getObjectAt(1);
        }
    }

    public static AlgorithmIdentifier getInstance(Object obj)
    {
        if (obj == null || obj instanceof AlgorithmIdentifier) {
            return (AlgorithmIdentifier)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new AlgorithmIdentifier((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public DERObjectIdentifier getObjectId()
    {
        return objectId;
    }

    public DEREncodable getParameters()
    {
        return parameters;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(objectId);
        if (parameters != null) {
            v.add(parameters);
        }
        return new DERSequence(v);
    }
}
