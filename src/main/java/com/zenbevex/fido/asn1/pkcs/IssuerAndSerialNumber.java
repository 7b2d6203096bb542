package com.zenbevex.fido.asn1.pkcs;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.DERInteger;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.x509.X509Name;

import java.math.BigInteger;

/**
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }
 * </pre>
 */
public class IssuerAndSerialNumber
    extends ASN1Encodable
{
    private final X509Name name;
    private final DERInteger certSerialNumber;

    public IssuerAndSerialNumber(X509Name name, BigInteger certSerialNumber)
    {
        this.name = name;
        this.certSerialNumber = new DERInteger(certSerialNumber);
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(name);
        v.add(certSerialNumber);
        return new DERSequence(v);
    }
}
