package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertRepMessage ::= SEQUENCE { caPubs [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL,
 *                               response SEQUENCE OF CertResponse }
 * </pre>
 */
public class CertRepMessage
    extends ASN1Encodable
{
    private final ASN1Sequence seq;
    private ASN1Sequence caPubs;
    private final ASN1Sequence response;

    private CertRepMessage(ASN1Sequence seq)
    {
        this.seq = seq;
        int index = 0;
        if (seq.size() > 1) {
            caPubs = ASN1Sequence.getInstance((ASN1TaggedObject)seq.getObjectAt(index++), true);
        }
        response = ASN1Sequence.getInstance(seq.getObjectAt(index));
    }

    public static CertRepMessage getInstance(Object obj)
    {
        if (obj instanceof CertRepMessage) {
            return (CertRepMessage)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CertRepMessage((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * Null when no CA certificates came with the answer.
     */
    public CMPCertificate[] getCaPubs()
    {
        if (caPubs == null) {
            return null;
        }
        CMPCertificate[] results = new CMPCertificate[caPubs.size()];
        for (int i = 0; i != results.length; i++) {
            results[i] = CMPCertificate.getInstance(caPubs.getObjectAt(i));
        }
        return results;
    }

    public CertResponse[] getResponse()
    {
        CertResponse[] results = new CertResponse[response.size()];
        for (int i = 0; i != results.length; i++) {
            results[i] = CertResponse.getInstance(response.getObjectAt(i));
        }
        return results;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
