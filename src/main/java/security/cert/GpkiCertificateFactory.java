/*
 * Turns certificate bytes into a CertificateHolder whose kind is set by type: GpkiCertificate,
 * NpkiCertificate, or, in detect mode, whichever kind detectType picks after any PEM wrapper is
 * stripped. Detection delegates to a fresh factory with a fixed type, so it recurses at most one
 * level.
 */
package security.cert;

import java.io.IOException;

import certificate.CertificateHolder;
import com.d.a.a.exception.CertDecodeException;
import com.d.a.a.exception.CertProcessingException;
import com.quaberex.sdk.util.codec.Base64;
import com.quaberex.sdk.util.codec.HexEncoder;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public final class GpkiCertificateFactory {
    // 0 = GPKI, 1 = detect from the certificate, anything else = NPKI
    public final int type;

    public GpkiCertificateFactory(int type) {
        this.type = type;
    }

    /**
     * Expects the outer DER sequence to have exactly three elements; inside the TBS part, with the
     * version tag present, index 6 is subjectPublicKeyInfo and index 3 the issuer. Returns GPKI
     * when the key algorithm OID matches the constant or the issuer holds either marker, otherwise
     * NPKI.
     */
    public static String detectType(byte[] data) throws IOException {
        ASN1Sequence certificate = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(data));
        if (certificate.size() != 3) {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }
        ASN1Sequence tbsCertificate = ASN1Sequence.getInstance(certificate.getObjectAt(0));
        // without an explicit version tag every field sits one position earlier
        int offset = tbsCertificate.getObjectAt(0) instanceof ASN1TaggedObject ? 0 : -1;
        boolean equals = SubjectPublicKeyInfo.getInstance(tbsCertificate.getObjectAt(offset + 6))
                .getAlgorithm().getAlgorithm().getId().equals("1.2.410.200004.1.21");
        String str = "GPKI";
        if (!equals) {
            String issuer = X500Name.getInstance(tbsCertificate.getObjectAt(offset + 3)).toString();
            // Both issuer markers are matched against the upper-cased name, so the test ignores
            // case.
            if (issuer.toUpperCase().indexOf("OU=GPKI") == -1 && issuer.toUpperCase().indexOf("O=GOVERNMENT OF KOREA") == -1) {
                return "NPKI";
            }
        }
        return str;
    }

    public final CertificateHolder createCertificate(byte[] data) throws CertProcessingException {
        switch (this.type) {
            case 0:
                try {
                    GpkiCertificate gpkiCertificate = new GpkiCertificate();
                    // The fields start null and are filled by load.
                    gpkiCertificate.oracle = null;
                    gpkiCertificate.javaSE = null;
                    gpkiCertificate.encoded = null;
                    gpkiCertificate.load(data);
                    return gpkiCertificate;
                } catch (CertDecodeException e) {
                    throw new CertProcessingException(e.getMessage(), e);
                }
            case 1: {
                // The input must be at least 27 bytes here too, or arraycopy throws.
                byte[] header = new byte[27];
                System.arraycopy(data, 0, header, 0, header.length);
                if (HexEncoder.areEqual(header, "-----BEGIN CERTIFICATE-----".getBytes())) {
                    // The decoded DER replaces data, so the delegated factory receives DER rather
                    // than PEM.
                    data = Base64.decode(HexEncoder.extractBetween(HexEncoder.normalize(new String(data)),
                            "-----BEGIN CERTIFICATE-----", "-----END CERTIFICATE-----"));
                }
                try {
                    // The IllegalArgumentException for a wrong-sized sequence is not caught here
                    // and reaches the caller unchanged.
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
                    // The delegate's type is 0 or 2, so this call never re-enters case 1.
                    return factory.createCertificate(data);
                } catch (IOException e) {
                    // Parse errors from detectType are rethrown with the IOException's message,
                    // keeping it as the cause.
                    throw new CertProcessingException(e);
                }
            }
            default:
                try {
                    // Any type other than 0 or 1 is parsed as NpkiCertificate.
                    return new NpkiCertificate(data);
                } catch (CertDecodeException e) {
                    throw new CertProcessingException(e.getMessage(), e);
                }
        }
    }
}
