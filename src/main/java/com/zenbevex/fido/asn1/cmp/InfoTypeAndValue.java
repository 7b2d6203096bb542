package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DERSequence;

/**
 * <pre>
 * InfoTypeAndValue ::= SEQUENCE { infoType OBJECT IDENTIFIER, infoValue ANY DEFINED BY infoType OPTIONAL }
 * </pre>
 * A request names the type alone (value null); the answer carries the value.
 */
public class InfoTypeAndValue
    extends ASN1Encodable
{
    private final DERObjectIdentifier infoType;
    private final DEREncodable infoValue;

    public InfoTypeAndValue(DERObjectIdentifier infoType, DEREncodable infoValue)
    {
        this.infoType = infoType;
        this.infoValue = infoValue;
    }

    public static InfoTypeAndValue getInstance(Object obj)
    {
        if (obj == null || obj instanceof InfoTypeAndValue) {
            return (InfoTypeAndValue)obj;
        }
        if (obj instanceof ASN1Sequence) {
            ASN1Sequence seq = (ASN1Sequence)obj;
            return new InfoTypeAndValue(DERObjectIdentifier.getInstance(seq.getObjectAt(0)),
                    seq.size() > 1 ? seq.getObjectAt(1) : null);
        }
        throw new IllegalArgumentException("Invalid object: " + obj.getClass().getName());
    }

    public DERObjectIdentifier getInfoType()
    {
        return infoType;
    }

    public DEREncodable getInfoValue()
    {
        return infoValue;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(infoType);
        if (infoValue != null) {
            v.add(infoValue);
        }
        return new DERSequence(v);
    }
}
