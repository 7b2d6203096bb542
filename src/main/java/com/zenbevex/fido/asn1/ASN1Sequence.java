package com.zenbevex.fido.asn1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * SEQUENCE: an ordered list of objects.
 */
public abstract class ASN1Sequence
    extends DERObject
{
    private final List<DEREncodable> seq = new ArrayList<DEREncodable>();

    public static ASN1Sequence getInstance(Object obj)
    {
        if (obj == null || obj instanceof ASN1Sequence) {
            return (ASN1Sequence)obj;
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * explicit true: the tag wraps a SEQUENCE. false: the tag stands for the SEQUENCE itself, so a
     * tag read as explicit holds its single element.
     */
    public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("object implicit - explicit expected.");
            }
            return (ASN1Sequence)obj.getObject();
        }
        if (obj.isExplicit()) {
            return new DERSequence(obj.getObject());
        }
        if (obj.getObject() instanceof ASN1Sequence) {
            return (ASN1Sequence)obj.getObject();
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    protected void addObject(DEREncodable obj)
    {
        seq.add(obj);
    }

    public Iterator<DEREncodable> getObjects()
    {
        return seq.iterator();
    }

    public DEREncodable getObjectAt(int index)
    {
        return seq.get(index);
    }

    public int size()
    {
        return seq.size();
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (DEREncodable e : seq) {
            v.add(e.getDERObject().toASN1Primitive());
        }
        return new org.bouncycastle.asn1.DERSequence(v);
    }
}
