/*
 * Names attestation key types with fixed integers. getSakType here yields only NONE, SAK_V2 or
 * SAKM_V1.
 */
package com.samsung.android.authfw.trustzone;

public enum DeviceAttestationKeyType {
    NONE(0),
    DRK(1),
    SAK_V2(2),
    SAKM_V1(3);
    
    private final int type;

    private DeviceAttestationKeyType(int sty) {
        this.type = sty;
    }

    public int getType() {
        return this.type;
    }
}
