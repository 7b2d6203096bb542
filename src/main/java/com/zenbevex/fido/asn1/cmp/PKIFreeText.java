package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERUTF8String;

/**
 * <pre>
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </pre>
 */
public class PKIFreeText
    extends ASN1Encodable
{
    private final ASN1Sequence strings;

    public PKIFreeText(ASN1Sequence strings)
    {
        this.strings = strings;
    }

    public static PKIFreeText getInstance(Object obj)
    {
        if (obj == null || obj instanceof PKIFreeText) {
            return (PKIFreeText)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new PKIFreeText((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public int size()
    {
        return strings.size();
    }

    public DERUTF8String getStringAt(int i)
    {
        return DERUTF8String.getInstance(strings.getObjectAt(i));
    }

    public DERObject getDERObject()
    {
        return strings;
    }
}
