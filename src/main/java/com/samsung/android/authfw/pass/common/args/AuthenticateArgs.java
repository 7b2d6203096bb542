/*
 * Carries the parameters of an authentication request: app id and version, service user id, event
 * id, business code and authenticator type, plus an optional Samsung event id and an
 * additional-data string. Callers get an instance from newBuilder, which takes the six required
 * values, followed by the optional setters, or from fromJson. Both paths call validate before
 * handing the object out. So a returned object has every required field non-empty, a supported
 * authenticator and a business code of exactly three characters. The builder's field names differ
 * from the object's (appId becomes sPassAppId, authType becomes authenticator), and the private
 * constructor does that mapping.
 */
package com.samsung.android.authfw.pass.common.args;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;

public class AuthenticateArgs implements Arguments {

    private final String additionalData;
    private final String authenticator;
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String samsungEventId;
    private final String svcBizCode;
    private final String svcEventId;
    private final String svcUserId;

    /**
     * Only parse failures are wrapped into IllegalArgumentException here, because validate runs
     * after the try block. If parsing gives back null, the NullPointerException from the validate
     * call reaches the caller unwrapped.
     */
    public static AuthenticateArgs fromJson(String jsonStr) {
        AuthenticateArgs authenticateArgs = null;

        try {
            authenticateArgs = JsonHelper.fromJson(jsonStr, AuthenticateArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        authenticateArgs.validate();

        return authenticateArgs;
    }

    public static AuthenticateArgs.Builder newBuilder(
            String sPassAppId, String sPassAppVer,
            String svcUserId, String svcEventId, String svcBizCode,
            String authenticator) {
        return new AuthenticateArgs.Builder(
                sPassAppId, sPassAppVer,
                svcUserId, svcEventId, svcBizCode,
                authenticator);
    }

    private AuthenticateArgs(AuthenticateArgs.Builder builder) {
        this.sPassAppId = builder.appId;
        this.sPassAppVer = builder.appVer;
        this.svcUserId = builder.userId;
        this.svcEventId = builder.eventId;
        this.svcBizCode = builder.bizCode;
        this.authenticator = builder.authType;
        this.samsungEventId = builder.samsungEventId;
        this.additionalData = builder.additionalData;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getAppId() {
        return sPassAppId;
    }

    public String getAppVer() {
        return sPassAppVer;
    }

    public String getAuthenticator() {
        return authenticator;
    }

    public String getSamsungEventId() {
        return samsungEventId;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // samsungEventId is left out of this text, so two objects that differ only in that field
        // print the same.
        return "AuthenticateArgs{"
                + "appId = " + sPassAppId
                + ", appVer = " + sPassAppVer
                + ", authType = " + authenticator
                + ", userId = " + svcUserId
                + ", eventId = " + svcEventId
                + ", bizCode = " + svcBizCode
                + ", additionalData = " + additionalData + "}";
    }

    @Override
    public void validate() {
        // Each check throws IllegalArgumentException with its message, and the message string is
        // built before every check, even one that passes. TextUtils.isEmpty treats null and ""
        // alike, so both values fail.
        Preconditions.checkArgument(
                !TextUtils.isEmpty(sPassAppId),
                "appId is invalid : " + sPassAppId
        );

        Preconditions.checkArgument(
                !TextUtils.isEmpty(sPassAppVer),
                "sPassAppVer is invalid : " + sPassAppVer
        );

        Preconditions.checkArgument(
                !TextUtils.isEmpty(svcUserId),
                "svcUserId is invalid : " + svcUserId
        );

        Preconditions.checkArgument(
                !TextUtils.isEmpty(svcEventId),
                "svcEventId is invalid : " + svcEventId
        );

        Preconditions.checkArgument(
                !TextUtils.isEmpty(authenticator),
                "authenticator is invalid : " + authenticator
        );

        // This check runs only after the non-empty check above has passed, so
        // AuthenticatorType.contains never receives null or an empty string.
        Preconditions.checkArgument(
                AuthenticatorType.contains(authenticator),
                "not supported authenticator type : " + authenticator
        );

        // The business code must be exactly three characters: "A01" passes, while "AB" or "ABCD"
        // fail. String.length counts UTF-16 chars, not bytes.
        Preconditions.checkArgument(
                (!TextUtils.isEmpty(svcBizCode) && 3 == svcBizCode.length()),
                "svcBizCode is invalid : " + svcBizCode
        );
    }

    /**
     * The fields are not final, but only the two optional ones have setters. The six required
     * values are fixed when newBuilder is called, and samsungEventId and additionalData start as
     * null, which validate accepts.
     */
    public static final class Builder implements Arguments.Builder {

        private String appId;
        private String appVer;
        private String userId;
        private String eventId;
        private String bizCode;
        private String authType;
        private String additionalData;
        private String samsungEventId;

        private Builder(
                String appId, String appVer,
                String userId, String eventId, String bizCode,
                String authType) {
            this.appId = appId;
            this.appVer = appVer;
            this.userId = userId;
            this.eventId = eventId;
            this.bizCode = bizCode;
            this.authType = authType;
            this.samsungEventId = null;
            this.additionalData = null;
        }

        public Builder setSamsungEventId(String samsungEventId) {
            this.samsungEventId = samsungEventId;
            return this;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        @Override
        public AuthenticateArgs build() {
            AuthenticateArgs newInstance = new AuthenticateArgs(this);
            newInstance.validate();

            return newInstance;
        }
    }
}
