package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;

import java.math.BigInteger;

/**
 * <pre>
 * PKIStatusInfo ::= SEQUENCE { status PKIStatus, statusString PKIFreeText OPTIONAL,
 *                              failInfo PKIFailureInfo OPTIONAL }
 * </pre>
 */
public class PKIStatusInfo
    extends ASN1Encodable
{
    private final ASN1Sequence seq;
    private final DERInteger status;
    private PKIFreeText statusString;

    public PKIStatusInfo(ASN1Sequence seq)
    {
        this.seq = seq;
        this.status = DERInteger.getInstance(seq.getObjectAt(0));
        if (seq.size() > 1 && seq.getObjectAt(1) instanceof ASN1Sequence) {
            this.statusString = PKIFreeText.getInstance(seq.getObjectAt(1));
        }
    }

    public static PKIStatusInfo getInstance(Object obj)
    {
        if (obj == null || obj instanceof PKIStatusInfo) {
            return (PKIStatusInfo)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new PKIStatusInfo((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public BigInteger getStatus()
    {
        return status.getValue();
    }

    /**
     * Null when the status carries no text.
     */
    public PKIFreeText getStatusString()
    {
        return statusString;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
