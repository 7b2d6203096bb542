package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * EnvelopedData ::= SEQUENCE { version CMSVersion, originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 *     recipientInfos RecipientInfos, encryptedContentInfo EncryptedContentInfo,
 *     unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * </pre>
 */
public class EnvelopedData
    extends ASN1Encodable
{
    private final ASN1Sequence seq;
    private final ASN1Set recipientInfos;
    private final EncryptedContentInfo encryptedContentInfo;

    private EnvelopedData(ASN1Sequence seq)
    {
        this.seq = seq;
        int index = 1;
        if (seq.getObjectAt(index) instanceof ASN1TaggedObject) {
            index++;
        }
        recipientInfos = ASN1Set.getInstance(seq.getObjectAt(index++));
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(index));
    }

    public static EnvelopedData getInstance(Object obj)
    {
        if (obj instanceof EnvelopedData) {
            return (EnvelopedData)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new EnvelopedData((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    public ASN1Set getRecipientInfos()
    {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
