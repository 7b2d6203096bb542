package com.zenbevex.fido.asn1;

import java.io.OutputStream;

public class ASN1OutputStream
    extends DEROutputStream
{
    public ASN1OutputStream(OutputStream os)
    {
        super(os);
    }
}
