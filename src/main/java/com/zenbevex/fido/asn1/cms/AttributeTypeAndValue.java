package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DERSequence;

/**
 * <pre>
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY DEFINED BY type }
 * </pre>
 */
public class AttributeTypeAndValue
    extends ASN1Encodable
{
    private final DERObjectIdentifier attrType;
    private final DEREncodable attrValue;

    public AttributeTypeAndValue(DERObjectIdentifier attrType, DEREncodable attrValue)
    {
        this.attrType = attrType;
        this.attrValue = attrValue;
    }

    public static AttributeTypeAndValue getInstance(Object obj)
    {
        if (obj == null || obj instanceof AttributeTypeAndValue) {
            return (AttributeTypeAndValue)obj;
        }
        if (obj instanceof ASN1Sequence) {
            ASN1Sequence seq = (ASN1Sequence)obj;
            return new AttributeTypeAndValue(DERObjectIdentifier.getInstance(seq.getObjectAt(0)), seq.getObjectAt(1));
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public DERObjectIdentifier getAttrType()
    {
        return attrType;
    }

    public DERObject getAttrValues()
    {
        return attrValue.getDERObject();
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(attrType);
        v.add(attrValue);
        return new DERSequence(v);
    }
}
