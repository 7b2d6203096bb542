package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DEROctetString;

/**
 * <pre>
 * SubjectKeyIdentifier ::= OCTET STRING
 * </pre>
 */
public class SubjectKeyIdentifier
    extends ASN1Encodable
{
    private final byte[] keyidentifier;

    public SubjectKeyIdentifier(byte[] keyid)
    {
        this.keyidentifier = keyid;
    }

    public static SubjectKeyIdentifier getInstance(Object obj)
    {
        if (obj instanceof SubjectKeyIdentifier) {
            return (SubjectKeyIdentifier)obj;
        }
        if (obj instanceof ASN1OctetString) {
            return new SubjectKeyIdentifier(((ASN1OctetString)obj).getOctets());
        }
        throw new IllegalArgumentException("Invalid SubjectKeyIdentifier: " + (obj == null ? null : obj.getClass().getName()));
    }

    public byte[] getKeyIdentifier()
    {
        return keyidentifier;
    }

    public DERObject getDERObject()
    {
        return new DEROctetString(keyidentifier);
    }
}
