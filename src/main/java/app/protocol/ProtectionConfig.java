package app.protocol;

import b2.ContentInfo;
import c6.CertificateHolder;
import c6.KeyParams;

public final class ProtectionConfig {
    public String algorithm;

    public ContentInfo key;

    public String alias;

    public String password;
    public KeyParams provider;
    public byte[] salt;
    public CertificateHolder store;
}
