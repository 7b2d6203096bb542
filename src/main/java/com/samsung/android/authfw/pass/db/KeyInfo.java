/*
 * Holds one key record for an application. Its fields are the app id, the certificate hash, and
 * the buId and auth type it was created from, plus a mutable key handle, auth token, timestamp and
 * reserved fields. The constructor fixes the identity fields and derives user data from buId and
 * auth type. That value fills the user_data column, which together with app id and certificate
 * hash identifies a row of the key table.
 */
package com.samsung.android.authfw.pass.db;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class KeyInfo {
    private final String mAppCertHash;
    private final String mAppId;
    private String mAuthToken = null;
    private final String mAuthType;
    private final String mBuId;
    private String mKeyHandle;
    private String mReserved01 = null;
    private String mReserved02 = null;
    private String mReserved03 = null;
    private String mReserved04 = null;
    private String mTimeStamp;
    private final String mUserData;

    public KeyInfo(String appId, String appCertHash, String buId, String authType) {
        this.mAppId = appId;
        this.mAppCertHash = appCertHash;
        this.mBuId = buId;
        this.mAuthType = authType;
        long timeStamp = System.currentTimeMillis();
        // Formats the creation time in UTC with milliseconds and a numeric zone offset, so the
        // text always ends in +0000.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        sdformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.mTimeStamp = sdformat.format(Long.valueOf(timeStamp));
        // buId and authType are joined with no separator, hashed with Encoding.hash and Base64
        // encoded without padding. So buId "ab" with authType "c" gives the same user data as "a"
        // with "bc", and a null buId is joined as the text "null". getBytes uses the platform
        // default charset.
        this.mUserData = BaseEncoding.base64().omitPadding().encode(Encoding.hash(((this.mBuId + this.mAuthType).getBytes())));
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getAppCertHash() {
        return this.mAppCertHash;
    }

    public String getBuId() {
        return this.mBuId;
    }

    public String getAuthType() {
        return this.mAuthType;
    }

    public String getUserData() {
        return this.mUserData;
    }

    public void setKeyHandle(String keyHandle) {
        this.mKeyHandle = keyHandle;
    }

    public String getKeyHandle() {
        return this.mKeyHandle;
    }

    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    public String getAuthToken() {
        return this.mAuthToken;
    }

    /**
     * Replaces the stamp that the constructor set from the current time.
     */
    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return this.mTimeStamp;
    }

    public void setReserved01(String reserved01) {
        this.mReserved01 = reserved01;
    }

    public String getReserved01() {
        return this.mReserved01;
    }

    public void setReserved02(String reserved02) {
        this.mReserved02 = reserved02;
    }

    public String getReserved02() {
        return this.mReserved02;
    }

    public void setReserved03(String reserved03) {
        this.mReserved03 = reserved03;
    }

    public String getReserved03() {
        return this.mReserved03;
    }

    public void setReserved04(String reserved04) {
        this.mReserved04 = reserved04;
    }

    public String getReserved04() {
        return this.mReserved04;
    }

    public String toString() {
        return "KeyInfo{ appId = " + this.mAppId + ", appCertHash = " + this.mAppCertHash + ", buId = " + this.mBuId + ", authType = " + this.mAuthType + ", mUserData = " + this.mUserData + ", keyHandle = " + this.mKeyHandle + ", timeStamp = " + this.mTimeStamp + ", authToken = " + this.mAuthToken + ", reserved01 = " + this.mReserved01 + ", reserved02 = " + this.mReserved02 + ", reserved03 = " + this.mReserved03 + ", reserved04 = " + this.mReserved04 + " }";
    }
}
