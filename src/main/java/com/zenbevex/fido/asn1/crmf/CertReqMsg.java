package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertReqMsg ::= SEQUENCE { certReq CertRequest, popo ProofOfPossession OPTIONAL, regInfo SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue OPTIONAL }
 * </pre>
 * Built from, and written as, its SEQUENCE.
 */
public class CertReqMsg
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertReqMsg(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertReqMsg getInstance(Object obj)
    {
        if (obj instanceof CertReqMsg) {
            return (CertReqMsg)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertReqMsg((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
