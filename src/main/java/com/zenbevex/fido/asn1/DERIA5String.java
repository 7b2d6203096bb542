package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class DERIA5String
    extends DERObject
    implements DERString
{
    private final String string;

    public DERIA5String(String string)
    {
        this.string = string;
    }

    public static DERIA5String getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERIA5String) {
            return (DERIA5String)obj;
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
        return new org.bouncycastle.asn1.DERIA5String(string);
    }
}
