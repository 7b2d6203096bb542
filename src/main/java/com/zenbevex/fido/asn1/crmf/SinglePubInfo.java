/*
 * Describes one publication target: an integer method and an optional location name. Decoding
 * reads the method first, and reads the location only when the sequence holds exactly two
 * elements. Encoding writes the method and appends the location when it is not null.
 */
package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.x509.GeneralName;

/**
 * <p/>
 * <pre>
 *  SinglePubInfo ::= SEQUENCE {
 *                        pubMethod       INTEGER {
 *                            dontCare    (0),
 *                            x500        (1),
 *                            web         (2),
 *                            ldap        (3) },
 *                        pubLocation     GeneralName OPTIONAL }
 * </pre>
 */
public class SinglePubInfo
    extends ASN1Encodable
{
    private DERInteger pubMethod;
    private GeneralName pubLocation;

    private SinglePubInfo(ASN1Sequence seq)
    {
        this.pubMethod = DERInteger.getInstance(seq.getObjectAt(0));

        // The test is for exactly two elements, so a sequence of three or more leaves pubLocation
        // null even though a second element exists.
        if (seq.size() == 2) {
            this.pubLocation = GeneralName.getInstance(seq.getObjectAt(1));
        }
    }

    public static SinglePubInfo getInstance(Object obj)
    {
        if (obj instanceof SinglePubInfo) {
            return (SinglePubInfo) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new SinglePubInfo((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(
                "Invalid object: " + obj.getClass().getName());
    }


    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        v.add(pubMethod);

        if (pubLocation != null) {
            v.add(pubLocation);
        }

        return new DERSequence(v);
    }

    /**
     * Returns null when the decoded sequence had no second element.
     */
    public GeneralName getPubLocation()
    {
        return pubLocation;
    }
}
