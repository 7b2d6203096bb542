package com.zenbevex.fido.jce.cms;

import com.zenbevex.fido.asn1.cms.EncryptedContentInfo;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * One recipient of an EnvelopedData, with the encrypted content the recipient's key opens.
 */
public abstract class RecipientInformation
{
    protected final AlgorithmIdentifier keyEncAlg;
    protected final EncryptedContentInfo encryptedContentInfo;

    protected RecipientInformation(AlgorithmIdentifier keyEncAlg, EncryptedContentInfo encryptedContentInfo)
    {
        this.keyEncAlg = keyEncAlg;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    public String getKeyEncryptionAlgOID()
    {
        return keyEncAlg.getObjectId().getId();
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }
}
