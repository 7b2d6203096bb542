/*
 * Holds one key record: application id, certificate hash, a user-data value derived from the bu id
 * and auth type, plus a key handle, timestamp, auth token and reserved fields that
 * KeyInfoStorageManager writes to and reads from tableKeyInfo. The constructor fixes the identity
 * fields and stamps the creation time, and the setters fill in the rest afterwards.
 */
package com.samsung.android.authfw.pass.Database.KeyInfo;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class KeyInfo {

    private final String mAppId;
    private final String mAppCertHash;
    private final String mBuId;
    private final String mAuthType;
    /**
     * Set only in the constructor from buId and authType; no setter exists, so a different value
     * needs a new KeyInfo.
     */
    private final String mUserData;

    /**
     * Key handle, auth token and reserved fields stay null until set; the storage manager writes a
     * null auth token or reserved field as SQL NULL.
     */
    private String mKeyHandle;
    private String mTimeStamp;
    private String mAuthToken = null;
    private String mReserved01 = null;
    private String mReserved02 = null;
    private String mReserved03 = null;
    private String mReserved04 = null;

    /**
     * The timestamp uses the yyyy-MM-dd'T'HH:mm:ss.SSSZ pattern with a US locale in UTC, so its
     * zone suffix is always +0000 and the milliseconds always have three digits.
     */
    public KeyInfo(String appId, String appCertHash, String buId, String authType) {
        this.mAppId = appId;
        this.mAppCertHash = appCertHash;
        this.mBuId = buId;
        this.mAuthType = authType;

        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.mTimeStamp = sdf.format(timestamp);

        // buId and authType are joined with no separator before hashing, so the pair ("ab", "c")
        // and the pair ("a", "bc") both hash the bytes of "abc" and get the same user data; a null
        // part joins as the text "null". getBytes uses the platform default charset.
        byte[] raw = (buId + authType).getBytes();
        byte[] hash = Encoding.hash(raw);
        // The hash bytes are Base64 encoded with the trailing = padding left off.
        this.mUserData = BaseEncoding.base64().omitPadding().encode(hash);
    }

    public String getAppCertHash() {
        return mAppCertHash;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAuthType() {
        return mAuthType;
    }

    public String getBuId() {
        return mBuId;
    }

    public String getKeyHandle() {
        return mKeyHandle;
    }

    public String getReserved01() {
        return mReserved01;
    }

    public String getReserved02() {
        return mReserved02;
    }

    public String getReserved03() {
        return mReserved03;
    }

    public String getReserved04() {
        return mReserved04;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getUserData() {
        return mUserData;
    }

    public void setAuthToken(String mAuthToken) {
        this.mAuthToken = mAuthToken;
    }

    public void setKeyHandle(String mKeyHandle) {
        this.mKeyHandle = mKeyHandle;
    }

    public void setReserved01(String mReserved01) {
        this.mReserved01 = mReserved01;
    }

    public void setReserved02(String mReserved02) {
        this.mReserved02 = mReserved02;
    }

    public void setReserved03(String mReserved03) {
        this.mReserved03 = mReserved03;
    }

    public void setReserved04(String mReserved04) {
        this.mReserved04 = mReserved04;
    }

    /**
     * Overwrites the construction-time stamp; the storage manager uses it to restore the stored
     * value when reading a row.
     */
    public void setTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    @Override
    public String toString() {
        // The auth token is masked since this string is written to the log
        return "KeyInfo{" +
                " appId = " + mAppId + ", appCertHash = " + mAppCertHash + ", buId = " + mBuId + ", authType = " + mAuthType + ", mUserData = " + mUserData +
                ", keyHandle = " + mKeyHandle + ", timeStamp = " + mTimeStamp + ", authToken = " + (mAuthToken == null ? null : "***") +
                ", reserved01 = " + mReserved01 + ", reserved02 = " + mReserved02 + ", reserved03 = " + mReserved03 + ", reserved04 = " + mReserved04 +
                " }";
    }
}
