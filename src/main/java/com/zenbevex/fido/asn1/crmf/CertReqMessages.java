package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertReqMessages ::= SEQUENCE SIZE (1..MAX) OF CertReqMsg
 * </pre>
 * Built from, and written as, its SEQUENCE.
 */
public class CertReqMessages
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertReqMessages(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertReqMessages getInstance(Object obj)
    {
        if (obj instanceof CertReqMessages) {
            return (CertReqMessages)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertReqMessages((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
