/*
 * Holds one key-info record. The identity triple of app id, app certificate hash and user data is
 * fixed at construction, and KeyInfoDBOperation uses it to find, replace and update rows. The key
 * handle, time stamp, auth token and the four reserved values can change through setters. The
 * first constructor builds a new record from raw identifiers; the second rebuilds one from values
 * already stored.
 */
package com.samsung.android.authfw.pass.storage.db;

import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.util.TimeUtil;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

import text.Strings;

public class KeyInfo {
    private final String mAppId;
    private final String mAppCertHash;
    private final String mUserData;

    /**
     * Null after the first constructor until setKeyHandle is called; the table requires this value
     * on insert.
     */
    private String mKeyHandle;
    private String mTimeStamp;
    /**
     * Optional columns start null, and EncryptedContentValues stores null as SQL NULL.
     */
    private String mAuthToken   = null;
    private String mReserved01  = null;
    private String mReserved02  = null;
    private String mReserved03  = null;
    private String mReserved04  = null;

    /**
     * Stamps the current time and derives the user data from fidoKeyId and userId; the key handle
     * is left for setKeyHandle.
     */
    public KeyInfo(String appId, String appCertHash, String fidoKeyId, String userId) {
        this.mAppId       = appId;
        this.mAppCertHash = appCertHash;
        this.mTimeStamp   = TimeUtil.getCurrentTimeFormatString();

        // User data is kept as the encoded hash of both identifiers
        String userData = Strings.concat(fidoKeyId, userId);
        // omitPadding drops the trailing '=' characters, so, for example, a 32-byte digest encodes
        // to 43 characters rather than 44.
        this.mUserData = BaseEncoding.base64().omitPadding().encode(
                Encoding.hash(userData.getBytes(StandardCharsets.UTF_8))
        );
    }

    /**
     * userData is taken as given, so it must already be the encoded hash that the other
     * constructor produces, or lookups by the identity triple will not match the stored row.
     */
    public KeyInfo(String appId, String appCertHash, String userData, String keyHandle, String timeStamp) {
        this.mAppId       = appId;
        this.mAppCertHash = appCertHash;
        this.mUserData    = userData;
        this.mKeyHandle   = keyHandle;
        this.mTimeStamp   = timeStamp;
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

    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    public void setKeyHandle(String keyHandle) {
        this.mKeyHandle = keyHandle;
    }

    public void setReserved01(String reserved01) {
        this.mReserved01 = reserved01;
    }

    public void setReserved02(String reserved02) {
        this.mReserved02 = reserved02;
    }

    public void setReserved03(String reserved03) {
        this.mReserved03 = reserved03;
    }

    public void setReserved04(String reserved04) {
        this.mReserved04 = reserved04;
    }

    public void setTimeStamp(String timestamp) {
        this.mTimeStamp = timestamp;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the auth token and the reserved
        // values.
        return new StringBuilder("KeyInfo{ ")
                .append("appId = ").append(mAppId)
                .append(", appCertHash = ").append(mAppCertHash)
                .append(", mUserData = ").append(mUserData)
                .append(", keyHandle = ").append(mKeyHandle)
                .append(", timeStamp = ").append(mTimeStamp)
                .append(", authToken = ").append(mAuthToken)
                .append(", reserved01 = ").append(mReserved01)
                .append(", reserved02 = ").append(mReserved02)
                .append(", reserved03 = ").append(mReserved03)
                .append(", reserved04 = ").append(mReserved04)
                .append(" }").toString();
    }
}
