package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * </pre>
 */
public class GeneralNames
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    public GeneralNames(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static GeneralNames getInstance(Object obj)
    {
        if (obj == null || obj instanceof GeneralNames) {
            return (GeneralNames)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new GeneralNames((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public GeneralName getGeneralName(int index)
    {
        return GeneralName.getInstance(seq.getObjectAt(index));
    }

    public int size()
    {
        return seq.size();
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
