package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public abstract class ASN1OctetString
    extends DERObject
{
    byte[] string;

    public ASN1OctetString(byte[] string)
    {
        if (string == null) {
            throw new NullPointerException("string cannot be null");
        }
        this.string = string;
    }

    /**
     * A tagged object is looked through to the object it holds.
     */
    public static ASN1OctetString getInstance(Object obj)
    {
        if (obj == null || obj instanceof ASN1OctetString) {
            return (ASN1OctetString)obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            return getInstance(((ASN1TaggedObject)obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static ASN1OctetString getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return getInstance(obj.getObject());
    }

    public byte[] getOctets()
    {
        return string;
    }

    public ASN1Primitive toASN1Primitive()
    {
        return new org.bouncycastle.asn1.DEROctetString(string);
    }
}
