/*
 * Carries a signature-based proof of possession: an optional input block, an algorithm identifier
 * and a signature bit string. Decoding detects the optional block by checking whether the first
 * element is tagged, then reads the rest by position. Encoding follows the same order and wraps
 * the input under implicit tag 0 only when it is set.
 */
package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERBitString;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * <p/>
 * <pre>
 * POPOSigningKey ::= SEQUENCE {
 *                        poposkInput           [0] POPOSigningKeyInput OPTIONAL,
 *                        algorithmIdentifier   AlgorithmIdentifier,
 *                        signature             BIT STRING }
 * </pre>
 */
public class POPOSigningKey
    extends ASN1Encodable
{
    private POPOSigningKeyInput input;
    private AlgorithmIdentifier algorithm;
    private DERBitString signature;

    private POPOSigningKey(ASN1Sequence seq)
    {
        // index marks where the mandatory fields start: 0 without the tagged input and 1 with it.
        // With the input present, a three-element sequence puts the algorithm at 1 and the
        // signature at 2.
        int index = 0;

        if (seq.getObjectAt(0) instanceof ASN1TaggedObject) {
            input = POPOSigningKeyInput.getInstance(seq.getObjectAt(0));
            index++;
        }

        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));
        signature = DERBitString.getInstance(seq.getObjectAt(index));
    }

    public static POPOSigningKey getInstance(Object obj)
    {
        if (obj instanceof POPOSigningKey) {
            return (POPOSigningKey) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new POPOSigningKey((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(
                "Invalid object: " + obj.getClass().getName());
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        if (input != null) {
            // The false flag makes tag 0 replace the input's own sequence tag rather than wrap it.
            v.add(new DERTaggedObject(false, 0, input));
        }

        v.add(algorithm);
        v.add(signature);

        return new DERSequence(v);
    }
}
