package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * ErrorMsgContent ::= SEQUENCE { pKIStatusInfo PKIStatusInfo, errorCode INTEGER OPTIONAL,
 *                                errorDetails PKIFreeText OPTIONAL }
 * </pre>
 */
public class ErrorMsgContent
    extends ASN1Encodable
{
    private final ASN1Sequence seq;

    private ErrorMsgContent(ASN1Sequence seq)
    {
        this.seq = seq;
    }

    public static ErrorMsgContent getInstance(Object obj)
    {
        if (obj instanceof ErrorMsgContent) {
            return (ErrorMsgContent)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new ErrorMsgContent((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    public PKIStatusInfo getPKIStatusInfo()
    {
        return PKIStatusInfo.getInstance(seq.getObjectAt(0));
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
