package com.zenbevex.fido.asn1;

public class DERSequence
    extends ASN1Sequence
{
    public DERSequence()
    {
    }

    public DERSequence(DEREncodable obj)
    {
        addObject(obj);
    }

    public DERSequence(ASN1EncodableArray v)
    {
        for (int i = 0; i != v.size(); i++) {
            addObject(v.get(i));
        }
    }
}
