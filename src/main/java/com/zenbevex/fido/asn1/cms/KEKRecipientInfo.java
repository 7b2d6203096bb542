package com.zenbevex.fido.asn1.cms;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * KEKRecipientInfo ::= SEQUENCE { version CMSVersion, kekid KEKIdentifier,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier, encryptedKey EncryptedKey }
 * </pre>
 */
public class KEKRecipientInfo
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    public KEKRecipientInfo(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    /**
     * The identifier of the key-encryption key the sender and recipient share.
     */
    public DEREncodable getKekid()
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
