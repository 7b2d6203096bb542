package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class DERUTF8String
    extends DERObject
    implements DERString
{
    private final String string;

    public DERUTF8String(String string)
    {
        this.string = string;
    }

    public static DERUTF8String getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERUTF8String) {
            return (DERUTF8String)obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            return getInstance(((ASN1TaggedObject)obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public String getString()
    {
        return string;
    }

    public String toString()
    {
        return string;
    }

    public ASN1Primitive toASN1Primitive()
    {
        return new org.bouncycastle.asn1.DERUTF8String(string);
    }
}
