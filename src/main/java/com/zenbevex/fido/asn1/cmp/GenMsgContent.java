package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * GenMsgContent ::= SEQUENCE OF InfoTypeAndValue
 * </pre>
 */
public class GenMsgContent
    extends ASN1Encodable
{
    private final ASN1Sequence content;

    public GenMsgContent(ASN1Sequence content)
    {
        this.content = content;
    }

    public DERObject getDERObject()
    {
        return content;
    }
}
