package com.samsung.android.authfw.sdk.pass.dkp;

/**
 * The device keys a caller can have provisioned; the constant's name is what travels to the
 * service.
 */
public enum DeviceKeyType {
    FIDO_FINGERPRINT,
    FIDO_FACEPRINT,
    FIDO_IRIS,
    PASSKEY
}
