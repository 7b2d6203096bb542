package com.zenbevex.fido.asn1.pkcs;

import com.zenbevex.fido.asn1.DERObjectIdentifier;

/**
 * PKCS identifiers used here.
 */
public interface PKCSObjectIdentifiers
{
    DERObjectIdentifier rsaEncryption = new DERObjectIdentifier("1.2.840.113549.1.1.1");
    DERObjectIdentifier sha256WithRSAEncryption = new DERObjectIdentifier("1.2.840.113549.1.1.11");
    DERObjectIdentifier pkcs5PBES2 = new DERObjectIdentifier("1.2.840.113549.1.5.13");
    DERObjectIdentifier id_PBKDF2 = new DERObjectIdentifier("1.2.840.113549.1.5.12");
    DERObjectIdentifier data = new DERObjectIdentifier("1.2.840.113549.1.7.1");
    DERObjectIdentifier signedData = new DERObjectIdentifier("1.2.840.113549.1.7.2");
    DERObjectIdentifier envelopedData = new DERObjectIdentifier("1.2.840.113549.1.7.3");
}
