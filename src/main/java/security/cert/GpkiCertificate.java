/*
 * Wraps one certificate parsed twice from the same bytes: once by the gpkiapi X509Certificate into
 * oracle, which serves issuer, subject, serial and public key, and once by the registered
 * provider's X.509 CertificateFactory into javaSE. load must run first; it accepts PEM or DER,
 * keeps the decoded bytes in encoded, and toString turns them back into PEM. gpkiapi exceptions in
 * the getters are rethrown as IllegalStateException carrying only the message.
 */
package security.cert;

import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PublicKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import certificate.CertificateHolder;
import com.d.a.a.exception.CertDecodeException;
import com.quaberex.sdk.core.io.PemOutputStream;
import com.quaberex.sdk.util.codec.Base64;
import com.quaberex.sdk.util.codec.HexEncoder;
import text.Strings;

public final class GpkiCertificate implements CertificateHolder {
    public X509Certificate oracle;
    public java.security.cert.X509Certificate javaSE;
    public byte[] encoded;

    static {
        // checks that the identifier is a well-formed OID
        String oid = "1.2.410.200004.1.21";
        // The scan runs from the last character back to index 2, so "1.2.3" passes, while "1..3"
        // fails because the dot at index 2 is reached with no digit seen after it.
        boolean valid = false;
        // The second character must be a dot and the first must be 0, 1 or 2.
        if (oid.charAt(1) == '.') {
            char first = oid.charAt(0);
            if (first >= '0' && first <= '2') {
                boolean digitSeen = false;
                int index = oid.length() - 1;
                while (true) {
                    if (index < 2) {
                        valid = digitSeen;
                        break;
                    }
                    char ch = oid.charAt(index);
                    if ('0' <= ch && ch <= '9') {
                        digitSeen = true;
                    } else {
                        // A dot is accepted only after at least one digit, which rules out empty
                        // components and a trailing dot.
                        if (ch != '.' || !digitSeen) {
                            break;
                        }
                        digitSeen = false;
                    }
                    index--;
                }
            }
        }
        // Thrown during class initialisation, so a failed check leaves the class unusable.
        if (!valid) {
            throw new IllegalArgumentException(Strings.concat("string ", oid) + " not an OID");
        }
    }

    /**
     * Like the other gpkiapi getters, this reads oracle and so needs a successful load first.
     */
    @Override
    public final String getIssuer() {
        try {
            return this.oracle.getIssuerDN();
        } catch (GpkiApiException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public final String getSerialNumber() {
        try {
            return this.oracle.getSerialNumber().toString();
        } catch (GpkiApiException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public final String getSubject() {
        try {
            return this.oracle.getSubjectDN();
        } catch (GpkiApiException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public final java.security.cert.X509Certificate getX509Certificate() {
        return this.javaSE;
    }

    public final void load(byte[] data) throws CertDecodeException {
        // 27 bytes is the length of the PEM begin marker; input shorter than that makes arraycopy
        // throw before any parsing.
        byte[] header = new byte[27];
        System.arraycopy(data, 0, header, 0, header.length);
        if (!HexEncoder.areEqual(header, "-----BEGIN CERTIFICATE-----".getBytes())) {
            // Input without the marker is stored unchanged and parsed as DER.
            this.encoded = data;
        } else {
            // For PEM, the normalised text between the markers is Base64-decoded, so encoded holds
            // the decoded body rather than the PEM text.
            this.encoded = Base64.decode(HexEncoder.extractBetween(HexEncoder.normalize(new String(data)),
                    "-----BEGIN CERTIFICATE-----", "-----END CERTIFICATE-----"));
        }
        // encoded is set before parsing, so it still holds the bytes if either parser fails. All
        // three failure types surface as CertDecodeException.
        try {
            this.oracle = new X509Certificate(this.encoded);
            // registers the provider before the lookup
            com.ellazo.security.EllazoProvider.addProvider();
            // NoSuchProviderException is thrown here if the provider name is not registered.
            this.javaSE = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", com.ellazo.security.EllazoProvider.PROVIDER_NAME)
                    .generateCertificate(new ByteArrayInputStream(this.encoded));
        } catch (GpkiApiException e) {
            throw new CertDecodeException(e);
        } catch (CertificateException e) {
            throw new CertDecodeException(e);
        } catch (NoSuchProviderException e) {
            throw new CertDecodeException(e);
        }
    }

    public final PublicKey getPublicKey() {
        try {
            return this.oracle.getSubjectPublicKeyInfo();
        } catch (GpkiApiException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Returns the field's array itself, so changes made by the caller show up in later toString
     * output.
     */
    @Override
    public final byte[] getEncoded() {
        return this.encoded;
    }

    @Override
    public final String getType() {
        return "GPKI";
    }

    /**
     * Writes encoded between the PEM markers through PemOutputStream, flushes before reading the
     * buffer, and decodes it with the platform default charset.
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
