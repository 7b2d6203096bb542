package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERIA5String;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DEROctetString;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;
import com.zenbevex.fido.asn1.x509.GeneralName;

import java.util.Iterator;

/**
 * <pre>
 * PKIHeader ::= SEQUENCE {
 *     pvno INTEGER, sender GeneralName, recipient GeneralName,
 *     messageTime   [0] GeneralizedTime OPTIONAL, protectionAlg [1] AlgorithmIdentifier OPTIONAL,
 *     senderKID     [2] KeyIdentifier OPTIONAL,   recipKID      [3] KeyIdentifier OPTIONAL,
 *     transactionID [4] OCTET STRING OPTIONAL,    senderNonce   [5] OCTET STRING OPTIONAL,
 *     recipNonce    [6] OCTET STRING OPTIONAL,    freeText      [7] PKIFreeText OPTIONAL,
 *     generalInfo   [8] SEQUENCE OF InfoTypeAndValue OPTIONAL }
 * </pre>
 * The optional fields are tagged explicitly. A read header is written back as read.
 */
public class PKIHeader
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    /**
     * sender and recipient are rfc822Name general names; senderKID is the key identifier the CA
     * knows the sender by.
     */
    public PKIHeader(int pvno, String sender, String recipient, byte[] senderKID)
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(new DERInteger(pvno));
        v.add(new GeneralName(new DERIA5String(sender), GeneralName.rfc822Name));
        v.add(new GeneralName(new DERIA5String(recipient), GeneralName.rfc822Name));
        v.add(new DERTaggedObject(true, 2, new DEROctetString(senderKID)));
        this.seq = new DERSequence(v);
    }

    private PKIHeader(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static PKIHeader getInstance(Object obj)
    {
        if (obj instanceof PKIHeader) {
            return (PKIHeader)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new PKIHeader((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    private DERObject getTagged(int tagNo)
    {
        for (Iterator<?> it = seq.getObjects(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof ASN1TaggedObject && ((ASN1TaggedObject)o).getTagNo() == tagNo) {
                return ((ASN1TaggedObject)o).getObject();
            }
        }
        return null;
    }

    public int getPvno()
    {
        return DERInteger.getInstance(seq.getObjectAt(0)).getValue().intValue();
    }

    public GeneralName getSender()
    {
        return GeneralName.getInstance(seq.getObjectAt(1));
    }

    public GeneralName getRecipient()
    {
        return GeneralName.getInstance(seq.getObjectAt(2));
    }

    public ASN1OctetString getSenderNonce()
    {
        return ASN1OctetString.getInstance(getTagged(5));
    }

    public ASN1OctetString getRecipNonce()
    {
        return ASN1OctetString.getInstance(getTagged(6));
    }

    public PKIFreeText getFreeText()
    {
        return PKIFreeText.getInstance(getTagged(7));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
