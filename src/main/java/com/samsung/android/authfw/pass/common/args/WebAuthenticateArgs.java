/*
 * Holds the immutable argument set for a web authentication request. It is either built through
 * newBuilder, an optional setAdditionalData and build, or parsed from JSON by fromJson. Both paths
 * end in validate, so each returned instance has its required fields present and a supported
 * authenticator. It follows the same pattern as TidAuthArgs, but it takes svcUserId and
 * siteUrlHashEnc in place of siteUrlHash, callbackUrl, prtnrCerts, nonce and userData, and it
 * requires seId to be non-empty.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;

public class WebAuthenticateArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcUserId;
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    private final String svcBizCode;
    private final String seId;
    private final String authenticator;
    private final String additionalData;

    /**
     * Private, so instances come only from Builder.build or fromJson, and each of these validates
     * before returning.
     */
    private WebAuthenticateArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.svcBizCode = builder.svcBizCode;
        this.seId = builder.seId;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    /**
     * Rethrows each caught exception as the same type. The JSON exceptions keep the original as
     * the cause, while NullPointerException and ClassCastException keep only its message. A parsed
     * object then goes through validate, which throws IllegalArgumentException on the first
     * failing field.
     */
    public static WebAuthenticateArgs fromJson(String json) {
        WebAuthenticateArgs args;
        try {
            args = JsonHelper.fromJson(json, WebAuthenticateArgs.class);
        } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JsonIOException(e);
        }
        args.validate();
        return args;
    }

    /**
     * The nine values taken here become final in the Builder. additionalData stays null unless
     * setAdditionalData is called, and no check happens until build.
     */
    public static Builder newBuilder(String sPassAppId, String sPassAppVer, String svcUserId
            , String svcEventId, String siteId, String siteUrlHashEnc, String svcBizCode
            , String seId, String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, svcUserId, svcEventId
                , siteId, siteUrlHashEnc, svcBizCode, seId, authenticator);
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

    public String getSvcUserId() {
        return this.svcUserId;
    }

    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    public String toString() {
        return "SimpleLogInPushArgs{sPassAppId = " + this.sPassAppId + ", sPassAppVer = "
                + this.sPassAppVer + ", svcUserId = " + this.svcUserId + ", svcEventId = "
                + this.svcEventId + ", siteId = " + this.siteId + ", siteUrlHashEnc = "
                + this.siteUrlHashEnc + ", svcBizCode = " + this.svcBizCode + ", seId = "
                + this.seId + ", authenticator = " + this.authenticator
                + ", additionalData = " + this.additionalData + "}";
    }

    /**
     * Eight fields must be non-null and non-empty, checked in the order written, and svcBizCode
     * must have exactly three characters: "abc" passes and "ab" fails. additionalData is the only
     * field left unchecked.
     */
    public void validate() {
        Preconditions.checkArgument(this.sPassAppId != null && this.sPassAppId.length() > 0
                , "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer != null && this.sPassAppVer.length() > 0
                , "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcUserId != null && this.svcUserId.length() > 0
                , "svcUserId is invalid");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0
                , "svcEventId is invalid");
        Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0
                , "siteId is invalid");
        Preconditions.checkArgument(this.siteUrlHashEnc != null && this.siteUrlHashEnc.length() > 0
                , "siteUrlHashEnc is invalid");
        Preconditions.checkArgument(this.svcBizCode != null && 3 == this.svcBizCode.length()
                , "svcBizCode is invalid");
        Preconditions.checkArgument(this.seId != null && this.seId.length() > 0, "seId is invalid");
        Preconditions.checkArgument(this.authenticator != null && this.authenticator.length() > 0
                , "authenticator is invalid");
        // Reached only after authenticator is known to be non-empty, so AuthenticatorType.contains
        // never receives null or an empty string.
        Preconditions.checkArgument(AuthenticatorType.contains(this.authenticator)
                , "not supported authenticator type");
    }

    /**
     * Nine values are final; additionalData is the only mutable field.
     */
    public static final class Builder implements Arguments.Builder {
        private final String authenticator;
        private final String seId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcBizCode;
        private final String svcEventId;
        private final String svcUserId;
        private String additionalData;

        /**
         * Private, unlike the TidAuthArgs builder, so outside the enclosing class newBuilder is
         * the only entry point.
         */
        private Builder(String sPassAppId, String sPassAppVer, String svcUserId, String svcEventId
                , String siteId, String siteUrlHashEnc, String svcBizCode, String seId
                , String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.svcBizCode = svcBizCode;
            this.seId = seId;
            this.authenticator = authenticator;
            this.additionalData = null;
        }

        /**
         * Builds and validates a new instance on every call. Invalid values therefore throw here
         * rather than when the object is later used.
         */
        public WebAuthenticateArgs build() {
            WebAuthenticateArgs simpleLogInArgs = new WebAuthenticateArgs(this);
            simpleLogInArgs.validate();
            return simpleLogInArgs;
        }

        /**
         * Returns the builder for chaining. Null is allowed, since validate does not check
         * additionalData.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
