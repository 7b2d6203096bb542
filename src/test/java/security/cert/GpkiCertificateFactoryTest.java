package security.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import certificate.CertificateHolder;
import com.d.a.a.exception.CertProcessingException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/** The factory tells GPKI from NPKI certificates by the issuer, and refuses what is no certificate. */
public class GpkiCertificateFactoryTest {

    private static byte[] certificate(String issuer) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Date now = new Date();
        return new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(7), now,
                new Date(now.getTime() + 86400000L), new X500Name("CN=holder,O=KICA,C=KR"), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
    }

    @Test
    public void detectsTypeFromIssuerAndReadsPem() throws Exception {
        byte[] npki = certificate("CN=CA131000031,OU=AccreditedCA,O=KICA,C=KR");
        String pem = "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(npki)
                + "\r\n-----END CERTIFICATE-----\r\n";
        CertificateHolder holder = new GpkiCertificateFactory(1).createCertificate(pem.getBytes());
        assertEquals("NPKI", holder.getType());
        assertArrayEquals(npki, holder.getEncoded());
        assertEquals("7", holder.getSerialNumber());

        CertificateHolder gpki = new GpkiCertificateFactory(1).createCertificate(
                certificate("CN=CA134100031,OU=GPKI,O=Government of Korea,C=KR"));
        assertEquals("GPKI", gpki.getType());
        assertEquals("7", gpki.getSerialNumber());
    }

    @Test
    public void refusesWhatIsNoCertificate() throws Exception {
        byte[] pair = new DERSequence(new ASN1Integer[] {new ASN1Integer(1), new ASN1Integer(2),
                new ASN1Integer(3), new ASN1Integer(4), new ASN1Integer(5), new ASN1Integer(6)}).getEncoded();
        byte[] wrongSize = new DERSequence(new ASN1Integer[] {new ASN1Integer(1), new ASN1Integer(2)}).getEncoded();
        try {
            GpkiCertificateFactory.detectType(wrongSize);
            fail("two elements taken for a certificate");
        } catch (IllegalArgumentException expected) {
            assertEquals("sequence wrong size for a certificate", expected.getMessage());
        }
        byte[] truncated = java.util.Arrays.copyOf(certificate("CN=CA,O=KICA,C=KR"), 200);
        try {
            new GpkiCertificateFactory(1).createCertificate(truncated);
            fail("truncated certificate taken");
        } catch (CertProcessingException expected) {
        }
        try {
            new GpkiCertificateFactory(2).createCertificate(pair);
            fail("a sequence of integers taken for an NPKI certificate");
        } catch (CertProcessingException expected) {
        }
    }
}
