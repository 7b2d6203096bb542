/*
 * Holds one ticket record. The application id, certificate hash, buId and auth type are fixed at
 * construction; the key handle, ticket handle, timestamp and four reserved strings can be set
 * afterwards. TicketInfoDBOperation encrypts these fields into tableTicketInfo and rebuilds a
 * TicketInfo from a stored row, using application id, certificate hash and user data as the lookup
 * key.
 */
package com.samsung.android.authfw.pass.db;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TicketInfo {
    private final String mAppId;
    private final String mAppCertHash;
    private final String mBuId;
    private final String mAuthType;

    /**
     * Derived in the constructor and has no setter, so it always follows from buId and authType.
     */
    private String mUserData = null;
    private String mKeyHandle = null;
    private String mTicketHandle = null;
    /**
     * The constructor sets this to the creation time. The setter lets a record loaded from the
     * database overwrite it with the stored value.
     */
    private String mTimeStamp;
    private String mReserved01 = null;
    private String mReserved02 = null;
    private String mReserved03 = null;
    private String mReserved04 = null;

    public TicketInfo(String appId, String appCertHash, String buId, String authType) {
        mAppId = appId;
        mAppCertHash = appCertHash;
        mBuId = buId;
        mAuthType = authType;

        long time = System.currentTimeMillis();
        // The pattern gives milliseconds and a numeric zone offset. With the zone fixed to UTC the
        // offset is always +0000, whatever the device locale or zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTimeStamp = sdf.format(time);

        // User data is the hash of buId followed directly by authType, Base64-encoded without '='
        // padding. A null part adds the text null, and two records with the same buId and authType
        // get the same user data.
        String resultStr = mBuId + mAuthType;
        byte[] resultByte = Encoding.hash(resultStr.getBytes());
        mUserData = BaseEncoding.base64().omitPadding().encode(resultByte);
    }

    public String getAppCertHash() {
        return mAppCertHash;
    }

    public String getAppId() {
        return mAppId;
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

    public String getTicketHandle() {
        return mTicketHandle;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getUserData() {
        return mUserData;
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

    public void setTicketHandle(String ticketHandle) {
        this.mTicketHandle = ticketHandle;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    @Override
    public String toString(){
        return "TicketInfo{ " +
                "appId = " + mAppId +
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
                ", reserved04 = " + mReserved04 +
                " }";
    }
}
