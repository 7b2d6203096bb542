package com.zenbevex.fido.jce;

import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.jce.provider.zenbevexProvider;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Builds version 1 (extension-free) X.509 certificates, signing with the zenbevex provider;
 * BouncyCastle's generator does the encoding.
 */
@SuppressWarnings("deprecation")
public class X509V1CertificateGenerator
{
    private final org.bouncycastle.x509.X509V1CertificateGenerator gen = new org.bouncycastle.x509.X509V1CertificateGenerator();

    public void setSerialNumber(BigInteger serialNumber)
    {
        gen.setSerialNumber(serialNumber);
    }

    public void setIssuerDN(X509Principal issuer)
    {
        gen.setIssuerDN(issuer);
    }

    public void setSubjectDN(X509Principal subject)
    {
        gen.setSubjectDN(subject);
    }

    public void setNotBefore(Date date)
    {
        gen.setNotBefore(date);
    }

    public void setNotAfter(Date date)
    {
        gen.setNotAfter(date);
    }

    public void setPublicKey(PublicKey key)
    {
        gen.setPublicKey(key);
    }

    /**
     * signatureAlgorithm names the algorithm for the provider; sigOID is the identifier it has in
     * the certificate.
     */
    public void setSignatureAlgorithm(String signatureAlgorithm, DERObjectIdentifier sigOID)
    {
        gen.setSignatureAlgorithm(signatureAlgorithm);
    }

    public X509Certificate generateX509Certificate(PrivateKey key)
        throws Exception
    {
        return gen.generate(key, zenbevexProvider.PROVIDER);
    }
}
