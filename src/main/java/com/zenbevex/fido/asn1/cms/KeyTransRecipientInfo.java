package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, rid RecipientIdentifier,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier, encryptedKey EncryptedKey }
 * </pre>
 */
public class KeyTransRecipientInfo
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    public KeyTransRecipientInfo(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    /**
     * The issuer and serial number, or [0] subject key identifier, of the recipient's certificate.
     */
    public DEREncodable getRecipientIdentifier()
    {
        return seq.getObjectAt(1);
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm()
    {
        return AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
    }

    public ASN1OctetString getEncryptedKey()
    {
        return ASN1OctetString.getInstance(seq.getObjectAt(3));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
