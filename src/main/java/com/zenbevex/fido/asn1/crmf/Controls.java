package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * Controls ::= SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue
 * </pre>
 * Built from, and written as, its SEQUENCE.
 */
public class Controls
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private Controls(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static Controls getInstance(Object obj)
    {
        if (obj instanceof Controls) {
            return (Controls)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new Controls((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
