package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;

/**
 * <pre>
 * ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 */
public class ContentInfo
    extends ASN1Encodable
{
    private final DERObjectIdentifier contentType;
    private DEREncodable content;

    public ContentInfo(DERObjectIdentifier contentType, DEREncodable content)
    {
        this.contentType = contentType;
        this.content = content;
    }

    private ContentInfo(ASN1Sequence seq)
    {
        contentType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        if (seq.size() > 1) {
            content = ((ASN1TaggedObject)seq.getObjectAt(1)).getObject();
        }
    }

    public static ContentInfo getInstance(Object obj)
    {
        if (obj == null || obj instanceof ContentInfo) {
            return (ContentInfo)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new ContentInfo((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public DERObjectIdentifier getContentType()
    {
        return contentType;
    }

    /**
     * Null when the content is absent (a detached signature).
     */
    public DEREncodable getContent()
    {
        return content;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(contentType);
        if (content != null) {
            v.add(new DERTaggedObject(true, 0, content));
        }
        return new DERSequence(v);
    }
}
