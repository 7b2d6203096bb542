package com.zenbevex.fido.jce.cms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The signers of a SignedData, in their order in the message.
 */
public class SignerInformationStore
{
    private final List<SignerInformation> signers;

    @SuppressWarnings("unchecked")
    public SignerInformationStore(Collection signerInfos)
    {
        this.signers = new ArrayList<SignerInformation>(signerInfos);
    }

    public Collection<SignerInformation> getSigners()
    {
        return new ArrayList<SignerInformation>(signers);
    }

    public int size()
    {
        return signers.size();
    }
}
