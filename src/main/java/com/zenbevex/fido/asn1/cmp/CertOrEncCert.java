package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CertOrEncCert ::= CHOICE { certificate [0] CMPCertificate, encryptedCert [1] EncryptedValue }
 * </pre>
 */
public class CertOrEncCert
    extends ASN1Encodable
    implements ASN1Choice
{
    private final ASN1TaggedObject tagged;

    private CertOrEncCert(ASN1TaggedObject tagged)
    {
        this.tagged = tagged;
    }

    public static CertOrEncCert getInstance(Object obj)
    {
        if (obj instanceof CertOrEncCert) {
            return (CertOrEncCert)obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            return new CertOrEncCert((ASN1TaggedObject)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * Null when the certificate came encrypted.
     */
    public CMPCertificate getCertificate()
    {
        if (tagged.getTagNo() != 0) {
            return null;
        }
        return CMPCertificate.getInstance(tagged.getObject());
    }

    public DERObject getDERObject()
    {
        return tagged;
    }
}
