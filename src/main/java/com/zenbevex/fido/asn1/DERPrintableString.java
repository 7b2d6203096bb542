package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class DERPrintableString
    extends DERObject
    implements DERString
{
    private final String string;

    public DERPrintableString(String string)
    {
        this.string = string;
    }

    public static DERPrintableString getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERPrintableString) {
            return (DERPrintableString)obj;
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
        return new org.bouncycastle.asn1.DERPrintableString(string);
    }
}
