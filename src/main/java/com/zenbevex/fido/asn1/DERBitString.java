package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;

public class DERBitString
    extends DERObject
{
    private final ASN1BitString value;

    public DERBitString(byte[] data)
    {
        this.value = new org.bouncycastle.asn1.DERBitString(data);
    }

    public DERBitString(byte[] data, int padBits)
    {
        this.value = new org.bouncycastle.asn1.DERBitString(data, padBits);
    }

    DERBitString(ASN1BitString value)
    {
        this.value = value;
    }

    public static DERBitString getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERBitString) {
            return (DERBitString)obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static DERBitString getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        DERObject o = obj.getObject();
        if (!explicit && o instanceof ASN1OctetString) {
            byte[] content = ((ASN1OctetString)o).getOctets();
            // first content octet: unused bits in the last octet
            return new DERBitString(java.util.Arrays.copyOfRange(content, 1, content.length), content[0]);
        }
        return getInstance(o);
    }

    public byte[] getBytes()
    {
        return value.getBytes();
    }

    public int getPadBits()
    {
        return value.getPadBits();
    }

    public ASN1Primitive toASN1Primitive()
    {
        return value;
    }
}
