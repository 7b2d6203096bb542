package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.DERNull;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * PKIConfirmContent ::= NULL
 * </pre>
 */
public class PKIConfirmContent
    extends ASN1Encodable
{
    private final DERNull val;

    private PKIConfirmContent(DERNull val)
    {
        this.val = val;
    }

    public static PKIConfirmContent getInstance(Object obj)
    {
        if (obj instanceof PKIConfirmContent) {
            return (PKIConfirmContent)obj;
        }
        if (obj instanceof DERNull) {
            return new PKIConfirmContent((DERNull)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return val;
    }
}
