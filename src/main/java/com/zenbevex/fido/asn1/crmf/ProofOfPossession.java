package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERTaggedObject;

/**
 * <p/>
 * <pre>
 * ProofOfPossession ::= CHOICE {
 *                       raVerified        [0] NULL,
 *                       -- used if the RA has already verified that the requester is in
 *                       -- possession of the private key
 *                       signature         [1] POPOSigningKey,
 *                       keyEncipherment   [2] POPOPrivKey,
 *                       keyAgreement      [3] POPOPrivKey }
 * </pre>
 */
public class ProofOfPossession
    extends ASN1Encodable
    implements ASN1Choice
{
    private int tagNo;
    private DEREncodable value;

    /**
     * Keeps the tag number and inner object without checking which CHOICE alternative they form.
     * Any tag number is accepted.
     */
    private ProofOfPossession(ASN1TaggedObject tagged)
    {
        tagNo = tagged.getTagNo();
        value = tagged.getObject();
    }

    public static ProofOfPossession getInstance(Object obj)
    {
        if (obj instanceof ProofOfPossession) {
            return (ProofOfPossession) obj;
        }

        if (obj instanceof ASN1TaggedObject) {
            return new ProofOfPossession((ASN1TaggedObject) obj);
        }

        throw new IllegalArgumentException(
                "Invalid object: " + obj.getClass().getName());
    }

    public DERObject getDERObject()
    {
        // Writes the value back under the same tag number with implicit tagging, so the
        // alternative read at parse time is preserved on encoding.
        return new DERTaggedObject(false, tagNo, value);
    }
}
