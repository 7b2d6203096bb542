// Stand-in for com.samsung.android.knox.tima.iccc.SemIntegrityControlCheckCenterServiceManager, the
// platform's integrity check center: there is none here, so it reports no device status (null).
package com.samsung.android.knox.tima.iccc;

public class SemIntegrityControlCheckCenterServiceManager {
    public String getDeviceStatus(int componentType, String nonce) {
        return null;
    }
}
