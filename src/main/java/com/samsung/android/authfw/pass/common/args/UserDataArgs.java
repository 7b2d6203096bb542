/*
 * Carries user and device details for a request as an immutable object, created either through
 * newBuilder and build or by parsing JSON with fromJson. Both paths call validate before handing
 * the object out. Unlike the other argument classes here, every parse failure is reported as
 * IllegalArgumentException, the same type validate throws.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class UserDataArgs implements Arguments {
    private final String sPassCc2;
    private final String sPassModel;
    private final long sPassUserId;
    private final long sPassDeviceId;
    private final String scAppId;
    private final String accessToken;
    private final String saGuId;
    private final String xSPassCsc;

    private UserDataArgs(Builder builder) {
        this.sPassCc2 = builder.sPassCc2;
        this.sPassModel = builder.sPassModel;
        this.sPassUserId = builder.sPassUserId;
        this.sPassDeviceId = builder.sPassDeviceId;
        this.scAppId = builder.scAppId;
        this.accessToken = builder.accessToken;
        this.saGuId = builder.saGuId;
        this.xSPassCsc = builder.xSPassCsc;
    }

    /**
     * All four caught exception types are wrapped in IllegalArgumentException with the original as
     * the cause. Callers can therefore catch one type for both malformed JSON and missing fields.
     */
    public static UserDataArgs fromJson(String json) {
        UserDataArgs args;
        try {
            args = JsonHelper.fromJson(json, UserDataArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        args.validate();
        return args;
    }

    /**
     * The two long ids come first here, while the fields and toString list sPassCc2 first. Because
     * the Builder constructor is private, this is the only way for outside code to get a Builder.
     */
    public static Builder newBuilder(long sPassUserId, long sPassDeviceId
            , String sPassCc2, String spassModel, String scAppId
            , String accessToken, String saGuId, String xSpassCsc) {
        return new Builder(sPassUserId, sPassDeviceId, sPassCc2
                , spassModel, scAppId, accessToken, saGuId, xSpassCsc);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getGUID() {
        return this.saGuId;
    }

    public String getPassCc2() {
        return this.sPassCc2;
    }

    public long getPassDeviceId() {
        return this.sPassDeviceId;
    }

    public String getPassModel() {
        return this.sPassModel;
    }

    public long getPassUserId() {
        return this.sPassUserId;
    }

    public String getScAppId() {
        return this.scAppId;
    }

    public String getXSpassCsc() {
        return this.xSPassCsc;
    }

    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * accessToken is shown as "***" when set and as "null" when absent, so logging this object
     * does not print the token. The other fields print in full.
     */
    public String toString() {
        return "UserDataArgs{sPassCc2 = " + this.sPassCc2 + ", sPassUserId = " + this.sPassUserId
                + ", sPassModel = " + this.sPassModel + ", sPassDeviceId = " + this.sPassDeviceId
                + ", scAppId = " + this.scAppId + ", accessToken = " + (this.accessToken == null ? "null" : "***")
                + ", saGuId = " + this.saGuId + ", xSPassCsc = " + this.xSPassCsc + "}";
    }

    /**
     * Only five string fields are checked, and only for null, in the order written; the first null
     * throws. Empty strings pass, xSPassCsc may be null, and the two long ids are not checked, so
     * 0 is accepted.
     */
    public void validate() {
        if (this.sPassCc2 == null) {
            throw new IllegalArgumentException("spassCc2 is null");
        } else if (this.sPassModel == null) {
            throw new IllegalArgumentException("sPassModel is null");
        } else if (this.scAppId == null) {
            throw new IllegalArgumentException("scAppId is null");
        } else if (this.accessToken == null) {
            throw new IllegalArgumentException("accessToken is null");
        } else if (this.saGuId == null) {
            throw new IllegalArgumentException("saGuId is null");
        }
    }

    /**
     * Has no setters: every value is fixed by the private constructor, and build only copies them
     * and validates.
     */
    public static final class Builder implements Arguments.Builder {
        private String accessToken;
        private String saGuId;
        private String scAppId;
        private long sPassDeviceId;
        private String sPassCc2;
        private String sPassModel;
        private long sPassUserId;
        private String xSPassCsc;

        private Builder(long sPassUserId, long sPassDeviceId, String sPassCc2, String sPassModel
                , String scAppId, String accessToken, String saGuId, String xSPassCsc) {
            this.sPassCc2 = sPassCc2;
            this.sPassModel = sPassModel;
            this.sPassUserId = sPassUserId;
            this.sPassDeviceId = sPassDeviceId;
            this.scAppId = scAppId;
            this.accessToken = accessToken;
            this.saGuId = saGuId;
            this.xSPassCsc = xSPassCsc;
        }

        public UserDataArgs build() {
            UserDataArgs userDataArgs = new UserDataArgs(this);
            userDataArgs.validate();
            return userDataArgs;
        }
    }
}
