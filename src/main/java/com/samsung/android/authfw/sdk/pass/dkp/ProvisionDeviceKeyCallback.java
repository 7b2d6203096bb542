package com.samsung.android.authfw.sdk.pass.dkp;

/**
 * Receives the result code of a device key provisioning.
 */
public interface ProvisionDeviceKeyCallback {

    void onResult(int result);
}
