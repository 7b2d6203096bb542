package com.zenbevex.fido.asn1;

public class DERTaggedObject
    extends ASN1TaggedObject
{
    /**
     * Explicit tagging.
     */
    public DERTaggedObject(int tagNo, DEREncodable obj)
    {
        super(true, tagNo, obj);
    }

    public DERTaggedObject(boolean explicit, int tagNo, DEREncodable obj)
    {
        super(explicit, tagNo, obj);
    }
}
