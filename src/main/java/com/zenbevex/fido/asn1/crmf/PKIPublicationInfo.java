/*
 * Represents a publication request made of an integer action and an optional list of publication
 * entries. The list is kept as the raw sequence until it is asked for. getInstance builds an
 * instance from a sequence, and getPubInfos converts the stored elements into SinglePubInfo
 * objects on each call. getDERObject writes the action first, then the list only when it was
 * present.
 */
package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;

/**
 * <p/>
 * <pre>
 *  PKIPublicationInfo ::= SEQUENCE {
 *                           action     INTEGER {
 *                                          dontPublish (0),
 *                                          pleasePublish (1) },
 *                           pubInfos  SEQUENCE SIZE (1..MAX) OF SinglePubInfo
 *                                     OPTIONAL }
 * </pre>
 */
public class PKIPublicationInfo
    extends ASN1Encodable
{
    private DERInteger action;
    /**
     * Stays null when the input sequence had only one element, and getDERObject and getPubInfos
     * both treat that null as absence.
     */
    private ASN1Sequence pubInfos;

    private PKIPublicationInfo(ASN1Sequence seq)
    {
        // The sequence holds action at index 0 and, when present, pubInfos at
        // index 1.
        action = DERInteger.getInstance(seq.getObjectAt(0));
        // Only index 1 is read; any elements beyond it are not examined.
        if (seq.size() > 1)
        {
            pubInfos = ASN1Sequence.getInstance(seq.getObjectAt(1));
        }
    }

    public static PKIPublicationInfo getInstance(Object obj)
    {
        if (obj instanceof PKIPublicationInfo) {
            return (PKIPublicationInfo) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new PKIPublicationInfo((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(
                "Invalid object: " + obj.getClass().getName());
    }

    public DERInteger getAction()
    {
        return action;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        v.add(action);
        if (pubInfos != null)
        {
            v.add(pubInfos);
        }

        return new DERSequence(v);
    }

    public SinglePubInfo[] getPubInfos()
    {
        if (pubInfos == null) {
            return null;
        }

        // Each call decodes into a new array sized to the stored sequence, so three stored entries
        // give a three-element array. An absent list yields null rather than an empty array.
        SinglePubInfo[] results = new SinglePubInfo[pubInfos.size()];

        for (int i = 0; i != results.length; i++) {
            results[i] = SinglePubInfo.getInstance(pubInfos.getObjectAt(i));
        }

        return results;
    }
}
