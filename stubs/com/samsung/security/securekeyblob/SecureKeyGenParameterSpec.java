// Stand-in for com.samsung.security.securekeyblob.SecureKeyGenParameterSpec, the platform's parameters
// for a key generated in the device's secure key storage: holds what the builder is given.
package com.samsung.security.securekeyblob;

public class SecureKeyGenParameterSpec {
    private final byte[] serviceId;
    private final String algorithm;
    private final int keySize;
    private final int purpose;
    private final String[] digests;
    private final String[] encryptionPaddings;

    private SecureKeyGenParameterSpec(Builder builder) {
        serviceId = builder.serviceId;
        algorithm = builder.algorithm;
        keySize = builder.keySize;
        purpose = builder.purpose;
        digests = builder.digests;
        encryptionPaddings = builder.encryptionPaddings;
    }

    public byte[] getServiceId() {
        return serviceId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getKeySize() {
        return keySize;
    }

    public int getPurpose() {
        return purpose;
    }

    public String[] getDigests() {
        return digests;
    }

    public String[] getEncryptionPaddings() {
        return encryptionPaddings;
    }

    public static final class Builder {
        private final byte[] serviceId;
        private final String algorithm;
        private int keySize;
        private int purpose;
        private String[] digests;
        private String[] encryptionPaddings;

        public Builder(byte[] serviceId, String algorithm) {
            this.serviceId = serviceId;
            this.algorithm = algorithm;
        }

        public Builder setKeySize(int keySize) {
            this.keySize = keySize;
            return this;
        }

        public Builder setPurpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder setDigests(String[] digests) {
            this.digests = digests;
            return this;
        }

        public Builder setEncryptionPaddings(String[] encryptionPaddings) {
            this.encryptionPaddings = encryptionPaddings;
            return this;
        }

        public SecureKeyGenParameterSpec build() {
            return new SecureKeyGenParameterSpec(this);
        }
    }
}
