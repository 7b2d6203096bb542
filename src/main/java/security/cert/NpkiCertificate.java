/*
 * Parses certificate bytes with Bouncy Castle's X509CertParser in the constructor and serves
 * issuer, subject, serial and encoding from the resulting X509Certificate. encoded is taken from
 * the parsed certificate, so it holds that certificate's own encoding rather than the input bytes,
 * and toString wraps it as PEM.
 */
package security.cert;

import org.bouncycastle.jce.provider.X509CertParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import certificate.CertificateHolder;
import com.d.a.a.exception.CertDecodeException;
import com.quaberex.sdk.core.io.PemOutputStream;
import org.bouncycastle.x509.util.StreamParsingException;

public final class NpkiCertificate implements CertificateHolder {
    public X509Certificate javaSE = null;
    public byte[] encoded = null;

    /**
     * Only the first certificate read from the stream is kept; parse and re-encode failures both
     * use the same message key.
     */
    public NpkiCertificate(byte[] data) throws CertDecodeException {
        X509CertParser x509CertParser = new X509CertParser();
        x509CertParser.engineInit(new ByteArrayInputStream(data));
        try {
            this.javaSE = (X509Certificate) x509CertParser.engineRead();
            this.encoded = this.javaSE.getEncoded();
        } catch (StreamParsingException e) {
            throw new CertDecodeException("sg.certificate.failCertificateDecoding", e);
        } catch (CertificateEncodingException e) {
            throw new CertDecodeException("sg.certificate.failCertificateDecoding", e);
        }
    }

    @Override
    public final String getIssuer() {
        return this.javaSE.getIssuerDN().getName();
    }

    @Override
    public final String getSerialNumber() {
        return this.javaSE.getSerialNumber().toString();
    }

    @Override
    public final String getSubject() {
        return this.javaSE.getSubjectDN().getName();
    }

    @Override
    public final X509Certificate getX509Certificate() {
        return this.javaSE;
    }

    /**
     * Returns the field's array directly, not a copy.
     */
    @Override
    public final byte[] getEncoded() {
        return this.encoded;
    }

    @Override
    public final String getType() {
        return "NPKI";
    }

    /**
     * Works like GpkiCertificate.toString: the encoded bytes go out between the PEM markers and
     * the buffer is read with the platform default charset.
     */
    @Override
    public final String toString() {
        byte[] data = this.encoded;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PemOutputStream pemOutputStream = new PemOutputStream(byteArrayOutputStream,
                "-----BEGIN CERTIFICATE-----", "-----END CERTIFICATE-----");
        try {
            pemOutputStream.write(data);
            pemOutputStream.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        return byteArrayOutputStream.toString();
    }
}
