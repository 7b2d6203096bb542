package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * GenRepContent ::= SEQUENCE OF InfoTypeAndValue
 * </pre>
 */
public class GenRepContent
    extends ASN1Encodable
{
    private final ASN1Sequence content;

    private GenRepContent(ASN1Sequence content)
    {
        this.content = content;
    }

    public static GenRepContent getInstance(Object obj)
    {
        if (obj instanceof GenRepContent) {
            return (GenRepContent)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new GenRepContent((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * Null when the answer holds fewer than index + 1 entries.
     */
    public InfoTypeAndValue getInfoValueAt(int index)
    {
        if (index >= content.size()) {
            return null;
        }
        return InfoTypeAndValue.getInstance(content.getObjectAt(index));
    }

    public DERObject getDERObject()
    {
        return content;
    }
}
