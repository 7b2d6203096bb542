package com.zenbevex.fido.asn1;

/**
 * A character string type.
 */
public interface DERString
{
    String getString();
}
