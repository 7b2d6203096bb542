package com.zenbevex.fido.jce.cms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The recipients of an EnvelopedData that this package reads (key transport and KEK).
 */
public class RecipientInformationStore
{
    private final List<RecipientInformation> recipients;

    @SuppressWarnings("unchecked")
    public RecipientInformationStore(Collection recipientInfos)
    {
        this.recipients = new ArrayList<RecipientInformation>(recipientInfos);
    }

    public Collection<RecipientInformation> getRecipients()
    {
        return new ArrayList<RecipientInformation>(recipients);
    }

    public int size()
    {
        return recipients.size();
    }
}
