/*
 * Holds the immutable argument set for a TID authentication request and makes sure each instance
 * handed out has passed validate. Instances come from two paths: newBuilder collects twelve
 * values, setAdditionalData optionally adds a thirteenth, and build constructs and then validates;
 * or fromJson parses a JSON string through JsonHelper and then validates. toJson serializes the
 * object with JsonHelper's Gson instance. The getters return the fields unchanged.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;

public class TidAuthArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHash;
    private final String svcBizCode;
    private final String seId;
    private final String callbackUrl;
    private final String prtnrCerts;
    private final String nonce;
    private final String userData;
    private final String authenticator;
    private final String additionalData;

    /**
     * Private, so outside code can only obtain instances from Builder.build or fromJson, and both
     * call validate before returning.
     */
    private TidAuthArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHash = builder.siteUrlHash;
        this.svcBizCode = builder.svcBizCode;
        this.seId = builder.seId;
        this.callbackUrl = builder.callbackUrl;
        this.prtnrCerts = builder.prtnrCerts;
        this.nonce = builder.nonce;
        this.userData = builder.userData;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    /**
     * Each caught exception is rethrown as the same type. JsonSyntaxException and JsonIOException
     * wrap the original as the cause, while NullPointerException and ClassCastException carry only
     * its message. A validation failure surfaces as IllegalArgumentException from Preconditions.
     */
    public static TidAuthArgs fromJson(String json) {
        TidAuthArgs args;
        try {
            args = JsonHelper.fromJson(json, TidAuthArgs.class);
        } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JsonIOException(e);
        }
        // Validation runs on the parsed object so that JSON input must meet the same rules as
        // builder input; for example, a svcBizCode of "ab" in the JSON makes this call throw.
        args.validate();
        return args;
    }

    /**
     * Takes the twelve values that the Builder stores as final; additionalData is the only one
     * left open and it starts null. Nothing is checked until build.
     */
    public static Builder newBuilder(String sPassAppId, String sPassAppVer, String svcEventId
            , String siteId, String siteUrlHash, String svcBizCode, String seId, String callbackUrl
            , String prtnrCerts, String nonce, String userData, String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, svcEventId, siteId, siteUrlHash
                , svcBizCode, seId, callbackUrl, prtnrCerts, nonce, userData, authenticator);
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

    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getPrtnrCerts() {
        return this.prtnrCerts;
    }

    public String getSeId() {
        return this.seId;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSiteUrlHash() {
        return this.siteUrlHash;
    }

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getUserData() {
        return this.userData;
    }

    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Prints every field in full, nonce, prtnrCerts and userData included.
     */
    public String toString() {
        return "TidAuthArgs{sPassAppId = " + this.sPassAppId + ", sPassAppVer = " + this.sPassAppVer
                + ", svcEventId = " + this.svcEventId + ", siteId = " + this.siteId
                + ", siteUrlHash = " + this.siteUrlHash + ", svcBizCode = " + this.svcBizCode
                + ", seId = " + this.seId + ", callbackUrl = " + this.callbackUrl
                + ", prtnrCerts = " + this.prtnrCerts + ", nonce = " + this.nonce
                + ", userData = " + this.userData + ", authenticator = " + this.authenticator
                + ", additionalData = " + this.additionalData + "}";
    }

    /**
     * Checks run in the order written, and the first failure throws IllegalArgumentException with
     * that field's message. Nine fields must be non-null and non-empty, and svcBizCode must be
     * exactly three characters long: "abc" passes, while "ab" or "abcd" fails. seId, userData and
     * additionalData are not checked and may be null.
     */
    public void validate() {
        Preconditions.checkArgument(this.sPassAppId != null && this.sPassAppId.length() > 0
                , "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer != null && this.sPassAppVer.length() > 0
                , "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0
                , "svcEventId is invalid");
        Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0
                , "siteId is invalid");
        Preconditions.checkArgument(this.siteUrlHash != null && this.siteUrlHash.length() > 0
                , "siteUrlHash is invalid");
        Preconditions.checkArgument(this.svcBizCode != null && 3 == this.svcBizCode.length()
                , "svcBizCode is invalid");
        Preconditions.checkArgument(this.authenticator != null && this.authenticator.length() > 0
                , "authenticator is invalid");
        Preconditions.checkArgument(this.callbackUrl != null && this.callbackUrl.length() > 0
                , "callbackUrl is invalid");
        Preconditions.checkArgument(this.prtnrCerts != null && this.prtnrCerts.length() > 0
                , "prtnrCerts is invalid");
        Preconditions.checkArgument(this.nonce != null && this.nonce.length() > 0, "nonce is invalid");
        // Runs after the non-empty check on authenticator, so AuthenticatorType.contains is only
        // reached with a non-null, non-empty value.
        Preconditions.checkArgument(AuthenticatorType.contains(this.authenticator)
                , "not supported authenticator type");
    }

    /**
     * Twelve values are fixed at construction. additionalData is the one mutable field and is set
     * through setAdditionalData.
     */
    public static final class Builder implements Arguments.Builder {
        private final String authenticator;
        private final String callbackUrl;
        private final String nonce;
        private final String prtnrCerts;
        private final String seId;
        private final String siteId;
        private final String siteUrlHash;
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcBizCode;
        private final String svcEventId;
        private final String userData;
        private String additionalData;

        /**
         * Package-private, so code in this package can create a Builder without going through
         * newBuilder. additionalData starts null until setAdditionalData is called.
         */
        Builder(String sPassAppId, String sPassAppVer, String svcEventId, String siteId
                , String siteUrlHash, String svcBizCode, String seId, String callbackUrl
                , String prtnrCerts, String nonce, String userData, String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHash = siteUrlHash;
            this.svcBizCode = svcBizCode;
            this.seId = seId;
            this.callbackUrl = callbackUrl;
            this.prtnrCerts = prtnrCerts;
            this.nonce = nonce;
            this.userData = userData;
            this.authenticator = authenticator;
            this.additionalData = null;
        }

        /**
         * Each call creates a new TidAuthArgs from the builder's current values and validates it.
         * Because of this, the same builder can be built again after additionalData changes.
         */
        public TidAuthArgs build() {
            TidAuthArgs tidAuthArgs = new TidAuthArgs(this);
            tidAuthArgs.validate();
            return tidAuthArgs;
        }

        /**
         * Returns this so calls can be chained before build. Passing null leaves additionalData
         * unset, which validate accepts.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
