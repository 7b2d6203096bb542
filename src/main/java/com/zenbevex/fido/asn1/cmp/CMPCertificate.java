package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;

/**
 * <pre>
 * CMPCertificate ::= CHOICE { x509v3PKCert Certificate, ... }
 * </pre>
 * Holds the X.509 certificate structure as read.
 */
public class CMPCertificate
    extends ASN1Encodable
    implements ASN1Choice
{
    private final ASN1Sequence x509v3PKCert;

    public CMPCertificate(ASN1Sequence x509v3PKCert)
    {
        this.x509v3PKCert = x509v3PKCert;
    }

    public static CMPCertificate getInstance(Object obj)
    {
        if (obj == null || obj instanceof CMPCertificate) {
            return (CMPCertificate)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new CMPCertificate((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("Invalid object: " + obj.getClass().getName());
    }

    public DERObject getDERObject()
    {
        return x509v3PKCert;
    }
}
