package com.zenbevex.fido.asn1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * SET: written in DER order (elements sorted by their encodings).
 */
public abstract class ASN1Set
    extends DERObject
{
    private final List<DEREncodable> set = new ArrayList<DEREncodable>();

    public static ASN1Set getInstance(Object obj)
    {
        if (obj == null || obj instanceof ASN1Set) {
            return (ASN1Set)obj;
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static ASN1Set getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("object implicit - explicit expected.");
            }
            return (ASN1Set)obj.getObject();
        }
        if (obj.isExplicit()) {
            return new DERSet(obj.getObject());
        }
        DERObject o = obj.getObject();
        if (o instanceof ASN1Set) {
            return (ASN1Set)o;
        }
        if (o instanceof ASN1Sequence) {
            // an implicit [n] SET is read back as the SEQUENCE of its contents
            ASN1EncodableArray v = new ASN1EncodableArray();
            for (Iterator<DEREncodable> it = ((ASN1Sequence)o).getObjects(); it.hasNext();) {
                v.add(it.next());
            }
            return new DERSet(v);
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    protected void addObject(DEREncodable obj)
    {
        set.add(obj);
    }

    public Iterator<DEREncodable> getObjects()
    {
        return set.iterator();
    }

    public DEREncodable getObjectAt(int index)
    {
        return set.get(index);
    }

    public int size()
    {
        return set.size();
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (DEREncodable e : set) {
            v.add(e.getDERObject().toASN1Primitive());
        }
        return new org.bouncycastle.asn1.DERSet(v);
    }
}
