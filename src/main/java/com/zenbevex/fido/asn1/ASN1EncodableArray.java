package com.zenbevex.fido.asn1;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of the elements of a SEQUENCE or SET being built.
 */
public class ASN1EncodableArray
{
    private final List<DEREncodable> v = new ArrayList<DEREncodable>();

    public void add(DEREncodable obj)
    {
        v.add(obj);
    }

    public DEREncodable get(int i)
    {
        return v.get(i);
    }

    public int size()
    {
        return v.size();
    }
}
