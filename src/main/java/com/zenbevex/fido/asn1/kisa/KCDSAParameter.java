/*
 * Holds a KCDSA domain parameter set: integers p, q and g plus an optional j. Instances are built
 * from a sequence read in order or from BigInteger values. getDERObject writes the same order and
 * adds j only when set. The getters turn each stored integer back into a BigInteger through
 * getPositiveValue, and getJ returns null when j is absent.
 */
package com.zenbevex.fido.asn1.kisa;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Iterator;

public class KCDSAParameter
    extends ASN1Encodable
{
    DERInteger p, q, g, j;

    /**
     * Reads the first three elements by position with unchecked casts. Fewer than three elements
     * throw NoSuchElementException, and a non-integer element throws ClassCastException. A fourth
     * element, if present, becomes j, and anything after it is ignored.
     */
    public KCDSAParameter(ASN1Sequence se)
    {
        Iterator iter = se.getObjects();
        this.p = (DERInteger)iter.next();
        this.q = (DERInteger)iter.next();
        this.g = (DERInteger)iter.next();
        if(iter.hasNext())
            this.j = (DERInteger)iter.next();
    }

    public KCDSAParameter(BigInteger p, BigInteger q, BigInteger g)
    {
        this.p = new DERInteger(p);
        this.q = new DERInteger(q);
        this.g = new DERInteger(g);
        this.j = null;
    }

    public KCDSAParameter(BigInteger p, BigInteger q, BigInteger g, BigInteger j)
    {
        this.p = new DERInteger(p);
        this.q = new DERInteger(q);
        this.g = new DERInteger(g);

        // A null j is stored as null, so encoding leaves it out; a non-null j gives a four-element
        // output.
        if (j != null)
            this.j = new DERInteger(j);
        else
            this.j = null;
    }

    public static KCDSAParameter getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static KCDSAParameter getInstance(Object obj)
    {
        // A null argument is returned as null instead of failing.
        if(obj == null || obj instanceof KCDSAParameter)
            return (KCDSAParameter)obj;
        if(obj instanceof ASN1Sequence)
            return new KCDSAParameter((ASN1Sequence)obj);
        throw new IllegalArgumentException((new StringBuilder()).append("Invalid KCDSAParameter: ").append(obj.getClass().getName()).toString());
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v;
        v = new ASN1EncodableArray();
        v.add(this.p);
        v.add(this.q);
        v.add(this.g);
        if (this.j != null)
            v.add(this.j);

        return new DERSequence(v);

    }

    public BigInteger getG()
    {
        return g.getPositiveValue();
    }

    public BigInteger getJ()
    {
        return (j != null ? j.getPositiveValue() : null) ;
    }

    public BigInteger getP()
    {
        return p.getPositiveValue();
    }

    public BigInteger getQ()
    {
        return q.getPositiveValue();
    }
}
