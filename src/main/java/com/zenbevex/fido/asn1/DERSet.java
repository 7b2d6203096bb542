package com.zenbevex.fido.asn1;

public class DERSet
    extends ASN1Set
{
    public DERSet()
    {
    }

    public DERSet(DEREncodable obj)
    {
        addObject(obj);
    }

    public DERSet(ASN1EncodableArray v)
    {
        for (int i = 0; i != v.size(); i++) {
            addObject(v.get(i));
        }
    }
}
