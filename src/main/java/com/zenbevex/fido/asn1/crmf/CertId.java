package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertId ::= SEQUENCE { issuer GeneralName, serialNumber INTEGER }
 * </pre>
 * Built from, and written as, its SEQUENCE.
 */
public class CertId
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertId(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertId getInstance(Object obj)
    {
        if (obj instanceof CertId) {
            return (CertId)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertId((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
