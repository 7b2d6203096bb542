/*
 * Holds the arguments for a login request: four identifying strings, an authenticator name, a byte
 * array of wrapped data, and optional extra text. newBuilder takes the required values,
 * setAdditionalData adds the optional one, and build() or fromJson runs validate() before handing
 * the object back. Unlike the sibling classes, fromJson here rethrows Gson and null failures as
 * their own types rather than as IllegalArgumentException. toString returns the JSON form.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;

public class SimpleLogInAuthArgs implements Arguments {

    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String svcBizCode;
    private final String authenticator;
    /**
     * Holds the same array reference the builder was given, and getWrappedData returns it as is,
     * so changes made by a caller to that array show up in this object.
     */
    private final byte[] wrappedData;
    private final String additionalData;

    /**
     * This constructor is public, so calling it directly skips the validate() step that build()
     * performs.
     */
    public SimpleLogInAuthArgs(Builder builder) {
        sPassAppId = Builder.getAppId(builder);
        sPassAppVer = Builder.getAppVer(builder);
        svcEventId = Builder.getSvcEventId(builder);
        svcBizCode = Builder.getSvcBizCode(builder);
        authenticator = Builder.getAuthenticator(builder);
        wrappedData = Builder.getWrappedData(builder);
        additionalData = Builder.getAdditionalData(builder);
    }

    public static SimpleLogInAuthArgs fromJson(String json) {
        SimpleLogInAuthArgs data;
        try {
            data = JsonHelper.fromJson(json, SimpleLogInAuthArgs.class);
        } catch (JsonSyntaxException e) {
            // Parse failures keep their Gson types. Syntax and IO errors are wrapped with the
            // original as cause.
            throw new JsonSyntaxException(e);
        } catch (NullPointerException e) {
            // NullPointerException and ClassCastException are recreated from their message alone,
            // so the original stack trace is not attached.
            throw new NullPointerException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JsonIOException(e);
        }

        data.validate();

        return data;
    }

    public static Builder newBuilder(String sPassAppId, String sPassAppVer, String svcEventId, String svcBizCode, String authenticator, byte[] wrappedData) {
        return new Builder(sPassAppId, sPassAppVer, svcEventId, svcBizCode, authenticator, wrappedData);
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

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    /**
     * Gson writes this array as a JSON array of numbers, and it reads it back the same way in
     * fromJson.
     */
    public byte[] getWrappedData() {
        return this.wrappedData;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // The checks run in order and the first failure throws IllegalArgumentException. Example:
        // an svcEventId of "" gets past the two checks above and fails with "svcEventId is
        // invalid".
        Preconditions.checkArgument(this.sPassAppId != null && this.sPassAppId.length() > 0, "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer != null && this.sPassAppVer.length() > 0, "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0, "svcEventId is invalid");
        Preconditions.checkArgument(this.svcBizCode != null && this.svcBizCode.length() > 0, "svcBizCode is invalid");
        // The authenticator must be accepted by AuthenticatorType.contains. wrappedData and
        // additionalData are not checked at all.
        Preconditions.checkArgument(AuthenticatorType.contains(this.authenticator), "authenticator is invalid");
    }

    /**
     * The six required values are final and set only by newBuilder; additionalData is the only one
     * that can be changed afterward.
     */
    public static final class Builder implements Arguments.Builder {

        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcEventId;
        private final String svcBizCode;
        private final String authenticator;
        private final byte[] wrappedData;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String svcEventId, String svcBizCode, String authenticator, byte[] wrappedData) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.svcBizCode = svcBizCode;
            this.authenticator = authenticator;
            this.wrappedData = wrappedData;
            this.additionalData = null;
        }

        static String getAdditionalData(Builder builder) {
            return builder.additionalData;
        }

        static String getAuthenticator(Builder builder) {
            return builder.authenticator;
        }

        static String getAppId(Builder builder) {
            return builder.sPassAppId;
        }

        static String getAppVer(Builder builder) {
            return builder.sPassAppVer;
        }

        static String getSvcBizCode(Builder builder) {
            return builder.svcBizCode;
        }

        static String getSvcEventId(Builder builder) {
            return builder.svcEventId;
        }

        static byte[] getWrappedData(Builder builder) {
            return builder.wrappedData;
        }

        @Override
        public SimpleLogInAuthArgs build() {
            // Validation runs right after construction, so build() never returns an object that
            // fails the checks above.
            SimpleLogInAuthArgs data = new SimpleLogInAuthArgs(this);
            data.validate();
            return data;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
