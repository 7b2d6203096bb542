package com.zenbevex.fido.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

/**
 * Base of the ASN.1 structures: a structure says what DER object it is, and its encoding, equality
 * and hash follow from that object.
 */
public abstract class ASN1Encodable
    implements DEREncodable
{
    public abstract DERObject getDERObject();

    public byte[] getEncoded()
        throws IOException
    {
        return getDERObject().toASN1Primitive().getEncoded(ASN1Encoding.DER);
    }

    public int hashCode()
    {
        return getDERObject().toASN1Primitive().hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DEREncodable)) {
            return false;
        }
        return getDERObject().toASN1Primitive().equals(((DEREncodable)o).getDERObject().toASN1Primitive());
    }
}
