// Stand-in for the government PKI toolkit's (GPKI API) certificate, a native toolkit that no registry
// serves: the certificate is read through the JCA (BouncyCastle) and answers its names, serial number
// and key from there. The callers make no licence call of the toolkit, so none is carried here.
package com.gpki.gpkiapi.cert;

import com.gpki.gpkiapi.crypto.PublicKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class X509Certificate {
    private final java.security.cert.X509Certificate cert;

    public X509Certificate(byte[] encoded) throws GpkiApiException {
        try {
            cert = (java.security.cert.X509Certificate) CertificateFactory
                    .getInstance("X.509", new BouncyCastleProvider())
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (CertificateException | RuntimeException e) {
            throw new GpkiApiException("invalid certificate: " + e.getMessage(), e);
        }
        if (cert == null) {
            throw new GpkiApiException("invalid certificate: no data");
        }
    }

    public String getIssuerDN() throws GpkiApiException {
        return cert.getIssuerX500Principal().getName();
    }

    public String getSubjectDN() throws GpkiApiException {
        return cert.getSubjectX500Principal().getName();
    }

    public BigInteger getSerialNumber() throws GpkiApiException {
        return cert.getSerialNumber();
    }

    public PublicKey getSubjectPublicKeyInfo() throws GpkiApiException {
        return new PublicKey(cert.getPublicKey());
    }
}
