/*
 * Holds the outcome of an authentication. The service user id, auth type and auth token must be
 * present; the event id, account key certificate, device root key certificate, bind assertion and
 * additional data are optional. An instance is built through newBuilder and the optional setters,
 * or parsed with fromJson, and both routes call validate, so the three required values are
 * non-null. additionalData is the one mutable field. The builder never sets it, so on a built
 * object it stays null until setAdditionalData is called, and a toJson call made before then sees
 * it as null.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class AuthenticateResult implements Arguments {

    private final String accountKeyCert;
    /**
     * This field is not final and is absent from the builder. It gets a value only through
     * setAdditionalData or from the JSON read by fromJson.
     */
    private String additionalData = null;
    private final String bindAssertion;
    private final String deviceRootKeyCert;
    private final String svcAuthToken;
    private final String svcAuthType;
    private final String svcEventId;
    private final String svcUserId;

    /**
     * Parse errors become IllegalArgumentException with the Gson or runtime exception as the
     * cause. validate runs outside the try block, so its own IllegalArgumentException reaches the
     * caller unchanged.
     */
    public static AuthenticateResult fromJson(String jsonStr) {
        AuthenticateResult authenticateResult = null;

        try {
            authenticateResult = JsonHelper.fromJson(jsonStr, AuthenticateResult.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        authenticateResult.validate();
        return authenticateResult;
    }

    /**
     * The argument order here is user id, token, type, while the builder stores them under the
     * matching names whatever their order. Passing the type and the token in each other's places
     * would still pass validate, because validate rejects only nulls.
     */
    public static AuthenticateResult.Builder newBuilder(
            String svcUserId, String svcAuthToken, String svcAuthType) {
        return new AuthenticateResult.Builder(svcUserId, svcAuthToken, svcAuthType);
    }

    private AuthenticateResult(AuthenticateResult.Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.svcAuthType = builder.svcAuthType;
        this.svcAuthToken = builder.svcAuthToken;
        this.accountKeyCert = builder.accountKeyCert;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.bindAssertion = builder.bindAssertion;
    }

    public String getAccountKeyCert() {
        return accountKeyCert;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getBindAssertion() {
        return bindAssertion;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public String getSvcAuthToken() {
        return svcAuthToken;
    }

    public String getSvcAuthType() {
        return svcAuthType;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "AuthenticateResult{"
                + "svcUserId = " + svcUserId
                + ", svcEventId = " + svcEventId
                + ", svcAuthType = " + svcAuthType
                + ", svcAuthToken = " + svcAuthToken
                + ", accountKeyCert = " + accountKeyCert
                + ", deviceRootKeyCert = " + deviceRootKeyCert
                + ", bindAssertion = " + bindAssertion
                + ", additionalData = " + additionalData + "}";
    }

    @Override
    public void validate() {
        // These checks look only for null, so an empty token or user id passes. AuthenticateArgs,
        // by contrast, rejects empty strings.
        if (svcUserId == null) {
            throw new IllegalArgumentException("svcUserId is null");
        }

        if (svcAuthType == null) {
            throw new IllegalArgumentException("svcAuthType is null");
        }

        if (svcAuthToken == null) {
            throw new IllegalArgumentException("svcAuthToken is null");
        }
    }

    /**
     * The three required values come from newBuilder, and the optional ones stay null until their
     * setters run. build validates the object before returning it.
     */
    public static final class Builder implements Arguments.Builder {

        private String svcUserId;
        private String svcEventId;
        private String svcAuthType;
        private String svcAuthToken;
        private String accountKeyCert;
        private String deviceRootKeyCert;
        private String bindAssertion;

        private Builder(String svcUserId, String svcAuthToken, String svcAuthType) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.svcAuthType = svcAuthType;
            this.svcAuthToken = svcAuthToken;
            this.accountKeyCert = null;
            this.deviceRootKeyCert = null;
            this.bindAssertion = null;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }

        public Builder setAccountKeyCert(String accountKeyCert) {
            this.accountKeyCert = accountKeyCert;
            return this;
        }

        public Builder setDeviceRootKeyCert(String deviceRootKeyCert) {
            this.deviceRootKeyCert = deviceRootKeyCert;
            return this;
        }

        public Builder setBindAssertion(String bindAssertion) {
            this.bindAssertion = bindAssertion;
            return this;
        }

        @Override
        public AuthenticateResult build() {
            AuthenticateResult newInstance = new AuthenticateResult(this);
            newInstance.validate();
            return newInstance;
        }
    }
}
