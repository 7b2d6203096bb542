/*
 * Holds one stored record: a required authenticator index and caller id, plus an optional app id,
 * key handle, key id and timestamp. Records come from the Builder or from JSON, and both paths
 * call validate. The column-name constants serve the SQLite storage as both column names and
 * ContentValues keys. A null optional field is stored as SQL NULL and drops out of search and
 * delete filters.
 */
package com.samsung.android.authfw.asm.storage;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class AsmStorageParcel {
    /**
     * Each value is the literal column name in FUA_RI_TABLE. Because onUpgrade does nothing,
     * renaming one would make queries stop matching the columns of existing databases.
     */
    public static final String AUTHENTICATOR_INDEX = "AUTHENTICATOR_INDEX";
    public static final String CALLER_ID = "CALLER_ID";
    public static final String APP_ID = "APP_ID";
    public static final String KEY_HANDLE = "KEY_HANDLE";
    public static final String KEY_ID = "KEY_ID";
    public static final String CURRENT_TIME = "CURRENT_TIME";

    /**
     * The index is boxed, so a JSON record that lacks it leaves it null for validate to check.
     */
    private Integer mAuthenticatorIndex;
    private String mCallerId;
    private String mAppId;
    private String mKeyHandle;
    private String mKeyId;
    /**
     * The storage orders records by this string, so its text format decides the timestamp order.
     */
    private String mTimeStamp;

    /**
     * Only copies the builder's fields; validation happens in build(), so calling this constructor
     * directly skips the required-field check.
     */
    public AsmStorageParcel(final Builder builder) {
        mAuthenticatorIndex = Builder.getAuthenticatorIndex4(builder);
        mCallerId = Builder.getCallerId2(builder);
        mAppId = Builder.getAppId2(builder);
        mKeyHandle = Builder.getKeyHandle2(builder);
        mKeyId = Builder.getKeyId2(builder);
        mTimeStamp = Builder.getTimestamp2(builder);
    }

    /**
     * Parses through GsonHelper and treats a null result as an error before validating. Any parse,
     * cast or null failure is rethrown as IllegalArgumentException, with the original exception as
     * its cause.
     */
    public static AsmStorageParcel fromJson(final String json) {
        try {
            final AsmStorageParcel asmStorageParcel = (AsmStorageParcel)GsonHelper.fromJson(json, (Type) AsmStorageParcel.class);
            if (asmStorageParcel == null) {
                throw new NullPointerException("asmStorageParcel is null");
            }
            asmStorageParcel.validate();
            return asmStorageParcel;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The two required fields are taken here. The int index is boxed and so cannot be null on this
     * path, while a null caller id is left for validate in build().
     */
    public static Builder newBuilder(final int authenticatorIndex, final String callerId) {
        return new Builder(authenticatorIndex, callerId);
    }

    public String getAppId() {
        return mAppId;
    }

    public Integer getAuthenticatorIndex() {
        return mAuthenticatorIndex;
    }

    public String getCallerId() {
        return mCallerId;
    }

    public String getKeyHandle() {
        return mKeyHandle;
    }

    public String getKeyId() {
        return mKeyId;
    }

    public String getTimestamp() {
        return mTimeStamp;
    }

    /**
     * Serializes with the GsonHelper Gson instance, the same helper fromJson parses with.
     */
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "AsmStorageParcel { mAuthenticatorIndex = " + mAuthenticatorIndex
                + ", mCallerId = " + mCallerId
                + ", mAppId = " + mAppId
                + ", mKeyhandle = " + mKeyHandle
                + ", mKeyid = " + mKeyId
                + ", mTimeStamp = " + mTimeStamp
                + " }";
    }

    /**
     * Only the two required fields are checked; the optional fields may be null.
     */
    public void validate() {
        Checks.checkArgument(mAuthenticatorIndex != null, "mAuthenticatorIndex is NULL");
        Checks.checkArgument(mCallerId != null, "mCallerId is NULL");
    }

    public static final class Builder {
        private Integer mAuthenticatorIndex;
        private String mCallerId;
        private String mAppId;
        private String mKeyHandle;
        private String mKeyId;
        private String mTimeStamp;

        private Builder(final int authenticatorIndex, final String callerId) {
            this.mAuthenticatorIndex = authenticatorIndex;
            this.mCallerId = callerId;
            this.mAppId = null;
            this.mKeyHandle = null;
            this.mKeyId = null;
            this.mTimeStamp = null;
        }

        /**
         * These static getters let the parcel's constructor read the builder's private fields.
         */
        private static String getAppId2(final Builder builder) {
            return builder.mAppId;
        }

        private static Integer getAuthenticatorIndex4(final Builder builder) {
            return builder.mAuthenticatorIndex;
        }

        private static String getCallerId2(final Builder builder) {
            return builder.mCallerId;
        }

        private static String getKeyHandle2(final Builder builder) {
            return builder.mKeyHandle;
        }

        private static String getKeyId2(final Builder builder) {
            return builder.mKeyId;
        }

        private static String getTimestamp2(final Builder builder) {
            return builder.mTimeStamp;
        }

        /**
         * Validates before returning, the same check that fromJson applies.
         */
        public AsmStorageParcel build() {
            final AsmStorageParcel asmStorageParcel = new AsmStorageParcel(this);
            asmStorageParcel.validate();
            return asmStorageParcel;
        }

        public Builder setAppId(final String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder setKeyHandle(final String keyHandle) {
            this.mKeyHandle = keyHandle;
            return this;
        }

        public Builder setKeyId(final String keyId) {
            this.mKeyId = keyId;
            return this;
        }

        public Builder setTimeStamp(final String timeStamp) {
            this.mTimeStamp = timeStamp;
            return this;
        }
    }
}
