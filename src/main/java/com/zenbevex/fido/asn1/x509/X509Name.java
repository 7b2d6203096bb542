package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.DERObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * A distinguished name. The string form ("CN=..., O=..., C=...") is read in the order written,
 * the first RDN being encoded first; parsing is BouncyCastle's.
 */
public class X509Name
    extends ASN1Encodable
{
    private final X500Name name;

    public X509Name(String dirName)
    {
        this.name = new X500Name(BCStyle.INSTANCE, dirName);
    }

    public String toString()
    {
        return name.toString();
    }

    public DERObject getDERObject()
    {
        return DERObject.fromPrimitive(name.toASN1Primitive());
    }
}
