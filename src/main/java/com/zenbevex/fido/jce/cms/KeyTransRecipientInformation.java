package com.zenbevex.fido.jce.cms;

import com.zenbevex.fido.asn1.cms.EncryptedContentInfo;
import com.zenbevex.fido.asn1.cms.KeyTransRecipientInfo;

/**
 * A recipient whose content key is encrypted with its public key.
 */
public class KeyTransRecipientInformation
    extends RecipientInformation
{
    private final KeyTransRecipientInfo info;

    public KeyTransRecipientInformation(KeyTransRecipientInfo info, EncryptedContentInfo encryptedContentInfo)
    {
        super(info.getKeyEncryptionAlgorithm(), encryptedContentInfo);
        this.info = info;
    }

    public byte[] getEncryptedKey()
    {
        return info.getEncryptedKey().getOctets();
    }
}
