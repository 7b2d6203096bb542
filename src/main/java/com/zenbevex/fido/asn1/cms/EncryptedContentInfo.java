package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType,
 *     contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *     encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 */
public class EncryptedContentInfo
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private EncryptedContentInfo(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static EncryptedContentInfo getInstance(Object obj)
    {
        if (obj instanceof EncryptedContentInfo) {
            return (EncryptedContentInfo)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new EncryptedContentInfo((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObjectIdentifier getContentType()
    {
        return DERObjectIdentifier.getInstance(seq.getObjectAt(0));
    }

    public AlgorithmIdentifier getContentEncryptionAlgorithm()
    {
        return AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
    }

    /**
     * Null when the content is carried elsewhere.
     */
    public ASN1OctetString getEncryptedContent()
    {
        if (seq.size() < 3) {
            return null;
        }
        return ASN1OctetString.getInstance((ASN1TaggedObject)seq.getObjectAt(2), false);
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
