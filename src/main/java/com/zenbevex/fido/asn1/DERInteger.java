package com.zenbevex.fido.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

public class DERInteger
    extends DERObject
{
    private final ASN1Integer value;

    public DERInteger(int value)
    {
        this.value = new ASN1Integer(value);
    }

    public DERInteger(BigInteger value)
    {
        this.value = new ASN1Integer(value);
    }

    public static DERInteger getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERInteger) {
            return (DERInteger)obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            return getInstance(((ASN1TaggedObject)obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static DERInteger getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        DERObject o = obj.getObject();
        if (!explicit && o instanceof ASN1OctetString) {
            return new DERInteger(new BigInteger(((ASN1OctetString)o).getOctets()));
        }
        return getInstance(o);
    }

    public BigInteger getValue()
    {
        return value.getValue();
    }

    public BigInteger getPositiveValue()
    {
        return value.getPositiveValue();
    }

    public ASN1Primitive toASN1Primitive()
    {
        return value;
    }
}
