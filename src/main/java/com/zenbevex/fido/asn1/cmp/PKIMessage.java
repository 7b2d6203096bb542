package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERBitString;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;

/**
 * <pre>
 * PKIMessage ::= SEQUENCE { header PKIHeader, body PKIBody,
 *                           protection [0] PKIProtection OPTIONAL,
 *                           extraCerts [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL }
 * </pre>
 */
public class PKIMessage
    extends ASN1Encodable
{
    private final PKIHeader header;
    private final PKIBody body;
    private DERBitString protection;
    private ASN1Sequence extraCerts;

    public PKIMessage(PKIHeader header, PKIBody body, DERBitString protection, CMPCertificate[] extraCerts)
    {
        this.header = header;
        this.body = body;
        this.protection = protection;
        if (extraCerts != null) {
            ASN1EncodableArray v = new ASN1EncodableArray();
            for (CMPCertificate c : extraCerts) {
                v.add(c);
            }
            this.extraCerts = new DERSequence(v);
        }
    }

    private PKIMessage(ASN1Sequence seq)
    {
        header = PKIHeader.getInstance(seq.getObjectAt(0));
        body = PKIBody.getInstance(seq.getObjectAt(1));
        for (int i = 2; i < seq.size(); i++) {
            ASN1TaggedObject tObj = (ASN1TaggedObject)seq.getObjectAt(i);
            if (tObj.getTagNo() == 0) {
                protection = DERBitString.getInstance(tObj, true);
            } else {
                extraCerts = ASN1Sequence.getInstance(tObj, true);
            }
        }
    }

    public static PKIMessage getInstance(Object obj)
    {
        if (obj instanceof PKIMessage) {
            return (PKIMessage)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new PKIMessage((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public PKIHeader getHeader()
    {
        return header;
    }

    public PKIBody getBody()
    {
        return body;
    }

    /**
     * Null for an unprotected message.
     */
    public DERBitString getProtection()
    {
        return protection;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(header);
        v.add(body);
        if (protection != null) {
            v.add(new DERTaggedObject(true, 0, protection));
        }
        if (extraCerts != null) {
            v.add(new DERTaggedObject(true, 1, extraCerts));
        }
        return new DERSequence(v);
    }
}
