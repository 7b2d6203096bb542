// Stand-in for com.samsung.security.securekeyblob.SecureKeyResult, what the platform's secure key
// storage returns for a generated key: the service id, the wrapped key and its attestation chain.
package com.samsung.security.securekeyblob;

import java.security.cert.Certificate;

public class SecureKeyResult {
    private final byte[] serviceId;
    private final byte[] serviceKey;
    private final Certificate[] certificates;

    public SecureKeyResult(byte[] serviceId, byte[] serviceKey, Certificate[] certificates) {
        this.serviceId = serviceId;
        this.serviceKey = serviceKey;
        this.certificates = certificates;
    }

    public byte[] getServiceID() {
        return serviceId;
    }

    public byte[] getServiceKey() {
        return serviceKey;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }
}
