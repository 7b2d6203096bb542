/*
 * Describes a channel record: an id, a secret, a description, a time and a deleted flag. The
 * record is built from JSON through fromJson or by Builder.build, and both paths end in validate.
 * Validation requires the three strings to be non-empty by TextUtil.isEmpty, and time and deleted
 * to be present. toString returns the same JSON text as toJson.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.util.TextUtil;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class Channel implements Message {
    private final String channelId;
    private final String channelSecret;
    private final String desc;
    /**
     * Boxed, so validate can tell a missing value (null) apart from zero or false.
     */
    private final Long time;
    private final Boolean deleted;

    private Channel(Builder builder) {
        this.channelId = builder.channelId;
        this.channelSecret = builder.channelSecret;
        this.desc = builder.desc;
        this.time = builder.time;
        this.deleted = builder.deleted;
    }

    public static Channel fromJson(String json) {
        Channel res;
        try {
            // Gson failures become IllegalArgumentException. validate runs after the try, so its
            // own check failures come straight from Checks.
            res = GsonHelper.fromJson(json, Channel.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        res.validate();
        return res;
    }

    public static Builder newBuilder(String channelId, String channelSecret, String desc, Long time, Boolean deleted) {
        return new Builder(channelId, channelSecret, desc, time, deleted);
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getChannelSecret() {
        return this.channelSecret;
    }

    public Boolean isDeleted() {
        return this.deleted;
    }

    public String getDesc() {
        return this.desc;
    }

    public Long getTime() {
        return this.time;
    }

    @Override
    public void validate() {
        // The checks run in order: id, secret, desc, time, deleted. Each string is rejected when
        // TextUtil.isEmpty reports it empty, and the two boxed fields are rejected only when null.
        Checks.checkArgument("channelId is invalid", !TextUtil.isEmpty(this.channelId));
        Checks.checkArgument("channelSecret is invalid", !TextUtil.isEmpty(this.channelSecret));
        Checks.checkArgument("desc is invalid", !TextUtil.isEmpty(this.desc));
        Checks.checkArgument("time is invalid", this.time != null);
        Checks.checkArgument("deleted is invalid", this.deleted != null);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // Reuses toJson, so the text form includes channelSecret.
        return toJson();
    }

    public static final class Builder implements Message.Builder {
        private final String channelId;
        private final String channelSecret;
        private final Boolean deleted;
        private final String desc;
        private final Long time;

        public Builder(String channelId, String channelSecret, String desc, Long time, Boolean deleted) {
            this.channelId = channelId;
            this.channelSecret = channelSecret;
            this.desc = desc;
            this.time = time;
            this.deleted = deleted;
        }

        /**
         * Uses a covariant Channel return, so callers need no cast, unlike builders declared to
         * return Message.
         */
        @Override
        public Channel build() {
            Channel res = new Channel(this);
            res.validate();
            return res;
        }
    }
}
