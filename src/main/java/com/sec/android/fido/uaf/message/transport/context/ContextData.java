/*
 * Pairs a Version with a non-empty data string. build and fromJson both run validate, which checks
 * both fields and then calls Version.validate, so a returned instance has a version that passed
 * its own checks.
 */
package com.sec.android.fido.uaf.message.transport.context;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class ContextData implements Message {
    private final Version version;
    private final String  data;

    private ContextData(Builder builder) {
        version = builder.version;
        data = builder.data;
    }

    /**
     * Parse, null and cast errors become IllegalArgumentException. A null result from Gson is
     * rejected before validate runs.
     */
    public static ContextData fromJson(String str) {
        ContextData contextData = null;

        try {
            contextData = GsonHelper.fromJson(str, ContextData.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != contextData));
        contextData.validate();

        return contextData;
    }

    public static Builder newBuilder(Version version, String data) {
        return new Builder(version, data);
    }

    public String getData() {
        return data;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ContextData{");
        sb.append("version=").append(version);
        sb.append(", data='").append(data).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The null checks come first, so isEmpty and version.validate are never called on null. The
     * version is validated last, so a missing or empty data string fails before any version
     * problem is reported.
     */
    @Override
    public void validate() {
        Checks.checkArgument((null != version), "version is NULL");
        Checks.checkArgument((null != data), "data is NULL");
        Checks.checkArgument((!data.isEmpty()), "data is EMPTY");

        version.validate();
    }

    public static final class Builder implements Message.Builder {
        private Version version;
        private String  data;

        /**
         * Arguments are stored as given; validation waits for build.
         */
        private Builder(Version version, String data) {
            this.version = version;
            this.data = data;
        }

        @Override
        public ContextData build() {
            ContextData contextData = new ContextData(this);
            contextData.validate();
            return contextData;
        }
    }

}
