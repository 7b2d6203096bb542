package com.zenbevex.fido.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class DERObjectIdentifier
    extends DERObject
{
    private static final DefaultAlgorithmNameFinder NAMES = new DefaultAlgorithmNameFinder();

    private final ASN1ObjectIdentifier oid;

    public DERObjectIdentifier(String identifier)
    {
        this.oid = new ASN1ObjectIdentifier(identifier);
    }

    public static DERObjectIdentifier getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERObjectIdentifier) {
            return (DERObjectIdentifier)obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public String getId()
    {
        return oid.getId();
    }

    /**
     * The JCA name of the algorithm this identifier stands for ("SHA256", "RSA", ...), or the dotted
     * identifier itself where no name is known (providers also answer to OIDs).
     */
    public String getAlgName()
    {
        return NAMES.getAlgorithmName(oid);
    }

    public String toString()
    {
        return getId();
    }

    public ASN1Primitive toASN1Primitive()
    {
        return oid;
    }
}
