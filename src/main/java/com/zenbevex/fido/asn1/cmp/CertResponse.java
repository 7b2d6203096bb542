package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertResponse ::= SEQUENCE { certReqId INTEGER, status PKIStatusInfo,
 *                             certifiedKeyPair CertifiedKeyPair OPTIONAL, rspInfo OCTET STRING OPTIONAL }
 * </pre>
 */
public class CertResponse
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertResponse(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertResponse getInstance(Object obj)
    {
        if (obj instanceof CertResponse) {
            return (CertResponse)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertResponse((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public PKIStatusInfo getStatus()
    {
        return PKIStatusInfo.getInstance(seq.getObjectAt(1));
    }

    /**
     * Null when the answer carries no key pair.
     */
    public CertifiedKeyPair getCertifiedKeyPair()
    {
        if (seq.size() > 2 && seq.getObjectAt(2) instanceof ASN1Sequence) {
            return CertifiedKeyPair.getInstance(seq.getObjectAt(2));
        }
        return null;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
