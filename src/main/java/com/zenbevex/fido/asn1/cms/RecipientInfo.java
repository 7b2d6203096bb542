package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * RecipientInfo ::= CHOICE { ktri KeyTransRecipientInfo, kari [1] KeyAgreeRecipientInfo,
 *     kekri [2] KEKRecipientInfo, pwri [3] PasswordRecipientInfo, ori [4] OtherRecipientInfo }
 * </pre>
 */
public class RecipientInfo
    extends ASN1Encodable
    implements ASN1Choice
{
    private final DERObject info;

    private RecipientInfo(DERObject info)
    {
        this.info = info;
    }

    public static RecipientInfo getInstance(Object obj)
    {
        if (obj instanceof RecipientInfo) {
            return (RecipientInfo)obj;
        }
        if (obj instanceof ASN1Sequence || obj instanceof ASN1TaggedObject) {
            return new RecipientInfo((DERObject)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * A KeyTransRecipientInfo or a KEKRecipientInfo; for the other kinds, the tagged object as
     * read.
     */
    public DEREncodable getInfo()
    {
        if (info instanceof ASN1Sequence) {
            return new KeyTransRecipientInfo((ASN1Sequence)info);
        }
        ASN1TaggedObject tagged = (ASN1TaggedObject)info;
        if (tagged.getTagNo() == 2) {
            return new KEKRecipientInfo(ASN1Sequence.getInstance(tagged, false));
        }
        return tagged;
    }

    public DERObject getDERObject()
    {
        return info;
    }
}
