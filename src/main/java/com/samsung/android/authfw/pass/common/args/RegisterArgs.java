/*
 * Carries the arguments for a registration request: an app id, an app version and an
 * authenticator, which must all be non-null, plus optional additional data. An instance comes
 * either from the Builder, made by newBuilder and finished by build, or from a JSON string through
 * fromJson. Both paths end in validate, so neither one returns an object with a null required
 * field. toJson serializes the object with the Gson instance that JsonHelper supplies.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class RegisterArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String authenticator;
    private final String additionalData;

    /**
     * Only Builder.build calls this, and it validates right after the four values are copied.
     */
    private RegisterArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    /**
     * Every listed parse failure is rethrown as IllegalArgumentException, with the parser
     * exception as its cause, so callers catch one type for malformed JSON.
     */
    public static RegisterArgs fromJson(String jsonString) {
        RegisterArgs result;

        try {
            result = JsonHelper.fromJson(jsonString, RegisterArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Deserialization does not go through Builder.build, so the required-field check has to
        // run here; for example, JSON without an authenticator value fails with "authenticator is
        // null".
        result.validate();

        return result;
    }

    public static Builder newBuilder(String sPassAppId, String sPassAppVer, String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, authenticator);
    }

    public String getAdditionalData() {
        return this.additionalData;
    }

    public String getAppId() {
        return this.sPassAppId;
    }

    public String getAppVer() {
        return this.sPassAppVer;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("RegisterArgs{");
        str.append("AppId = ").append(sPassAppId);
        str.append(", AppVer = ").append(sPassAppVer);
        str.append(", authenticator = ").append(authenticator);
        str.append(", addtionalData = ").append(additionalData);
        str.append("}");

        return str.toString();
    }

    @Override
    public void validate() {
        if (this.sPassAppId == null) {
            throw new IllegalArgumentException("App Id is null");
        }

        if (this.sPassAppVer == null) {
            throw new IllegalArgumentException("App version is null");
        }

        if (this.authenticator == null) {
            throw new IllegalArgumentException("authenticator is null");
        }
    }

    public static final class Builder implements Arguments.Builder {
        private String sPassAppId;
        private String sPassAppVer;
        private String authenticator;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.authenticator = authenticator;
            this.additionalData = null;
        }

        @Override
        public RegisterArgs build() {
            RegisterArgs result = new RegisterArgs(this);
            result.validate();
            return result;
        }

        /**
         * Accepts any value, null included, and returns this builder so the call can be chained
         * before build.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
