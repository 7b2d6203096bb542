/*
 * Describes an app allowed on a channel: its ids, description, package name, app certificate hash,
 * group and channel ids, a time and a deleted flag. fromJson and Builder.build both call validate.
 * It requires appId, desc, packageName and appCertHash to be non-empty, and time and deleted to be
 * non-null, while appGroupId and channelId may be absent. getAppGroupId falls back to appId when
 * no group is set, so an ungrouped app reads as its own group. toString returns the JSON form.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class ChannelAppInfo implements Message {
    private final String appId;
    private final String desc;
    private final String packageName;
    private final String appCertHash;
    /**
     * Optional: validate never checks it, and readers get it through getAppGroupId's fallback.
     */
    private final String appGroupId;
    /**
     * Also optional and unchecked by validate, so getChannelId may return null.
     */
    private final String channelId;
    private final Long time;
    private final Boolean deleted;

    private ChannelAppInfo(Builder builder) {
        this.appId = builder.appId;
        this.desc = builder.desc;
        this.packageName = builder.packageName;
        this.appCertHash = builder.appCertHash;
        this.appGroupId = builder.appGroupId;
        this.channelId = builder.channelId;
        this.time = builder.time;
        this.deleted = builder.deleted;
    }

    public static ChannelAppInfo fromJson(String json) {
        ChannelAppInfo res;
        try {
            // Parse failures are wrapped in IllegalArgumentException. validate runs outside the
            // try, so its own failures pass through unwrapped.
            res = GsonHelper.fromJson(json, ChannelAppInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        res.validate();
        return res;
    }

    public static Builder newBuilder(String appId, String desc, String packageName, String appCertHash, String appGroupId, String channelId, Long time, Boolean deleted) {
        return new Builder(appId, desc, packageName, appCertHash, appGroupId, channelId, time, deleted);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getAppCertHash() {
        return this.appCertHash;
    }

    public String getAppGroupId() {
        // TextUtils.isEmpty is true for null and for "". With appId "a1", an appGroupId of "" or
        // null returns "a1", while an appGroupId of "g7" returns "g7".
        if (TextUtils.isEmpty(this.appGroupId)) {
            return this.appId;
        }
        return this.appGroupId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public Long getTime() {
        return this.time;
    }

    public Boolean isDeleted() {
        return this.deleted;
    }

    @Override
    public void validate() {
        // TextUtils.isEmpty treats both null and zero-length strings as empty, so either fails. A
        // whitespace-only string passes.
        Checks.checkArgument("appId is invalid", !TextUtils.isEmpty(this.appId));
        Checks.checkArgument("desc is invalid", !TextUtils.isEmpty(this.desc));
        Checks.checkArgument("packageName is invalid", !TextUtils.isEmpty(this.packageName));
        Checks.checkArgument("appCertHash is invalid", !TextUtils.isEmpty(this.appCertHash));
        // time only has to be present; any value, including zero or a negative number, is
        // accepted.
        Checks.checkArgument("time is invalid", this.time != null);
        Checks.checkArgument("deleted is invalid", this.deleted != null);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    public static final class Builder implements Message.Builder {
        private final String appCertHash;
        private final String appGroupId;
        private final String appId;
        private final String channelId;
        private final Boolean deleted;
        private final String desc;
        private final String packageName;
        private final Long time;

        public Builder(String appId, String desc, String packageName, String appCertHash, String appGroupId, String channelId, Long time, Boolean deleted) {
            this.appId = appId;
            this.desc = desc;
            this.packageName = packageName;
            this.appCertHash = appCertHash;
            this.appGroupId = appGroupId;
            this.channelId = channelId;
            this.time = time;
            this.deleted = deleted;
        }

        @Override
        public ChannelAppInfo build() {
            // The builder accepts any values; incomplete input is rejected only here, when
            // validate runs on the new object.
            ChannelAppInfo res = new ChannelAppInfo(this);
            res.validate();
            return res;
        }
    }
}
