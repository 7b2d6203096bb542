/*
 * Carries optional extra data for a UAF message: server and local challenge strings, header and
 * query maps, an authenticator selection mode, a wrapped byte array, authenticator extension pairs
 * and a nested AuthenticatorSelectData. Each field starts as null in the Builder, the setters fill
 * them in any order, and build copies the references into the message's final fields. fromJson
 * takes the other path: GsonHelper fills the fields and then validate is called. toJson writes
 * them back out through GsonHelper, including the nested selector.
 */
package com.samsung.android.authfw.client.common.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.Map;

public class UafMessageAdditionalDataEx implements Message {
    private final String serverChallengeData;
    private final String localChallangeData;
    private final Map<String, String> headerData;
    private final Map<String, String> queryData;
    private final String authSelectionMode;
    private final byte[] wrappedData;
    private final Map<String, String> authnrExtensions;
    /**
     * A nested message object, serialized as part of this one's JSON by the same Gson call.
     */
    private final AuthenticatorSelectData authSelector;

    /**
     * Stores the builder's references as they are, so the maps and byte array are shared with
     * whatever the caller passed to the setters. Later changes to those objects show through the
     * getters.
     */
    private UafMessageAdditionalDataEx(Builder builder) {
        this.serverChallengeData = builder.serverChallengeData;
        this.localChallangeData = builder.localChallangeData;
        this.headerData = builder.headerData;
        this.queryData = builder.queryData;
        this.authSelectionMode = builder.authSelectionMode;
        this.wrappedData = builder.wrappedData;
        this.authnrExtensions = builder.authnrExtensions;
        this.authSelector = builder.authSelector;
    }

    /**
     * Gson parse failures become IllegalArgumentException, and a null parse result, as from empty
     * input, is rejected before validate is reached.
     */
    public static UafMessageAdditionalDataEx fromJson(String json) {
        UafMessageAdditionalDataEx data;
        try {
            data = GsonHelper.fromJson(json, UafMessageAdditionalDataEx.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", data != null);
        data.validate();
        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAuthSelectionMode() {
        return this.authSelectionMode;
    }

    public AuthenticatorSelectData getAuthSelector() {
        return this.authSelector;
    }

    /**
     * Returns the stored map itself, so a caller that modifies it changes this message's data.
     */
    public Map<String, String> getAuthnrExtensions() {
        return this.authnrExtensions;
    }

    public Map<String, String> getHeaderData() {
        return this.headerData;
    }

    public String getLocalChallangeData() {
        return this.localChallangeData;
    }

    public Map<String, String> getQueryData() {
        return this.queryData;
    }

    public String getServerChallengeData() {
        return this.serverChallengeData;
    }

    /**
     * Returns the stored array itself, not a copy made here.
     */
    public byte[] getWrappedData() {
        return this.wrappedData;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UafMessageAdditionalDataEx");
        sb.append('{');
        sb.append("serverChallengeData").append("='").append(this.serverChallengeData).append('\'');
        sb.append(", ").append("localChallangeData").append("=").append(this.localChallangeData);
        sb.append(", ").append("headerData").append("=").append(this.headerData);
        sb.append(", ").append("queryData").append("=").append(this.queryData);
        sb.append(", ").append("authSelectionMode").append("=").append(this.authSelectionMode);
        // Only the array's length is printed, or "null" when it is absent, so the string form
        // shows no raw bytes. For example, a 32-byte array appears as wrappedData.length=32.
        sb.append(", wrappedData.length").append("=").append(wrappedData == null ? "null" : wrappedData.length);
        sb.append(", ").append("authnrExtensions").append("=").append(this.authnrExtensions);
        sb.append(", ").append("authSelector").append("=").append(this.authSelector);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void validate() {
    }

    public static final class Builder implements Message.Builder {
        private String authSelectionMode;
        private AuthenticatorSelectData authSelector;
        private Map<String, String> authnrExtensions;
        private Map<String, String> headerData;
        private String localChallangeData;
        private Map<String, String> queryData;
        private String serverChallengeData;
        private byte[] wrappedData;

        /**
         * These explicit nulls are the same as Java's defaults. Each field stays null unless its
         * setter is called, and build requires none of them to be set.
         */
        private Builder() {
            this.serverChallengeData = null;
            this.localChallangeData = null;
            this.headerData = null;
            this.queryData = null;
            this.authSelectionMode = null;
            this.wrappedData = null;
            this.authnrExtensions = null;
            this.authSelector = null;
        }

        /**
         * Each call makes a new message from the builder's current references and runs validate on
         * it before returning.
         */
        @Override
        public UafMessageAdditionalDataEx build() {
            final UafMessageAdditionalDataEx result = new UafMessageAdditionalDataEx(this);
            result.validate();
            return result;
        }

        /**
         * Each setter returns this so calls can be chained, as in
         * newBuilder().setServerChallengeData(s).setWrappedData(b).build().
         */
        public Builder setAuthSelectionMode(String authSelectionMode) {
            this.authSelectionMode = authSelectionMode;
            return this;
        }

        public Builder setAuthSelector(AuthenticatorSelectData authSelector) {
            this.authSelector = authSelector;
            return this;
        }

        public Builder setAuthnrExtensions(Map<String, String> authnrExtensions) {
            this.authnrExtensions = authnrExtensions;
            return this;
        }

        public Builder setHeaderData(Map<String, String> headerData) {
            this.headerData = headerData;
            return this;
        }

        public Builder setLocalChallangeData(String localChallangeData) {
            this.localChallangeData = localChallangeData;
            return this;
        }

        public Builder setQueryData(Map<String, String> queryData) {
            this.queryData = queryData;
            return this;
        }

        public Builder setServerChallengeData(String serverChallengeData) {
            this.serverChallengeData = serverChallengeData;
            return this;
        }

        /**
         * The array is stored without copying, so changing it after build also changes the data
         * seen by the built message.
         */
        public Builder setWrappedData(byte[] wrappedData) {
            this.wrappedData = wrappedData;
            return this;
        }
    }
}
