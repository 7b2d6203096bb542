package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.DERObjectIdentifier;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of a SET OF Attribute, by type. A type given twice keeps the later one.
 */
public class AttributeTable
{
    private final Map<DERObjectIdentifier, Attribute> attributes = new LinkedHashMap<DERObjectIdentifier, Attribute>();

    public AttributeTable(ASN1Set s)
    {
        for (Iterator<?> it = s.getObjects(); it.hasNext();) {
            Attribute a = Attribute.getInstance(it.next());
            attributes.put(a.getAttrType(), a);
        }
    }

    public Attribute get(DERObjectIdentifier oid)
    {
        return attributes.get(oid);
    }

    public ASN1EncodableArray toASN1EncodableArray()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        for (Attribute a : attributes.values()) {
            v.add(a);
        }
        return v;
    }
}
