package com.zenbevex.fido.asn1.pkcs;

import com.zenbevex.fido.asn1.DEROctetString;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * The PBES2 encryption scheme: a block cipher identifier whose parameter is its IV.
 */
public class EncryptionScheme
    extends AlgorithmIdentifier
{
    public EncryptionScheme(DERObjectIdentifier objectId, byte[] iv)
    {
        super(objectId, new DEROctetString(iv));
    }

    public EncryptionScheme(ASN1Sequence seq)
    {
        super(seq);
    }
}
