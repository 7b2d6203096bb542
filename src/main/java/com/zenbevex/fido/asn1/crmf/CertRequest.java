package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertRequest ::= SEQUENCE { certReqId INTEGER, certTemplate CertTemplate, controls Controls OPTIONAL }
 * </pre>
 * Built from, and written as, its SEQUENCE.
 */
public class CertRequest
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertRequest(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertRequest getInstance(Object obj)
    {
        if (obj instanceof CertRequest) {
            return (CertRequest)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertRequest((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
