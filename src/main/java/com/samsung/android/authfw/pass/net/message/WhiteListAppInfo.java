/*
 * Describes one allow-listed app entry: its id, description, package name, certificate hash,
 * optional group id, a timestamp and a deleted flag. Instances come from the nested Builder or
 * from JSON, and both paths call validate, which only requires the four required string fields to
 * be non-null. The group id falls back to the app id when it is unset, so callers can group
 * entries by getAppGroupId without a separate null check.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class WhiteListAppInfo implements Message {
    private final String appId;
    private final String desc;
    private final String packageName;
    private final String appCertHash;
    private final String appGroupId;
    /**
     * time and deleted are primitives, so they cannot be null and validate does not check them.
     */
    private final long time;
    private final boolean deleted;

    private WhiteListAppInfo(Builder builder) {
        this.appId = builder.appId;
        this.desc = builder.desc;
        this.packageName = builder.packageName;
        this.appCertHash = builder.appCertHash;
        this.appGroupId = builder.appGroupId;
        this.time = builder.time;
        this.deleted = builder.deleted;
    }

    /**
     * Parse failures become IllegalArgumentException; the parsed entry is validated before it is
     * returned.
     */
    public static WhiteListAppInfo fromJson(String json) {
        WhiteListAppInfo whiteListAppInfo;
        try {
            whiteListAppInfo = GsonHelper.fromJson(json, WhiteListAppInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        whiteListAppInfo.validate();
        return whiteListAppInfo;
    }

    public static Builder newBuilder(String appId, String desc, String packageName, String appCertHash, long time, boolean deleted) {
        return new Builder(appId, desc, packageName, appCertHash, time, deleted);
    }

    public String getAppCertHash() {
        return this.appCertHash;
    }

    /**
     * Returns appGroupId only when it is non-empty; for an entry with appId "a1" and appGroupId
     * null or "", the result is "a1".
     */
    public String getAppGroupId() {
        return TextUtils.isEmpty(this.appGroupId) ? this.appId : this.appGroupId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getDescription() {
        return this.desc;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getTime() {
        return this.time;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public String toString() {
        return toJson();
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public void validate() {
        Checks.checkArgument("appId is invalid", this.appId != null);
        Checks.checkArgument("desc is invalid", this.desc != null);
        Checks.checkArgument("packageName is invalid", this.packageName != null);
        Checks.checkArgument("appCertHash is invalid", this.appCertHash != null);
    }

    public static final class Builder implements Message.Builder {
        private final String appCertHash;
        private String appGroupId;
        private final String appId;
        private final boolean deleted;
        private final String desc;
        private final String packageName;
        private final long time;

        public Builder(String appId, String desc, String packageName, String appCertHash, long time, boolean deleted) {
            this.appId = appId;
            this.desc = desc;
            this.packageName = packageName;
            this.appCertHash = appCertHash;
            // Starts empty so that an entry built without setAppGroupId reports its appId as group
            // id.
            this.appGroupId = "";
            this.time = time;
            this.deleted = deleted;
        }

        @Override // com.sec.android.fido.uaf.message.Message.Builder
        public WhiteListAppInfo build() {
            // Validation runs on the built object, so a null required argument is rejected here
            // rather than when the builder is created.
            WhiteListAppInfo whiteListAppInfo = new WhiteListAppInfo(this);
            whiteListAppInfo.validate();
            return whiteListAppInfo;
        }

        /**
         * Passing null or an empty string keeps the appId fallback in getAppGroupId.
         */
        public Builder setAppGroupId(String appGroupId) {
            this.appGroupId = appGroupId;
            return this;
        }
    }
}
