/*
 * Immutable record of one app entry (identifier, description, package name, certificate hash,
 * optional group id, a long time value and a deleted flag) exchanged as JSON. Instances come from
 * newBuilder(...).build() or from fromJson(), and both paths end in validate(), which throws
 * IllegalArgumentException for a null required string or a negative time. toJson() writes the
 * instance back out through GsonHelper's shared Gson.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class WhiteListAppInfo implements Message {

    private final String appId;
    private final String desc;
    private final String packageName;
    private final String appCertHash;
    private final String appGroupId;
    /**
     * Must be zero or greater: validate() accepts 0 but rejects -1 or any other negative value.
     */
    private final long time;
    private final boolean deleted;

    WhiteListAppInfo(Builder builder) {
        this.appId = builder.appId;
        this.desc = builder.desc;
        this.packageName = builder.packageName;
        this.appCertHash = builder.appCertHash;
        this.appGroupId = builder.appGroupId;
        this.time = builder.time;
        this.deleted = builder.deleted;
    }

    public static WhiteListAppInfo fromJson(String json) {
        WhiteListAppInfo object;
        try {
            // Any of the four caught parsing failures is rethrown as IllegalArgumentException, so
            // callers see the same exception type for malformed JSON as for a failed validate().
            object = GsonHelper.fromJson(json, WhiteListAppInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // The parsed object is not produced by build(), so validation runs here to apply the same
        // field rules.
        object.validate();
        return object;
    }

    /**
     * Takes every field except appGroupId, which starts null and is set only through
     * Builder.setAppGroupId before build().
     */
    public static Builder newBuilder(String appId, String desc, String packageName, String appCertHash, long time, boolean deleted) {
        return new Builder(appId, desc, packageName, appCertHash, time, deleted);
    }

    public String getAppCertHash() {
        return appCertHash;
    }

    public String getAppGroupId() {
        return appGroupId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDescription() {
        return desc;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTime() {
        return time;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "WhiteListAppInfo{" +
                "appId = " + appId +
                ", desc = " + desc +
                ", packageName = " + packageName +
                ", appCertHash = " + appCertHash +
                ", appGroupId = " + appGroupId +
                ", time = " + time +
                ", deleted = " + deleted +
                '}';
    }

    @Override
    public void validate() {
        if (appId == null) {
            throw new IllegalArgumentException("App Id is null");
        } else if (desc == null) {
            throw new IllegalArgumentException("Description is null");
        } else if (packageName == null) {
            throw new IllegalArgumentException("Package name is null");
        } else if (appCertHash == null) {
            throw new IllegalArgumentException("App Cert is null");
        } else if (0L > time) {
            throw new IllegalArgumentException("Time is wrong");
        }
    }

    public static final class Builder implements Message.Builder {

        String appId;
        String desc;
        String packageName;
        String appCertHash;
        String appGroupId;
        long time;
        boolean deleted;

        public Builder(String appId, String desc, String packageName, String appCertHash, long time, boolean deleted) {
            this.appId = appId;
            this.desc = desc;
            this.packageName = packageName;
            this.appCertHash = appCertHash;
            this.time = time;
            this.appGroupId = null;
            this.deleted = deleted;
        }

        /**
         * Returns the same builder for chaining; the value reaches an instance only when build()
         * runs, so later calls do not change an object already built.
         */
        public Builder setAppGroupId(String appGroupId) {
            this.appGroupId = appGroupId;
            return this;
        }

        /**
         * Declared to return Message, so callers need a cast to reach the WhiteListAppInfo
         * getters; it throws rather than returning an instance that fails validate().
         */
        @Override
        public Message build() {
            WhiteListAppInfo appInfo = new WhiteListAppInfo(this);
            appInfo.validate();
            return appInfo;
        }
    }
}
