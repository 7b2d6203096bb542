/*
 * Pairs authentication information with a public key, accepting either a bare sequence or a tagged
 * object whose content is that sequence. Both constructors read the same two positions, so either
 * form yields the same fields. getDERObject writes the fields back as a plain untagged two-element
 * sequence, leaving any outer tag to the caller.
 */
package com.zenbevex.fido.asn1.crmf;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.x509.SubjectPublicKeyInfo;

/**
 * <p/>
 * <pre>
 * POPOSigningKeyInput ::= SEQUENCE {
 *                             authInfo            CHOICE {
 *                              sender              [0] GeneralName,
 *                              publicKeyMAC        PKMACValue },
 *                             publicKey           SubjectPublicKeyInfo }
 *                              -- from X.509
 * </pre>
 */
public class POPOSigningKeyInput
    extends ASN1Encodable
{
    /**
     * Kept as the undecoded first element because it may be either alternative of a choice, and it
     * is re-encoded exactly as stored.
     */
    private DEREncodable authInfo;
    private SubjectPublicKeyInfo publicKey;

    private POPOSigningKeyInput(ASN1Sequence seq)
    {
        authInfo = (seq.getObjectAt(0));
        publicKey = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(1));
    }

    private POPOSigningKeyInput(ASN1TaggedObject tag)
    {
        // The cast requires the tagged object's content to be a sequence; any other content throws
        // ClassCastException.
        ASN1Sequence seq = (ASN1Sequence) tag.getObject();

        authInfo = (seq.getObjectAt(0));
        publicKey = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(1));
    }

    public static POPOSigningKeyInput getInstance(Object obj)
    {
        if (obj instanceof POPOSigningKeyInput) {
            return (POPOSigningKeyInput) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new POPOSigningKeyInput((ASN1Sequence) obj);
        }

        if (obj instanceof ASN1TaggedObject) {
            return new POPOSigningKeyInput((ASN1TaggedObject) obj);
        }

        throw new IllegalArgumentException(
                "Invalid object: " + obj.getClass().getName());
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        v.add(authInfo);
        v.add(publicKey);

        return new DERSequence(v);
    }

    public SubjectPublicKeyInfo getPublicKey()
    {
        return publicKey;
    }
}
