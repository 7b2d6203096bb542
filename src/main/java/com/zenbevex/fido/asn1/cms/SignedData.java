package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * SignedData ::= SEQUENCE { version CMSVersion, digestAlgorithms DigestAlgorithmIdentifiers,
 *     encapContentInfo EncapsulatedContentInfo, certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *     crls [1] IMPLICIT CertificateRevocationLists OPTIONAL, signerInfos SignerInfos }
 * </pre>
 */
public class SignedData
    extends ASN1Encodable
{
    private final ASN1Sequence seq;
    private final ContentInfo contentInfo;
    private ASN1Set certificates;
    private ASN1Set crls;
    private ASN1Set signerInfos;

    private SignedData(ASN1Sequence seq)
    {
        this.seq = seq;
        contentInfo = ContentInfo.getInstance(seq.getObjectAt(2));
        for (int i = 3; i < seq.size(); i++) {
            Object o = seq.getObjectAt(i);
            if (o instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject)o;
                if (tagged.getTagNo() == 0) {
                    certificates = ASN1Set.getInstance(tagged, false);
                } else {
                    crls = ASN1Set.getInstance(tagged, false);
                }
            } else {
                signerInfos = ASN1Set.getInstance(o);
            }
        }
    }

    public static SignedData getInstance(Object obj)
    {
        if (obj instanceof SignedData) {
            return (SignedData)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new SignedData((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    public ContentInfo getContentInfo()
    {
        return contentInfo;
    }

    /**
     * Null when the signature carries no certificates.
     */
    public ASN1Set getCertificates()
    {
        return certificates;
    }

    /**
     * Null when the signature carries no CRLs.
     */
    public ASN1Set getCRLs()
    {
        return crls;
    }

    public ASN1Set getSignerInfos()
    {
        return signerInfos;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
