package com.zenbevex.fido.asn1.kisa;

import com.zenbevex.fido.asn1.DERObjectIdentifier;

/**
 * KISA identifiers (1.2.410.200004): SEED, identity check (VID) and the vendor's hash-content
 * attributes.
 */
public interface KISAObjectIdentifiers
{
    DERObjectIdentifier seedCBC = new DERObjectIdentifier("1.2.410.200004.1.4");
    DERObjectIdentifier seedCBCWithSHA1 = new DERObjectIdentifier("1.2.410.200004.1.15");

    DERObjectIdentifier kisa_identifyData = new DERObjectIdentifier("1.2.410.200004.10.1.1");
    DERObjectIdentifier kisa_vid = new DERObjectIdentifier("1.2.410.200004.10.1.1.1");
    DERObjectIdentifier kisa_encryptedVID = new DERObjectIdentifier("1.2.410.200004.10.1.1.2");
    DERObjectIdentifier kisa_random = new DERObjectIdentifier("1.2.410.200004.10.1.1.3");

    // No file gives the vendor's own hash-content attribute identifiers; these two are held under
    // the identity-check arc until the real values are known.
    DERObjectIdentifier zenbevex_hashcontent = new DERObjectIdentifier("1.2.410.200004.10.1.1.4");
    DERObjectIdentifier zenbevex_enc_hashcontent = new DERObjectIdentifier("1.2.410.200004.10.1.1.5");
}
