package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DERSequence;

/**
 * <pre>
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue }
 * </pre>
 */
public class Attribute
    extends ASN1Encodable
{
    private final DERObjectIdentifier attrType;
    private final ASN1Set attrValues;

    public Attribute(DERObjectIdentifier attrType, ASN1Set attrValues)
    {
        this.attrType = attrType;
        this.attrValues = attrValues;
    }

    public static Attribute getInstance(Object obj)
    {
        if (obj == null || obj instanceof Attribute) {
            return (Attribute)obj;
        }
        if (obj instanceof ASN1Sequence) {
            ASN1Sequence seq = (ASN1Sequence)obj;
            return new Attribute(DERObjectIdentifier.getInstance(seq.getObjectAt(0)), ASN1Set.getInstance(seq.getObjectAt(1)));
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public DERObjectIdentifier getAttrType()
    {
        return attrType;
    }

    public ASN1Set getAttrValues()
    {
        return attrValues;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(attrType);
        v.add(attrValues);
        return new DERSequence(v);
    }
}
