package com.zenbevex.fido.asn1;

/**
 * Anything that can be written as a DER object.
 */
public interface DEREncodable
{
    DERObject getDERObject();
}
