/*
 * Chooses attestation key parameters and detects which key type a device reports. getSakParam maps
 * a DeviceAttestationKeySpec to a SecureKeyGenParameterSpec aliased by the bytes of strChId.
 * getSakType reads system properties: it first gates on isSakSupportedModel, then searches the
 * keytype list for known markers.
 */
package com.samsung.android.authfw.trustzone;

import com.samsung.android.authfw.trustzone.util.Log;
import com.samsung.android.authfw.trustzone.util.SystemProperties;
import com.samsung.security.securekeyblob.SecureKeyGenParameterSpec;

import java.util.Locale;

public class DeviceAttestationKey {
    private static final String TAG = "TzApp";

    /**
     * DEFAULT gives RSA 4096 with SHA-256 and OAEP padding, and the RSA4096 spec gives the same
     * key with SHA-1. The SECP384R1 spec gives a 384-bit EC key with SHA-384 and no padding list.
     * Null comes back only for a null spec, since all three constants are handled.
     * strChId.getBytes uses the platform default charset.
     */
    public static SecureKeyGenParameterSpec getSakParam(DeviceAttestationKeySpec spec, String strChId) {
        SecureKeyGenParameterSpec sakv2Param;
        if (spec == DeviceAttestationKeySpec.DEFAULT) {
            return new SecureKeyGenParameterSpec.Builder(strChId.getBytes(), "RSA").setKeySize(4096).setPurpose(15).setDigests(new String[]{"SHA-256"}).setEncryptionPaddings(new String[]{"OAEPPadding"}).build();
        }
        if (spec == DeviceAttestationKeySpec.RSA4096_OAEPwithSHA1andMGF1PaddingSHA1) {
            sakv2Param = new SecureKeyGenParameterSpec.Builder(strChId.getBytes(), "RSA").setKeySize(4096).setPurpose(15).setDigests(new String[]{"SHA-1"}).setEncryptionPaddings(new String[]{"OAEPPadding"}).build();
        } else if (spec == DeviceAttestationKeySpec.SECP384R1_SHA384withECDSA) {
            sakv2Param = new SecureKeyGenParameterSpec.Builder(strChId.getBytes(), "EC").setKeySize(384).setPurpose(15).setDigests(new String[]{"SHA-384"}).build();
        } else {
            sakv2Param = null;
        }
        return sakv2Param;
    }

    public static DeviceAttestationKeyType getSakType() {
        if (!isSakSupportedModel()) {
            Log.w(TAG, "SAK not supported model");
            return DeviceAttestationKeyType.NONE;
        }
        String buildFlavor = SystemProperties.getDeviceBuildFlavor();
        String keytypeList = SystemProperties.getKeytype();
        if (buildFlavor == null || keytypeList == null) {
            Log.e(TAG, "buildFlavor or keytypeList is null!");
            return DeviceAttestationKeyType.NONE;
        }
        String buildFlavor2 = buildFlavor.toLowerCase(Locale.US);
        Log.d(TAG, "[CHIP_INFO][BL_FLAVOR]" + buildFlavor2);
        DeviceAttestationKeyType sakType = DeviceAttestationKeyType.NONE;
        // sakv2 is checked first, so a list naming both markers yields SAK_V2, and a list with
        // neither leaves NONE.
        if (keytypeList.contains("sakv2")) {
            sakType = DeviceAttestationKeyType.SAK_V2;
        } else if (keytypeList.contains("sakm")) {
            sakType = DeviceAttestationKeyType.SAKM_V1;
        }
        Log.i(TAG, "sty." + sakType);
        return sakType;
    }

    private static boolean isSakSupportedModel() {
        if (SystemProperties.isJdmDevice() || SystemProperties.getFirstApiLevel() >= 35) {
            return true;
        }
        return false;
    }
}
