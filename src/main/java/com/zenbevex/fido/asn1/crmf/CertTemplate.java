package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertTemplate ::= SEQUENCE { version [0] .. publicKey [6] SubjectPublicKeyInfo .. extensions [9], all OPTIONAL }
 * </pre>
 * Built from, and written as, its SEQUENCE.
 */
public class CertTemplate
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertTemplate(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertTemplate getInstance(Object obj)
    {
        if (obj instanceof CertTemplate) {
            return (CertTemplate)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertTemplate((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
