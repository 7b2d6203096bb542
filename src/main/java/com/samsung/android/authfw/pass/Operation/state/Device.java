/*
 * Gathers device facts: model, sales code, device type, stored country code, the trust-zone app
 * path, and two identifiers built from the IMEI and the Android ID. The logical ID is a SHA-1 hash
 * of the Android ID joined with the IMEI, and a 14-character IMEI first gets a computed check
 * digit. The physical ID stretches the IMEI alone with PBKDF2. Both hashes are turned into
 * fixed-width hex by bytesToHex.
 */
package com.samsung.android.authfw.pass.Operation.state;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.utils.DeviceInfo;
import com.samsung.android.authfw.common.utils.SystemProperties;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.PassService;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Device {
    private static final String DEVICE_TYPE_MOBILE = "01";
    private static final String DEVICE_TYPE_TABLET = "02";
    private static final String DEVICE_TYPE_UNKNOWN = "00";
    private static final String KEY_COUNTRY_ISO = "countryISO";
    private static final String TAG = Device.class.getSimpleName();
    /**
     * Holds the result of DeviceInfo.getTzAppPath. Only a non-null path is cached, so a null
     * result is looked up again on the next call.
     */
    private static String mTzAppPath = null;

    /**
     * BigInteger drops leading zero bytes, so the hex text is left-padded with zeros to two
     * characters per byte. For example, bytes 00 0A give "a", the padding is 3, and the result is
     * "000a".
     */
    private static String bytesToHex(byte[] hash) {
        String hex = new BigInteger(1, hash).toString(16);
        int paddingLength = (hash.length * 2) - hex.length();
        if (paddingLength <= 0) {
            return hex;
        }
        return String.format("%0" + paddingLength + "d", 0) + hex;
    }

    /**
     * PBKDF2-HMAC-SHA1 with a fixed salt, 30 iterations and a 128-bit key yields 16 bytes, so the
     * result is 32 hex characters. A null DeviceID throws NullPointerException here.
     */
    private static String generateStrongDeviceIDHash(String DeviceID) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = new PBEKeySpec(DeviceID.toCharArray(), "LINDOR".getBytes(), 30, 128);
        return bytesToHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(PassService.getContext().getContentResolver(), "android_id");
    }

    /**
     * Builds a check digit over a string of hex digits. Characters at even indices are doubled and
     * the two decimal digits of the product are summed. Characters at odd indices are added as
     * they are. The digit returned brings the total up to a multiple of ten. For example, for
     * "7C": 7 doubles to 14, giving 5; C is 12, added as it is; the sum is 17 and the check digit
     * is "3". Lowercase letters or any other character give "".
     */
    private static String getCheckSumForIMEI(String aMeID) {
        int lTemp = 0;
        if (aMeID.isEmpty()) {
            PSLog.e("getCheckSumForIMEI : meid is null", TAG);
            return "";
        } else {
            PSLog.d("getCheckSumForIMEI meid " + aMeID, TAG);
            for (int i = 0; i < aMeID.length(); i++) {
                int lC = aMeID.charAt(i);
                if (48 <= lC && lC <= 57) {
                    lC -= 48;
                } else if (65 > lC || lC > 70) {
                    PSLog.e(TAG, "getCheckSumForIMEI : meid is invalid");
                    return "";
                } else {
                    // 'A' to 'F' map to 10 to 15.
                    lC = (lC - 65) + 10;
                }
                if (i % 2 == 1) {
                    lTemp += lC;
                } else {
                    lC *= 2;
                    lTemp += (lC % 10) + (lC / 10);
                }
                PSLog.d(TAG, "getCheckSumForIMEI : " + aMeID.charAt(i) + " sum " + lTemp);
            }
            int checkSum = 0;
            // A sum already divisible by ten gives 0 rather than 10.
            if (lTemp % 10 != 0) {
                checkSum = 10 - (lTemp % 10);
            }
            PSLog.d(TAG, "getCheckSumForIMEI returns " + checkSum);
            return "" + checkSum;
        }
    }

    public static String getCountryCode() {
        return StorageHelper.getStringSettings(KEY_COUNTRY_ISO);
    }

    public static String getDeviceType() {
        String value = SystemProperties.getProperties("ro.build.characteristics");
        // Returns "01" when the property is absent or does not contain "tablet".
        if (value == null || !value.contains("tablet")) {
            return DEVICE_TYPE_MOBILE;
        }
        return DEVICE_TYPE_TABLET;
    }

    private static String getImei() {
        String imei = getTelephonyManager().getDeviceId();
        if (imei != null) {
            return imei;
        }
        PSLog.e(TAG, "IMEI is null");
        return null;
    }

    public static String getLogicalDeviceId() {
        String ImeiPadding;
        String androidID = getAndroidID();
        String ImeiValue = getImei();
        // Only a 14-character IMEI is extended. Any other length, or null, is used unchanged.
        if (ImeiValue == null || ImeiValue.length() != 14) {
            ImeiPadding = ImeiValue;
        } else {
            ImeiPadding = ImeiValue + getCheckSumForIMEI(ImeiValue);
        }
        // The joined text is uppercased before hashing. The hex digest is then prefixed with "01"
        // and lowercased. A null part is concatenated as the text "null".
        String deviceId = ("01" + sha1Hash((androidID + ImeiPadding).toUpperCase())).toLowerCase();
        PSLog.d(TAG, "getDeviceId = " + deviceId + "." + ImeiPadding + "." + androidID);
        return deviceId;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getPhysicalDeviceId() {
        try {
            return generateStrongDeviceIDHash(getImei());
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NullPointerException e) {
            PSLog.e(TAG, e.getMessage());
            return null;
        }
    }

    public static String getSalesCode() {
        return SystemProperties.getProperties("ro.csc.sales_code");
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) PassService.getContext().getSystemService("phone");
    }

    public static String getTzAppPath() {
        if (mTzAppPath == null) {
            mTzAppPath = DeviceInfo.getTzAppPath();
        }
        return mTzAppPath;
    }

    public static boolean setCountryCode(String CountryISO) {
        return StorageHelper.setSettings(KEY_COUNTRY_ISO, CountryISO);
    }

    /**
     * Returns null if SHA-1 or UTF-8 is unavailable; otherwise it returns 40 hex characters.
     */
    private static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] Utf8 = toHash.getBytes("UTF-8");
            digest.update(Utf8, 0, Utf8.length);
            hash = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            PSLog.e(TAG, "NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            PSLog.e(TAG, "UnsupportedEncodingException");
        }
        return hash;
    }
}
