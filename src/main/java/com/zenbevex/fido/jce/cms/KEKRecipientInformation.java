package com.zenbevex.fido.jce.cms;

import com.zenbevex.fido.asn1.cms.EncryptedContentInfo;
import com.zenbevex.fido.asn1.cms.KEKRecipientInfo;

/**
 * A recipient whose content key is wrapped with a key-encryption key it shares with the sender.
 */
public class KEKRecipientInformation
    extends RecipientInformation
{
    private final KEKRecipientInfo info;

    public KEKRecipientInformation(KEKRecipientInfo info, EncryptedContentInfo encryptedContentInfo)
    {
        super(info.getKeyEncryptionAlgorithm(), encryptedContentInfo);
        this.info = info;
    }

    public byte[] getEncryptedKey()
    {
        return info.getEncryptedKey().getOctets();
    }
}
