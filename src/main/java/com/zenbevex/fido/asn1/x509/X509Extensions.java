package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.DERObjectIdentifier;

/**
 * Identifiers of the certificate extensions read here.
 */
public class X509Extensions
{
    public static final DERObjectIdentifier SubjectKeyIdentifier = new DERObjectIdentifier("2.5.29.14");
    public static final DERObjectIdentifier SubjectAlternativeName = new DERObjectIdentifier("2.5.29.17");
    public static final DERObjectIdentifier CertificatePolicies = new DERObjectIdentifier("2.5.29.32");
}
