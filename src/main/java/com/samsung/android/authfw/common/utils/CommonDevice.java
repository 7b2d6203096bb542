/*
 * Static helpers that read build properties and derive device identifiers. The Android ID is
 * cached in shared preferences after its first read. The IMEI comes from TelephonyManager, with
 * the device serial number as fallback, and is hashed differently for each caller: SHA-256 encoded
 * as Base64 for the Knox id, SHA-1 hex behind a device-type prefix for the logical id, and PBKDF2
 * with HMAC-SHA1 as hex for the physical ids. Failures are logged and come back as an empty string
 * or null, depending on the method.
 */
package com.samsung.android.authfw.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CommonDevice {
    private static final String TAG = CommonDevice.class.getSimpleName();
    private static final String KEY_ANDROID_ID = "key_android_id_hash";
    private static final String DEVICE_TYPE_MOBILE = "01";
    private static final String DEVICE_TYPE_TABLET = "02";

    // Using PBKDF2(Password Based Key Derivation Function 2) with Pseudo random functions to derive STRONG_ID
    private static String generateStrongDeviceIDHash(String deviceId) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Salt, iteration count and key length are fixed, so the same input always yields the same
        // identifier; 128 bits gives a 16-byte key before hex encoding.
        String saltString = "LINDOR";
        int iterationCount = 30;
        int keyLength = 128;
        // A null deviceId throws NullPointerException here, which the physical id getters catch
        // and turn into null.
        char[] deviceChars = deviceId.toCharArray();
        byte[] saltBytes = saltString.getBytes();

        PBEKeySpec spec = new PBEKeySpec(deviceChars, saltBytes, iterationCount, keyLength);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] encoded = secretKeyFactory.generateSecret(spec).getEncoded();

        return StringUtil.bytesToHex(encoded);
    }

    // Some callers pass their Context; the id is read through the application's either way.
    public static String getAndroidID(Context context) {
        return getAndroidID();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String android_id = SharedPreferenceUtil.get("pass_account_storage", KEY_ANDROID_ID);
        // Settings.Secure is queried only when nothing is stored yet, and its result is saved, so
        // later calls reuse the first value.
        if (android_id.isEmpty()) {
            PSLog.v(TAG, "get android id");
            android_id = Settings.Secure.getString(AuthFwApp.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferenceUtil.set("pass_account_storage", KEY_ANDROID_ID, android_id);
        }
        return android_id;
    }

    /**
     * Computes one check character for an uppercase hex string: characters at even indexes are
     * doubled and their decimal digits summed, characters at odd indexes are added as they are,
     * and the result is whatever brings the sum to a multiple of ten. For "12", 1 doubles to 2 and
     * 2 adds to give 4, so "6" is returned; for "A0", 10 doubles to 20, which adds 2, so "8" is
     * returned.
     */
    private static String getCheckSumForIMEI(String meid) {

        if (meid.isEmpty()) {
            CommonLog.e("getCheckSumForIMEI : meid is null", TAG);
            return "";
        }

        CommonLog.d("getCheckSumForIMEI meid " + meid, TAG);

        int nCheckSum = 0;
        int nSum = 0;

        for (int nCount = 0; nCount < meid.length(); nCount++) {
            int nValue = (int) meid.charAt(nCount);
            int nDigit = 0;

            if ((nValue >= 48) && (nValue <= 57)) {
                nDigit = nValue - 48;
            } else if ((nValue >= 65) && (nValue <= 70)) {
                nDigit = nValue - 65;
                nDigit += 10;
            } else {
                // Lowercase hex letters and any other characters give an empty string.
                CommonLog.e(TAG, "getCheckSumForIMEI : meid is invalid");
                return "";
            }

            if ((nCount % 2) == 1) {
                nSum += nDigit;
            } else {
                int nLow = (nDigit * 2) % 10;
                int nHigh = (nDigit * 2) / 10;
                nSum += (nLow + nHigh);
            }

            CommonLog.d(TAG, "getCheckSumForIMEI : " + meid.charAt(nCount) + " sum " + nSum);
        }

        // A sum already divisible by ten leaves the checksum at 0.
        if ((nSum % 10) != 0) {
            nCheckSum = 10 - (nSum % 10);
        }

        CommonLog.d(TAG, "getCheckSumForIMEI returns " + nCheckSum);
        return nCheckSum + "";
    }

    private static String getDeviceSerialNumber() {
        return SemSystemProperties.getDeviceSerialNumber();
    }

    public static String getDeviceType() {
        String device = SystemProperties.getProperties("ro.build.characteristics");
        // A missing property counts as mobile, giving "01"; the result is "02" only when the value
        // mentions tablet.
        return device != null && device.contains("tablet") ? DEVICE_TYPE_TABLET : DEVICE_TYPE_MOBILE;
    }

    public static String getIcccVersion() {
        return SystemProperties.getProperties("ro.config.iccc_version");
    }

    @SuppressLint("HardwareIds")
    private static String getImei(Context context) {
        String imeiInfo = null;
        TelephonyManager telephonyManager = getTelephonyManager(context);

        try {
            if (telephonyManager != null) {
                imeiInfo = telephonyManager.getDeviceId();
                PSLog.d(TAG, "getIMEI SDK : " + Build.VERSION.SDK_INT + ", IMEI : " + imeiInfo);
            }
            // Use serial number when IMEI is not available
            if (imeiInfo == null) {
                CommonLog.w(TAG, "IMEI is null");
                imeiInfo = getDeviceSerialNumber();
            }
        } catch (Exception ex) {
            CommonLog.e(TAG, ex.getMessage());
            // Any failure, including one from the serial-number fallback, returns null rather than
            // the serial number.
            imeiInfo = null;
        }

        return imeiInfo;
    }

    public static String getKnoxDeviceId() {
        String resultString = "";
        String deviceId = getImei(AuthFwApp.getAppContext());
        // getImei gives null after an exception or when the serial is null, and this retries the
        // serial lookup.
        if (deviceId == null) {
            deviceId = getDeviceSerialNumber();
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = deviceId.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            byte[] hash = digest.digest();
            // A failed digest or encoding leaves resultString empty.
            resultString = Encoding.Base64.encode(hash);
        } catch (NoSuchAlgorithmException ex) {
            CommonLog.e(TAG, "NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            CommonLog.e(TAG, "UnsupportedEncodingException");
        }
        return resultString;
    }

    @SuppressLint("HardwareIds")
    public static String getLogicalDeviceId(Context context) {
        // This reads Settings.Secure directly, bypassing the cache used by getAndroidID.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = getImei(context);

        String checkIMEI = getDeviceType();

        // A 14-character IMEI gets its computed check character appended, making 15, before
        // hashing.
        if ((imei != null) && (imei.length() == 14)) {
            imei = imei + getCheckSumForIMEI(imei);
        }

        // Android ID and IMEI are joined and uppercased before SHA-1, so the same IDs in either
        // case hash alike, and a null part is joined as the text null. The hex hash follows the
        // two-character device type, and the whole string is then lowercased.
        checkIMEI = checkIMEI + sha1Hash((android_id + imei).toUpperCase(Locale.US));
        checkIMEI = checkIMEI.toLowerCase(Locale.US);

        CommonLog.d(TAG, "getLogicalDeviceId = " + checkIMEI + "." + imei + "." + android_id);
        return checkIMEI;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getPhysicalDeviceId(Context context) {
        String physicalDeviceId;
        try {
            // A null IMEI reaches PBKDF2 as a NullPointerException, which is caught below, so the
            // result is null.
            physicalDeviceId = generateStrongDeviceIDHash(getImei(context));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NullPointerException e) {
            CommonLog.e(TAG, e.getMessage());
            physicalDeviceId = null;
        }
        return physicalDeviceId;
    }

    public static String getPhysicalDeviceId2() {
        String physicalDeviceId;
        try {
            String samsungAccountDeviceAddress = SettingStorage.getSamsungAccountDeviceAddress();
            // The first five characters of the stored address are dropped before hashing, and a
            // missing address yields null through the caught NullPointerException.
            physicalDeviceId = generateStrongDeviceIDHash(samsungAccountDeviceAddress.substring(5));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NullPointerException e) {
            CommonLog.e(TAG, e.getMessage());
            physicalDeviceId = null;
        }
        return physicalDeviceId;
    }

    public static String getSalesCode() {
        return SystemProperties.getProperties("ro.csc.sales_code");
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = StringUtil.bytesToHex(bytes);
        } catch (NoSuchAlgorithmException ex) {
            CommonLog.e(TAG, "NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            CommonLog.e(TAG, "UnsupportedEncodingException");
        }
        // The result is null when SHA-1 or UTF-8 is unavailable.
        return hash;
    }
}
