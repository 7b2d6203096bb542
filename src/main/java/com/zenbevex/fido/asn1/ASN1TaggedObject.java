package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A context-specific tag [tagNo] around an object, explicit (the tag wraps the object's own
 * encoding) or implicit (the tag replaces the object's tag).
 */
public abstract class ASN1TaggedObject
    extends DERObject
{
    int tagNo;
    boolean explicit;
    DEREncodable obj;

    /**
     * A CHOICE has no tag of its own to replace, so it is always tagged explicitly.
     */
    public ASN1TaggedObject(boolean explicit, int tagNo, DEREncodable obj)
    {
        this.explicit = (obj instanceof ASN1Choice) || explicit;
        this.tagNo = tagNo;
        this.obj = obj;
    }

    public static ASN1TaggedObject getInstance(Object obj)
    {
        if (obj == null || obj instanceof ASN1TaggedObject) {
            return (ASN1TaggedObject)obj;
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static ASN1TaggedObject getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        if (explicit) {
            return (ASN1TaggedObject)obj.getObject();
        }
        throw new IllegalArgumentException("implicitly tagged tagged object");
    }

    public int getTagNo()
    {
        return tagNo;
    }

    public boolean isExplicit()
    {
        return explicit;
    }

    public DERObject getObject()
    {
        return obj == null ? null : obj.getDERObject();
    }

    public ASN1Primitive toASN1Primitive()
    {
        return new org.bouncycastle.asn1.DERTaggedObject(explicit, tagNo, obj.getDERObject().toASN1Primitive());
    }
}
