package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class DERNull
    extends DERObject
{
    public DERNull()
    {
    }

    public ASN1Primitive toASN1Primitive()
    {
        return org.bouncycastle.asn1.DERNull.INSTANCE;
    }
}
