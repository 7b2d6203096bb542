package com.zenbevex.fido.asn1;

/**
 * Marks a CHOICE type: it is written as its chosen alternative, so it must never be tagged
 * implicitly.
 */
public interface ASN1Choice
{
}
