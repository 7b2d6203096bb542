/*
 * Holds one ticket record as strings. The app ID, app certificate hash, BU ID and auth type are
 * fixed when the object is built; the handles, time stamp and reserved slots can be set
 * afterwards. The constructor stamps the current UTC time. It also derives the user data from a
 * hash of BU ID plus auth type, so two records with the same BU ID and auth type always get the
 * same user data. TicketInfoDBOperation uses app ID, cert hash and user data together as the
 * lookup key for a stored row.
 */
package com.samsung.android.authfw.pass.storage.db;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TicketInfo {
    /**
     * These four identity values are final and have no setters, so they stay as given to the
     * constructor.
     */
    private final String mAppId;
    private final String mAppCertHash;
    private final String mBuId;
    private final String mAuthType;
    /**
     * There is no setter, so only the constructor assigns this, and it is always derived from BU
     * ID and auth type.
     */
    private String mUserData;
    private String mKeyHandle;
    private String mTicketHandle;
    /**
     * This starts as the creation time; setTimeStamp replaces it when a record is rebuilt from
     * storage.
     */
    private String mTimeStamp;
    private String mReserved01;
    private String mReserved02;
    private String mReserved03;
    private String mReserved04;

    public TicketInfo(String appId, String appCertHash, String buId, String authType) {
        mKeyHandle = null;
        mTicketHandle = null;
        mReserved01 = null;
        mReserved02 = null;
        mReserved03 = null;
        mReserved04 = null;
        mUserData = null;

        mAppId = appId;
        mAppCertHash = appCertHash;
        // BU ID and auth type are not checked; a null one becomes the text "null" in the
        // concatenation that feeds the user-data hash below.
        mBuId = buId;
        mAuthType = authType;

        // The pattern gives date, time with milliseconds and a numeric zone offset, which is +0000
        // here because the zone is UTC. Locale.US keeps the digits independent of the device
        // locale. The formatter is local, so no SimpleDateFormat instance is shared between
        // threads.
        long time = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTimeStamp = df.format(time);

        // User data is the encoded hash of BU ID and auth type
        mUserData = BaseEncoding.base64().omitPadding().encode(Encoding.hash((mBuId + mAuthType).getBytes()));
    }

    /**
     * Get AppCertHash
     */
    public String getAppCertHash() {
        return mAppCertHash;
    }

    /**
     * Get APPID
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Get AuthType
     */
    public String getAuthType() {
        return mAuthType;
    }

    /**
     * Get BU ID
     */
    public String getBuId() {
        return mBuId;
    }

    /**
     * Get KeyHandle
     */
    public String getKeyHandle() {
        return mKeyHandle;
    }

    /**
     * Get Reserved01
     */
    public String getReserved01() {
        return mReserved01;
    }

    /**
     * Get Reserved02
     */
    public String getReserved02() {
        return mReserved02;
    }

    /**
     * Get Reserved03
     */
    public String getReserved03() {
        return mReserved03;
    }

    /**
     * Get Reserved04
     */
    public String getReserved04() {
        return mReserved04;
    }

    /**
     * Get Ticket
     */
    public String getTicketHandle() {
        return mTicketHandle;
    }

    /**
     * Get TimeStamp
     */
    public String getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Get User-data
     */
    public String getUserData() {
        return mUserData;
    }

    /**
     * Set KeyHandle
     */
    public void setKeyHandle(String keyHandle) {
        mKeyHandle = keyHandle;
    }

    /**
     * Set Reserved01
     */
    public void setReserved01(String reserved) {
        mReserved01 = reserved;
    }

    /**
     * Set Reserved02
     */
    public void setReserved02(String reserved) {
        mReserved02 = reserved;
    }

    /**
     * Set Reserved03
     */
    public void setReserved03(String reserved) {
        mReserved03 = reserved;
    }

    /**
     * Set Reserved04
     */
    public void setReserved04(String reserved) {
        mReserved04 = reserved;
    }

    /**
     * Set mTicketHandle
     */
    public void setTicketHandle(String ticketHandle) {
        mTicketHandle = ticketHandle;
    }

    /**
     * Set mTimeStamp
     */
    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Reserved slots and handles that were never set print as null.
     */
    @Override
    public String toString() {
        // Every field appears unmasked, including handles.
        return "TicketInfo{ " +
                "appId = " + mAppId + ", " +
                "appCertHash = " + mAppCertHash + ", " +
                "buId = " + mBuId + ", " +
                "authType = " + mAuthType + ", " +
                "mUserData = " + mUserData + ", " +
                "keyHandle = " + mKeyHandle + ", " +
                "ticketHandle = " + mTicketHandle + ", " +
                "timeStamp = " + mTimeStamp + ", " +
                "reserved01 = " + mReserved01 + ", " +
                "reserved02 = " + mReserved02 + ", " +
                "reserved03 = " + mReserved03 + ", " +
                "reserved04 = " + mReserved04 +
                " }";
    }
}
