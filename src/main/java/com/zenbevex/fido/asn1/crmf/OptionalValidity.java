/*
 * Holds an optional start time and an optional end time for a validity window. Each time is read
 * from, and written to, a sequence of context-tagged Time values. getInstance either returns an
 * existing instance or walks a sequence. Encoding emits only the bounds that are set, so an empty
 * sequence results when neither is present.
 */
package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;
import com.zenbevex.fido.asn1.x509.Time;

import java.util.Iterator;

/**
 * Validity window whose bounds are each carried as a tagged Time inside a sequence.
 */
public class OptionalValidity
    extends ASN1Encodable
{
    private Time notBefore;
    private Time notAfter;

    private OptionalValidity(ASN1Sequence seq)
    {
        for (Iterator it = seq.getObjects(); it.hasNext();) {
            ASN1TaggedObject tObj = (ASN1TaggedObject) it.next();

            // Tag 0 selects notBefore, and any other tag number, not just 1, is taken as notAfter.
            // A later element with the same role overwrites an earlier one.
            if (tObj.getTagNo() == 0) {
                notBefore = Time.getInstance(tObj, false);
            } else {
                notAfter = Time.getInstance(tObj, false);
            }
        }
    }

    public static OptionalValidity getInstance(Object obj)
    {
        if (obj instanceof OptionalValidity) {
            return (OptionalValidity) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new OptionalValidity((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(
                "Invalid object: " + obj.getClass().getName());
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        if (notBefore != null) {
            v.add(new DERTaggedObject(true, 0, notBefore));
        }

        if (notAfter != null) {
            v.add(new DERTaggedObject(true, 1, notAfter));
        }

        return new DERSequence(v);
    }
}
