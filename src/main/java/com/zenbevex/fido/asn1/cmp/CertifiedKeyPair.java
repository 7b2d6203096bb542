package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertifiedKeyPair ::= SEQUENCE { certOrEncCert CertOrEncCert,
 *                                 privateKey [0] EncryptedValue OPTIONAL,
 *                                 publicationInfo [1] PKIPublicationInfo OPTIONAL }
 * </pre>
 */
public class CertifiedKeyPair
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private CertifiedKeyPair(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertifiedKeyPair getInstance(Object obj)
    {
        if (obj instanceof CertifiedKeyPair) {
            return (CertifiedKeyPair)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertifiedKeyPair((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public CertOrEncCert getCertOrEncCert()
    {
        return CertOrEncCert.getInstance(seq.getObjectAt(0));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
