package security.cert;

import java.io.IOException;

import asn1.AsnPrimitive;
import asn1.AsnSequence;
import asn1.DerTaggedObject;
import bytes.ByteArrays;
import certificate.CertificateHolder;
import analytics.util.CommonUtils;
import exceptions.AuthCertificateException;
import exceptions.CertificateBaseException;
import exceptions.CmpException2;
import x509.DistinguishedName;
import x509.PublicKeyInfo;

public final class GpkiCertificateFactory {
    // 0 = GPKI, 1 = detect from the certificate, anything else = NPKI
    public final int type;

    public GpkiCertificateFactory(int type) {
        this.type = type;
    }

    /**
     * Returns "GPKI" when the subject key algorithm is 1.2.410.200004.1.21, or when the issuer
     * contains either marker checked below, ignoring case. Anything else is "NPKI". Expects DER
     * input.
     */
    public static String detectType(byte[] data) throws IOException {
        AsnSequence certificate = AsnSequence.getInstance(AsnPrimitive.fromByteArray(data));
        // An X.509 certificate is a sequence of tbsCertificate, signature algorithm and signature
        // value.
        if (certificate.elements.size() != 3) {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }
        AsnSequence tbsCertificate = (AsnSequence) certificate.getObjectAt(0);
        // without an explicit version tag every field sits one position earlier
        int offset = tbsCertificate.getObjectAt(0) instanceof DerTaggedObject ? 0 : -1;
        // With the version tag, index 6 is subjectPublicKeyInfo and index 3 is the issuer; without
        // it they are 5 and 2.
        boolean equals = PublicKeyInfo.getInstance(tbsCertificate.getObjectAt(offset + 6))
                .algorithm.objectId.id.equals("1.2.410.200004.1.21");
        String str = "GPKI";
        if (!equals) {
            String issuer = DistinguishedName.getInstance(tbsCertificate.getObjectAt(offset + 3))
                    .format(true, DistinguishedName.defaultSymbols);
            if (issuer.toUpperCase().indexOf("OU=GPKI") == -1 && issuer.toUpperCase().indexOf("O=GOVERNMENT OF KOREA") == -1) {
                return "NPKI";
            }
        }
        return str;
    }

    public final CertificateHolder createCertificate(byte[] data) throws CertificateBaseException {
        switch (this.type) {
            case 0:
                try {
                    GpkiCertificate gpkiCertificate = new GpkiCertificate();
                    gpkiCertificate.oracle = null;
                    gpkiCertificate.javaSE = null;
                    gpkiCertificate.encoded = null;
                    gpkiCertificate.load(data);
                    return gpkiCertificate;
                } catch (AuthCertificateException e) {
                    throw new CmpException2(e.getMessage(), e);
                }
            case 1: {
                // PEM is decoded here because detectType parses DER. The decoded bytes are passed
                // on, so the same 27-byte minimum applies.
                byte[] header = new byte[27];
                System.arraycopy(data, 0, header, 0, header.length);
                if (ByteArrays.areEqual(header, "-----BEGIN CERTIFICATE-----".getBytes())) {
                    data = CommonUtils.decodeBase64(ByteArrays.stripWhitespace(ByteArrays.stripPemArmor(new String(data))));
                }
                try {
                    String detectedType = detectType(data);
                    GpkiCertificateFactory factory;
                    if (detectedType.equals("NPKI")) {
                        factory = new GpkiCertificateFactory(2);
                    } else {
                        if (!detectedType.equals("GPKI")) {
                            throw new IllegalArgumentException(detectedType.concat(" KeyFactory not available"));
                        }
                        factory = new GpkiCertificateFactory(0);
                    }
                    // Recurses with a concrete type, 2 for NPKI and 0 for GPKI, so this branch
                    // runs only once per call.
                    return factory.createCertificate(data);
                } catch (IOException e) {
                    // Parse errors from detectType are rethrown as CmpException2, with the
                    // IOException kept as rootCause.
                    CertificateBaseException exception = new CmpException2(e.getMessage(), 0);
                    exception.rootCause = e;
                    throw exception;
                }
            }
            default:
                try {
                    return new NpkiCertificate(data);
                } catch (AuthCertificateException e) {
                    throw new CmpException2(e.getMessage(), e);
                }
        }
    }
}
