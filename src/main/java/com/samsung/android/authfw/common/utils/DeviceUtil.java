/*
 * Derives device identifiers. The Android ID is read from secure settings once and afterwards
 * served from shared preferences. The physical IDs, PDID and PDID2, hash the IMEI, or the serial
 * number when there is no IMEI, with PBKDF2. The logical ID, LDID, puts the device type in front
 * of a SHA-1 of the Android ID joined with the IMEI. Identifier methods return null when no source
 * value exists or hashing fails.
 */
package com.samsung.android.authfw.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.samsungaccount.SignedSamsungAccount;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import text.Strings;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();
    private static final String SP_KEY_ANDROID_ID = "key_android_id_hash";

    /**
     * Runs PBKDF2-HMAC-SHA1 with a fixed salt and 30 iterations and returns the 128-bit (16-byte)
     * result as hex. Because the salt is fixed, the output depends only on the input, so the same
     * IMEI or serial always gives the same ID.
     */
    private static String generateStrongDeviceIDHash(final String str)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] strArray = str.toCharArray();
        byte[] bytes = "LINDOR".getBytes(StandardCharsets.UTF_8);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(strArray, bytes, 30, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return StringUtil.bytesToHex(factory.generateSecret(pbeKeySpec).getEncoded());
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A stored value skips the settings lookup. An empty one, whether never stored or stored
        // empty, triggers a fresh read, which is then stored.
        String androidId = SharedPreferenceUtil.get("common_settings_storage",
                SP_KEY_ANDROID_ID);
        if (androidId.isEmpty()) {
            CommonLog.v(TAG, "get android id");
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferenceUtil.set("common_settings_storage",
                    SP_KEY_ANDROID_ID, androidId);
        }

        // An empty ID is still returned to the caller; only a warning is logged.
        if (TextUtils.isEmpty(androidId)) {
            CommonLog.w(TAG, "AndroidID is empty [" + androidId + "]");
        }
        return androidId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getDeviceIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the device has no telephony service.
        return telephonyManager != null ? telephonyManager.getDeviceId() : null;
    }

    public static String getDeviceId() {
        // PDID : Physical Device ID
        String imei = getDeviceIMEI(CommonContext.get());

        if (TextUtils.isEmpty(imei)) {
            CommonLog.w(TAG, "IMEI is empty [" + imei + "]");
        }

        // A null or empty IMEI is acceptable here, since getHashedDeviceId falls back to the
        // serial number.
        String pdid = getHashedDeviceId(imei);
        CommonLog.d(TAG, "PDID = " + pdid);

        if (TextUtils.isEmpty(pdid)) {
            CommonLog.w(TAG, "PDID is empty");
        }
        return pdid;
    }

    public static String getDeviceId2() {
        // PDID2 : Physical Device ID 2
        String imei;
        final SignedSamsungAccount samsungAccount = SamsungAccountManager.getInstance().getStoredSamsungAccount();

        // Uses the IMEI recorded in the stored account, and falls back to the device's own IMEI
        // when no account is stored or the account carries no IMEI.
        if (samsungAccount.isEmpty()
                || TextUtils.isEmpty(samsungAccount.getDeviceIMEI())) {
            CommonLog.w(TAG, "Samsung account is not exist [" + samsungAccount.isEmpty()
                    + ", " + samsungAccount.getDeviceIMEI() + "]");

            imei = getDeviceIMEI(CommonContext.get());
        } else {
            imei = samsungAccount.getDeviceIMEI();
        }

        String pdid2 = getHashedDeviceId(imei);
        CommonLog.d(TAG, "PDID2 = " + pdid2);

        if (TextUtils.isEmpty(pdid2)) {
            CommonLog.w(TAG, "PDID2 is empty");
        }
        return pdid2;
    }

    private static String getDeviceSerialNumber() {
        String serialNumber = SystemProperties.getDeviceSerialNumber();

        CommonLog.d(TAG, "deviceSerialNumber : " + serialNumber);
        return serialNumber;
    }

    public static String getDeviceType() {
        return CommonContext.getSamsungExperience().getSystemProperties().getDeviceType();
    }

    /**
     * Picks the IMEI, or the serial number when the IMEI is null or empty, and hashes it. Returns
     * null when both are missing or when the PBKDF2 algorithm or key spec is rejected.
     */
    private static String getHashedDeviceId(final String imei) {
        String deviceId = imei;
        if (TextUtils.isEmpty(imei)) {
            CommonLog.w(TAG, "No IMEI. Using Serial Number [" + imei + "]");
            deviceId = getDeviceSerialNumber();
        }

        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            CommonLog.e(TAG, "Device doesn't have serial number [" + deviceId + "]");
            return null;
        }

        String hashedId = null;
        try {
            hashedId = generateStrongDeviceIDHash(deviceId);
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(TAG, "NoSuchAlgorithmException exception", e);
        } catch (InvalidKeySpecException e) {
            CommonLog.e(TAG, "InvalidKeySpecException exception", e);
        }

        return hashedId;
    }

    public static String getLogicalId() {
        // LDID : Logical Device ID
        // LDID = (device type) + (IMEI + android ID)

        String androidId = DeviceUtil.getAndroidId(CommonContext.get());

        String imei = getDeviceIMEI(CommonContext.get());
        // Only a null IMEI falls back to the serial number here and an empty string is kept,
        // unlike getHashedDeviceId, which also falls back on an empty IMEI.
        if (imei == null) {
            CommonLog.w(TAG, "No IMEI. Using Serial Number");
            imei = getDeviceSerialNumber();
        }

        // The joined Android ID and IMEI are uppercased before hashing, and the final
        // type-plus-hash string is lowercased; for example, type "AB" and hash "3F9C…" give
        // "ab3f9c…".
        String hash = sha1Hash(Strings.join(androidId, imei).toUpperCase(Locale.US));
        String ldid = (getDeviceType() + hash).toLowerCase(Locale.US);
        CommonLog.d(TAG, "LDID = " + ldid + "." + imei + "." + androidId);

        if (TextUtils.isEmpty(ldid)) {
            CommonLog.w(TAG, "LDID is empty");
        }
        return ldid;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * Returns the hex SHA-1 of the UTF-8 bytes, or null if SHA-1 is unavailable.
     */
    private static String sha1Hash(final String data) {
        MessageDigest messageDigest;
        String SHA1 = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] sha1Bytes = data.getBytes(StandardCharsets.UTF_8);
            messageDigest.update(sha1Bytes, 0, sha1Bytes.length);
            SHA1 = StringUtil.bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(TAG, "NoSuchAlgorithmException");
        }
        return SHA1;
    }
}
