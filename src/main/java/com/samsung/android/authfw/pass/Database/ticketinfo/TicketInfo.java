/*
 * Holds one ticket record. Four identity fields are fixed at construction, while the key handle,
 * the ticket handle and four optional reserved strings are set later by callers. The constructor
 * also fills in a creation timestamp and a user-data digest. The storage manager writes and reads
 * these values, and it uses app id, app cert hash and user data together as the lookup key.
 */
package com.samsung.android.authfw.pass.Database.ticketinfo;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TicketInfo {
    /**
     * Only mAppId and mAppCertHash are written to the table directly; mBuId and mAuthType are
     * never stored and reach the table only through mUserData.
     */
    private final String mAppId;
    private final String mAppCertHash;
    private final String mBuId;
    private final String mAuthType;

    /**
     * Has no setter, so after construction it always holds the digest derived from mBuId and
     * mAuthType.
     */
    private String mUserData = null;
    private String mKeyHandle = null;
    private String mTicketHandle = null;
    /**
     * Starts as the creation time, but setTimeStamp can replace it, which the storage manager does
     * to restore the stored value on read.
     */
    private String mTimeStamp;
    private String mReserved01 = null;
    private String mReserved02 = null;
    private String mReserved03 = null;
    private String mReserved04 = null;

    public TicketInfo(String mAppId, String mAppCertHash, String mBuId, String mAuthType) {
        this.mAppId = mAppId;
        this.mAppCertHash = mAppCertHash;
        this.mBuId = mBuId;
        this.mAuthType = mAuthType;
        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDataFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        simpleDataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.mTimeStamp = simpleDataFormat.format(now);
        // User data is the hash of the concatenated buId and authType bytes, Base64-encoded
        // without trailing '=' padding; if Encoding.hash is deterministic, equal buId and authType
        // give equal user data, so a freshly built instance can find a stored row.
        mUserData = BaseEncoding.base64().omitPadding().encode(Encoding.hash((mBuId + mAuthType).getBytes()));
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppCertHash() {
        return mAppCertHash;
    }

    public String getBuId() {
        return mBuId;
    }

    public String getAuthType() {
        return mAuthType;
    }

    public String getUserData() {
        return mUserData;
    }

    public String getKeyHandle() {
        return mKeyHandle;
    }

    public String getTicketHandle() {
        return mTicketHandle;
    }

    public String getTimeStamp() {
        return mTimeStamp;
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

    public void setKeyHandle(String mKeyHandle) {
        this.mKeyHandle = mKeyHandle;
    }

    public void setTicketHandle(String mTicketHandle) {
        this.mTicketHandle = mTicketHandle;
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
     * Overwrites the constructor's timestamp with any string; no format check is made.
     */
    public void setTimeStamp(String timeStamp) { this.mTimeStamp = timeStamp; }

    @Override
    public String toString() {
        return "TicketInfo{" +
                " appId = " + mAppId +
                ", appCertHash = " + mAppCertHash +
                ", buId = " + mBuId +
                ", authType = " + mAuthType +
                ", mUserData = " + mUserData +
                ", keyHandle = " + mKeyHandle +
                ", ticketHandle = " + mTicketHandle +
                ", timeStamp = " + mTimeStamp +
                ", reserved01 = " + mReserved01 +
                ", reserved02 = " + mReserved02 +
                ", reserved03 = " + mReserved03 +
                ", reserved04 = " + mReserved04 + " }";
    }
}
