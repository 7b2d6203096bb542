package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;

/**
 * <pre>
 * certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 * PolicyInformation ::= SEQUENCE { policyIdentifier CertPolicyId, policyQualifiers ... OPTIONAL }
 * </pre>
 */
public class CertificatePolicies
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    public CertificatePolicies(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static CertificatePolicies getInstance(Object obj)
    {
        if (obj instanceof CertificatePolicies) {
            return (CertificatePolicies)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertificatePolicies((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * The dotted identifier of the policy at index nIndex.
     */
    public String getPolicy(int nIndex)
    {
        ASN1Sequence policyInfo = ASN1Sequence.getInstance(seq.getObjectAt(nIndex));
        return DERObjectIdentifier.getInstance(policyInfo.getObjectAt(0)).getId();
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
