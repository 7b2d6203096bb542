package com.zenbevex.fido.jce.cms;

import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.cms.AttributeTable;
import com.zenbevex.fido.asn1.cms.SignerInfo;

/**
 * One signer of a SignedData, with the type and content it signed.
 */
public class SignerInformation
{
    private final SignerInfo info;
    private final DERObjectIdentifier contentType;
    private final CMSProcessable content;

    public SignerInformation(SignerInfo info, DERObjectIdentifier contentType, CMSProcessable content)
    {
        this.info = info;
        this.contentType = contentType;
        this.content = content;
    }

    public DERObjectIdentifier getContentType()
    {
        return contentType;
    }

    /**
     * Null when the signature is detached and no content was given.
     */
    public CMSProcessable getContent()
    {
        return content;
    }

    /**
     * Null when the signer has no unsigned attributes.
     */
    public AttributeTable getUnsignedAttributes()
    {
        ASN1Set unsigned = info.getUnauthenticatedAttributes();
        return unsigned == null ? null : new AttributeTable(unsigned);
    }
}
