package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * SignerInfo ::= SEQUENCE { version, sid SignerIdentifier, digestAlgorithm,
 *     signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL, signatureAlgorithm, signature OCTET STRING,
 *     unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
 * </pre>
 */
public class SignerInfo
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private SignerInfo(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static SignerInfo getInstance(Object obj)
    {
        if (obj instanceof SignerInfo) {
            return (SignerInfo)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new SignerInfo((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * Null when the signer has no unsigned attributes.
     */
    public ASN1Set getUnauthenticatedAttributes()
    {
        Object last = seq.getObjectAt(seq.size() - 1);
        if (last instanceof ASN1TaggedObject && ((ASN1TaggedObject)last).getTagNo() == 1) {
            return ASN1Set.getInstance((ASN1TaggedObject)last, false);
        }
        return null;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
