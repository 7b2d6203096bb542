package certificate;

import java.security.cert.X509Certificate;

/**
 * One certificate of the certificate tasks (GPKI or NPKI, see getType), with its names, serial
 * number and encoding.
 */
public interface CertificateHolder {
    String getIssuer();

    String getSerialNumber();

    String getSubject();

    X509Certificate getX509Certificate();

    byte[] getEncoded();

    /** "GPKI" or "NPKI". */
    String getType();
}
