package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERTaggedObject;

/**
 * <pre>
 * PKIBody ::= CHOICE {
 *     ir [0] CertReqMessages, ip [1] CertRepMessage, kur [7] CertReqMessages, kup [8] CertRepMessage,
 *     pkiconf [19] PKIConfirmContent, genm [21] GenMsgContent, genp [22] GenRepContent,
 *     error [23] ErrorMsgContent, ... }
 * </pre>
 * The content is tagged explicitly with its type number.
 */
public class PKIBody
    extends ASN1Encodable
    implements ASN1Choice
{
    private final int tagNo;
    private final DERObject body;

    public PKIBody(DERObject body, int tagNo)
    {
        this.body = body;
        this.tagNo = tagNo;
    }

    public static PKIBody getInstance(Object obj)
    {
        if (obj instanceof PKIBody) {
            return (PKIBody)obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagged = (ASN1TaggedObject)obj;
            return new PKIBody(tagged.getObject(), tagged.getTagNo());
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public int getTagNo()
    {
        return tagNo;
    }

    public DERObject getBody()
    {
        return body;
    }

    public DERObject getDERObject()
    {
        return new DERTaggedObject(true, tagNo, body);
    }
}
