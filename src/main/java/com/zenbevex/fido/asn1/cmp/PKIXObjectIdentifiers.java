package com.zenbevex.fido.asn1.cmp;

import com.zenbevex.fido.asn1.DERObjectIdentifier;

/**
 * PKIX CMP/CRMF identifiers (RFC 4210, RFC 4211).
 */
public interface PKIXObjectIdentifiers
{
    /** id-it-caProtEncCert */
    DERObjectIdentifier caProtEncCert = new DERObjectIdentifier("1.3.6.1.5.5.7.4.1");
    /** id-regCtrl-oldCertID */
    DERObjectIdentifier oldCertId = new DERObjectIdentifier("1.3.6.1.5.5.7.5.1.5");
}
