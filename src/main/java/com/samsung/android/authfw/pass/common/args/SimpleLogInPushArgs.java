/*
 * Carries the arguments for a simple log-in push request: app id and version, service event id,
 * site id, encoded site URL hash, service business code, seId and authenticator, plus optional
 * additional data. An instance is either built through newBuilder and build or parsed with
 * fromJson, and both routes call validate. That check requires every field except additionalData
 * to be non-empty, svcBizCode to be exactly three characters long and the authenticator to be
 * accepted by AuthenticatorType.contains. toJson writes the object back out with the Gson instance
 * from JsonHelper.
 */
package com.samsung.android.authfw.pass.common.args;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;

public class SimpleLogInPushArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    private final String svcBizCode;
    private final String seId;
    private final String authenticator;
    private final String additionalData;

    /**
     * Copies the builder's values without checking them, because build runs validate right
     * afterwards.
     */
    private SimpleLogInPushArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.svcBizCode = builder.svcBizCode;
        this.seId = builder.seId;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    public static SimpleLogInPushArgs fromJson(String jsonString) {
        SimpleLogInPushArgs result;
        // Unlike RegisterArgs.fromJson, parse failures keep their own exception types. Syntax and
        // I/O errors are wrapped in a new exception of the same class, while the null-pointer and
        // class-cast cases carry over only the message, not the cause.
        try {
            result = JsonHelper.fromJson(jsonString, SimpleLogInPushArgs.class);
        } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JsonIOException(e);
        }
        // Deserialized objects skip Builder.build, so validate runs here and throws
        // IllegalArgumentException when the content parses but breaks a rule.
        result.validate();
        return result;
    }

    public static Builder newBuilder(String sPassAppId, String sPassAppVer, String svcEventId, String siteId, String siteUrlHashEnc, String svcBizCode, String seId, String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, svcEventId, siteId, siteUrlHashEnc, svcBizCode, seId, authenticator);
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

    public String getSeId() {
        return this.seId;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSiteUrlHashEnc() {
        return this.siteUrlHashEnc;
    }

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "SimpleLogInPushArgs{sPassAppId = " + this.sPassAppId + ", sPassAppVer = " + this.sPassAppVer + ", svcEventId = " +
                this.svcEventId + ", siteId = " + this.siteId + ", siteUrlHashEnc = " + this.siteUrlHashEnc + ", svcBizCode = " +
                this.svcBizCode + ", seId = " + this.seId + ", authenticator = " + this.authenticator +
                ", additionalData = " + this.additionalData + "}";
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(!TextUtils.isEmpty(this.sPassAppId), "sPassAppId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.sPassAppVer), "sPassAppVer is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.svcEventId), "svcEventId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.siteId), "siteId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.siteUrlHashEnc), "siteUrlHashEnc is invalid");
        // The code must be exactly three characters long: "ABC" passes, while "AB" or "ABCD" fails
        // with "svcBizCode is invalid".
        Preconditions.checkArgument(!TextUtils.isEmpty(this.svcBizCode) && 3 == this.svcBizCode.length(), "svcBizCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.seId), "seId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.authenticator), "authenticator is invalid");
        // This runs after the emptiness check, so a null or empty authenticator is reported as
        // invalid and never reaches AuthenticatorType.contains.
        Preconditions.checkArgument(AuthenticatorType.contains(this.authenticator), "not supported authenticator type");
    }

    public static final class Builder implements Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final String svcBizCode;
        private final String seId;
        private final String authenticator;
        /**
         * This is the only non-final builder field, since it is the only one set after
         * construction.
         */
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String svcEventId, String siteId, String siteUrlHashEnc, String svcBizCode, String seId, String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.svcBizCode = svcBizCode;
            this.seId = seId;
            this.authenticator = authenticator;
            this.additionalData = null;
        }

        @Override
        public SimpleLogInPushArgs build() {
            SimpleLogInPushArgs result = new SimpleLogInPushArgs(this);
            result.validate();
            return result;
        }

        /**
         * Optional: validate never checks this value, so null or empty values are kept as given.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
