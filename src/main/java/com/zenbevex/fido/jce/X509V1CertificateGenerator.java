package com.zenbevex.fido.jce;

import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.jce.provider.zenbevexProvider;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Builds version 1 (extension-free) X.509 certificates, signing with the zenbevex provider;
 * BouncyCastle's certificate builder does the encoding.
 */
public class X509V1CertificateGenerator
{
    private BigInteger serialNumber;
    private X509Principal issuer;
    private X509Principal subject;
    private Date notBefore;
    private Date notAfter;
    private PublicKey publicKey;
    private String signatureAlgorithm;

    public void setSerialNumber(BigInteger serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public void setIssuerDN(X509Principal issuer)
    {
        this.issuer = issuer;
    }

    public void setSubjectDN(X509Principal subject)
    {
        this.subject = subject;
    }

    public void setNotBefore(Date date)
    {
        this.notBefore = date;
    }

    public void setNotAfter(Date date)
    {
        this.notAfter = date;
    }

    public void setPublicKey(PublicKey key)
    {
        this.publicKey = key;
    }

    /**
     * signatureAlgorithm names the algorithm for the provider; sigOID is the identifier it has in
     * the certificate, which the name gives as well.
     */
    public void setSignatureAlgorithm(String signatureAlgorithm, DERObjectIdentifier sigOID)
    {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public X509Certificate generateX509Certificate(PrivateKey key)
        throws Exception
    {
        JcaX509v1CertificateBuilder builder = new JcaX509v1CertificateBuilder(
                X500Name.getInstance(issuer.toASN1Primitive()), serialNumber, notBefore, notAfter,
                X500Name.getInstance(subject.toASN1Primitive()), publicKey);
        return new JcaX509CertificateConverter().setProvider(zenbevexProvider.PROVIDER).getCertificate(
                builder.build(new JcaContentSignerBuilder(signatureAlgorithm).setProvider(zenbevexProvider.PROVIDER).build(key)));
    }
}
