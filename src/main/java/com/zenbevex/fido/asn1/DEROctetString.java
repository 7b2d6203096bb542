package com.zenbevex.fido.asn1;

import java.io.IOException;

public class DEROctetString
    extends ASN1OctetString
{
    public DEROctetString(byte[] string)
    {
        super(string);
    }

    /**
     * The octets are the DER encoding of obj.
     */
    public DEROctetString(DEREncodable obj)
        throws IOException
    {
        super(obj.getDERObject().getEncoded());
    }
}
