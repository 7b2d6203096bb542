/*
 * Groups the key, certificate, password and salt settings for message protection;
 * ProtectedDataVerifier's constructor reads only password.
 */
package app.protocol;

import certificate.CertificateHolder;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;

public final class ProtectionConfig {
    public String algorithm;

    public PublicKeyInfo key;

    public String alias;

    public String password;
    public EncodableKey provider;
    public byte[] salt;
    public CertificateHolder store;
}
