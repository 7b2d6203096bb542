/*
 * Holds a version number, an optional auth token and a chosen biometric type, and converts them to
 * and from JSON through GsonHelper. An instance comes from one of two places. The Builder starts
 * at version 1, a null token and BioType.None. fromJson lets Gson fill the fields straight from
 * the JSON text. Both paths end with a call to validate.
 */
package com.samsung.android.authfw.client.common.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticatorSelectData implements Message {
    private int version;
    private String authToken;
    private BioType bioTypeToUse;

    private AuthenticatorSelectData(Builder builder) {
        this.version = builder.version;
        this.authToken = builder.authToken;
        this.bioTypeToUse = builder.bioTypeToUse;
    }

    /**
     * Any Gson parsing failure, including one from null or malformed input, is rethrown as
     * IllegalArgumentException, so callers handle one exception type.
     */
    public static AuthenticatorSelectData fromJson(String json) {
        AuthenticatorSelectData data;
        try {
            data = GsonHelper.fromJson(json, AuthenticatorSelectData.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Empty input or the JSON literal null can parse to a null object without throwing, so the
        // result is checked before validate is called on it.
        Checks.checkArgument("gson.fromJson() return NULL", data != null);
        data.validate();
        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public BioType getBioTypeToUse() {
        return this.bioTypeToUse;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "AuthenticatorSelectData{" +
                " version='" + version + '\'' +
                ", authToken=" + authToken +
                ", bioTypeToUse=" + bioTypeToUse +
                '}';
    }

    @Override
    public void validate() {
    }

    /**
     * Gson writes and reads these constants by name, so renaming one changes the JSON this message
     * produces and accepts.
     */
    public enum BioType {
        None, Finger, Iris, Face
    }

    public static final class Builder implements Message.Builder {
        private String authToken;
        private BioType bioTypeToUse;
        private int version;

        /**
         * These defaults stay in place for any field whose setter is never called.
         */
        private Builder() {
            this.version = 1;
            this.authToken = null;
            this.bioTypeToUse = BioType.None;
        }

        @Override
        public AuthenticatorSelectData build() {
            // Each call makes a new object from the builder's current values, so one builder can
            // produce several instances.
            final AuthenticatorSelectData result = new AuthenticatorSelectData(this);
            result.validate();
            return result;
        }

        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder setBioTypeToUse(BioType type) {
            this.bioTypeToUse = type;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }
    }
}
