package com.zenbevex.fido.jce;

/**
 * A distinguished name given as a string ("cn=..."), as BouncyCastle's X509Principal reads it.
 */
public class X509Principal
    extends org.bouncycastle.jce.X509Principal
{
    public X509Principal(String name)
    {
        super(name);
    }
}
