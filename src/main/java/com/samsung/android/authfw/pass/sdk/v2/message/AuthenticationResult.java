/*
 * Carries the output of an authentication and converts it to and from JSON. It holds a required
 * auth token plus optional certificates, a bind assertion, a certification token, and iso/mdl
 * nonce and AVT values. The token is fixed when newBuilder creates the Builder; the other values
 * are set through chained setters before build. Both build and fromJson call validate, which only
 * requires a non-empty token, so any optional field may be left null.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class AuthenticationResult implements Message {

    /**
     * Only authToken is final here. The six optional fields start as null and stay so unless their
     * setter runs, and calling a setter again replaces the earlier value.
     */
    public static final class Builder implements Message.Builder {
        private final String authToken;
        private String deviceRootKeyCert;
        private String accountKeyCert;
        private String bindAssertion;
        private String certificationToken;
        private String isoMdlNonce;
        private String isoMdlAvt;

        private Builder(String authToken) {
            this.authToken = authToken;
        }

        /**
         * Each setter returns this Builder so calls can be chained in any order, for example
         * newBuilder(token).setBindAssertion(a).setCertificationToken(c).build(). No setter checks
         * its argument.
         */
        public AuthenticationResult.Builder setDeviceRootKeyCert(String deviceRootKeyCert) {
            this.deviceRootKeyCert = deviceRootKeyCert;
            return this;
        }

        public AuthenticationResult.Builder setAccountKeyCert(String accountKeyCert) {
            this.accountKeyCert = accountKeyCert;
            return this;
        }

        public AuthenticationResult.Builder setBindAssertion(String bindAssertion) {
            this.bindAssertion = bindAssertion;
            return this;
        }

        public AuthenticationResult.Builder setCertificationToken(String certificationToken) {
            this.certificationToken = certificationToken;
            return this;
        }

        public AuthenticationResult.Builder setIsoMdlNonce(String isoMdlNonce) {
            this.isoMdlNonce = isoMdlNonce;
            return this;
        }

        public AuthenticationResult.Builder setIsoMdlAvt(String isoMdlAvt) {
            this.isoMdlAvt = isoMdlAvt;
            return this;
        }

        /**
         * A Builder can be built more than once. Each call copies the current field values into a
         * new instance, so later setter calls do not change results already built.
         */
        @Override
        public AuthenticationResult build() {
            AuthenticationResult instance = new AuthenticationResult(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Authentication token
     */
    private final String authToken;

    /**
     * Device Root-key certificate
     */
    private final String deviceRootKeyCert;

    /**
     * Account key certificate
     */
    private final String accountKeyCert;

    /**
     * BindAssertion
     */
    private final String bindAssertion;

    /**
     * CertificationToken
     */
    private final String certificationToken;

    /**
     * iso/mdl nonce
     */
    private final String isoMdlNonce;

    /**
     * iso/mdl AVT
     */
    private final String isoMdlAvt;

    /**
     * Malformed JSON is reported as IllegalArgumentException, matching what validate throws for an
     * empty or absent authToken.
     */
    public static AuthenticationResult fromJson(String json) {
        AuthenticationResult instance;
        try {
            instance = GsonHelper.fromJson(json, AuthenticationResult.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    public static AuthenticationResult.Builder newBuilder(String authToken) {
        return new AuthenticationResult.Builder(authToken);
    }

    private AuthenticationResult(AuthenticationResult.Builder builder) {
        this.authToken = builder.authToken;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.accountKeyCert = builder.accountKeyCert;
        this.bindAssertion = builder.bindAssertion;
        this.certificationToken = builder.certificationToken;
        this.isoMdlNonce = builder.isoMdlNonce;
        this.isoMdlAvt = builder.isoMdlAvt;
    }

    public String getAccountKeyCert() {
        return accountKeyCert;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getBindAssertion() {
        return bindAssertion;
    }

    public String getCertificationToken() {
        return certificationToken;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public String getIsoMdlAvt() {
        return isoMdlAvt;
    }

    public String getIsoMdlNonce() {
        return isoMdlNonce;
    }

    @Override
    public String toJson() {
        Gson gson = GsonHelper.getGson();
        return gson.toJson(this);
    }

    @Override
    public void validate() {
        // TextUtils.isEmpty is true for both null and "", so a token of "" fails just like a
        // missing one. The other six fields are not checked at all.
        Preconditions.checkArgument(!TextUtils.isEmpty(authToken), "authToken is invalid");
    }
}
