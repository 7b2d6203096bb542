/*
 * Lists the three key specs accepted by DeviceAttestationKey.getSakParam, each carrying a fixed
 * integer returned by getSpec.
 */
package com.samsung.android.authfw.trustzone;

public enum DeviceAttestationKeySpec {
    DEFAULT(1),
    SECP384R1_SHA384withECDSA(2),
    RSA4096_OAEPwithSHA1andMGF1PaddingSHA1(3);
    
    private final int type;

    private DeviceAttestationKeySpec(int keyspec) {
        this.type = keyspec;
    }

    public int getSpec() {
        return this.type;
    }
}
