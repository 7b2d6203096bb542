/*
 * Holds the values of one partner certification request and converts them to and from JSON through
 * GsonHelper. Instances come only from Builder.build() or fromJson, and both run validate() before
 * returning. Any object handed out therefore has its five text fields non-empty and its
 * verification type and verify token present. The builder takes seven values in its constructor
 * and the two auth-token arrays through chained setters. The private constructor then copies each
 * value out through the builder's static getters.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class CertificationToken implements Message {
    private final String appId;
    private final String appVersion;
    private final String svcUserId;
    private final String svcEventId;
    /**
     * Boxed so that JSON without this field leaves it null and validate can reject it; from the
     * builder it is autoboxed from an int and is never null.
     */
    private final Integer verificationType;
    private final String samsungEventId;
    /**
     * The three arrays are assigned and returned as the same references, with no copy, so a change
     * made through any holder of an array shows in this token.
     */
    private final byte[] fidoAuthVerifyToken;
    private final byte[] fidoAuthAuthToken;
    private final byte[] fidoAuthAuthTokenSignature;

    /**
     * Used by Builder.build(); the int is ignored and the call goes straight to the private
     * constructor, which copies values but checks nothing.
     */
    public CertificationToken(final Builder builder, final int unused)
    {
        this(builder);
    }

    private CertificationToken(final Builder builder)
    {
        appId = Builder.getAppId(builder);
        appVersion = Builder.getAppVersion(builder);
        svcUserId = Builder.getSvcUserId(builder);
        svcEventId = Builder.getSvcEventId(builder);
        verificationType = Builder.getVerificationType(builder);
        samsungEventId = Builder.getSamsungEventId(builder);
        fidoAuthVerifyToken = Builder.getFidoAuthVerifyToken(builder);
        fidoAuthAuthToken = Builder.getFidoAuthAuthToken(builder);
        fidoAuthAuthTokenSignature = Builder.getFidoAuthAuthTokenSignature(builder);
    }
    /**
     * Gson leaves fields that are absent from the JSON as null, so JSON without "svcUserId" still
     * parses but then fails validate with "svcUserId is invalid".
     */
    public static CertificationToken fromJson(final String str)
    {
        CertificationToken msg;
        try
        {
            msg = GsonHelper.fromJson(str, CertificationToken.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            // The four parse exceptions are rewrapped as IllegalArgumentException, the same type
            // Preconditions throws from validate, so callers catch one type for both malformed and
            // incomplete input.
            throw new IllegalArgumentException(e);
        }
        msg.validate();
        return msg;
    }

    /**
     * Takes only the seven required values; the auth token and its signature are set on the
     * returned builder before build().
     */
    public static CertificationToken.Builder newBuilder(final String appId, final String appVersion, final String svcUserId, final String svcEventId, final int verificationType, final String samsungEventId, final byte[] fidoAuthVerifyToken)
    {
        return new CertificationToken.Builder(appId, appVersion, svcUserId, svcEventId, verificationType, samsungEventId, fidoAuthVerifyToken);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public byte[] getFidoAuthAuthToken() {
        return this.fidoAuthAuthToken;
    }

    public byte[] getFidoAuthAuthTokenSignature() {
        return this.fidoAuthAuthTokenSignature;
    }

    public byte[] getFidoAuthVerifyToken() {
        return this.fidoAuthVerifyToken;
    }

    public String getSamsungEventId() {
        return this.samsungEventId;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    public Integer getVerificationType() {
        return this.verificationType;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        // Gives the full JSON form, so the output carries every field, the byte arrays included.
        return this.toJson();
    }

    @Override
    public void validate()
    {
        // Checks stop at the first failure, whose message names that field; strings must be
        // non-empty, while arrays are only null-checked, so an empty fidoAuthVerifyToken passes,
        // and the two auth-token arrays are not checked at all.
        Preconditions.checkArgument(TextUtil.isNotEmpty(appId), "App id is invalid");
        Preconditions.checkArgument(TextUtil.isNotEmpty(appVersion), "App version is invalid");
        Preconditions.checkArgument(verificationType != null, "VerificationType is invalid");
        Preconditions.checkArgument(TextUtil.isNotEmpty(samsungEventId), "samsungEventId is invalid");
        Preconditions.checkArgument(fidoAuthVerifyToken != null, "fidoAuthVerifyToken is invalid");
        Preconditions.checkArgument(TextUtil.isNotEmpty(svcEventId), "svcEventId is invalid");
        Preconditions.checkArgument(TextUtil.isNotEmpty(svcUserId), "svcUserId is invalid");
    }

    public final static class Builder implements Message.Builder
    {
        private final String appId;
        private final String appVersion;
        private final String svcUserId;
        private final String svcEventId;
        private final Integer verificationType;
        private final String samsungEventId;
        private final byte[] fidoAuthVerifyToken;
        /**
         * Optional: these stay null unless a setter is called, and validate accepts null for both.
         */
        private byte[] fidoAuthAuthToken = null;
        private byte[] fidoAuthAuthTokenSignature = null;

        @Override
        public CertificationToken build() {
            CertificationToken message = new CertificationToken(this, 0);
            // Validating here makes build() throw IllegalArgumentException for a missing required
            // value rather than returning an incomplete token.
            message.validate();
            return message;
        }

        public Builder(String appId, String appVersion, String svcUserId, String svcEventId, int verificationType, String samsungEventId, byte[] fidoAuthVerifyToken) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
            this.verificationType = verificationType;
            this.samsungEventId = samsungEventId;
            this.fidoAuthVerifyToken = fidoAuthVerifyToken;
        }

        /**
         * The static getters expose the builder's private fields to the token's private
         * constructor.
         */
        public static String getAppId(CertificationToken.Builder builder)
        {
            return builder.appId;
        }

        public static String getAppVersion(CertificationToken.Builder builder)
        {
            return builder.appVersion;
        }

        public static byte[] getFidoAuthAuthToken(CertificationToken.Builder builder)
        {
            return builder.fidoAuthAuthToken;
        }

        public static byte[] getFidoAuthAuthTokenSignature(CertificationToken.Builder builder)
        {
            return builder.fidoAuthAuthTokenSignature;
        }

        public static byte[] getFidoAuthVerifyToken(CertificationToken.Builder builder)
        {
            return builder.fidoAuthVerifyToken;
        }

        public static String getSamsungEventId(CertificationToken.Builder builder)
        {
            return builder.samsungEventId;
        }

        public static String getSvcEventId(CertificationToken.Builder builder)
        {
            return builder.svcEventId;
        }

        public static String getSvcUserId(CertificationToken.Builder builder)
        {
            return builder.svcUserId;
        }

        public static Integer getVerificationType(CertificationToken.Builder builder)
        {
            return builder.verificationType;
        }

        public CertificationToken.Builder setFidoAuthAuthToken(byte[] fidoAuthAuthToken)
        {
            // Returns this for chaining; a second call replaces the array set earlier.
            this.fidoAuthAuthToken = fidoAuthAuthToken;
            return this;
        }

        public CertificationToken.Builder setFidoAuthAuthTokenSignature(byte[] fidoAuthAuthTokenSignature)
        {
            this.fidoAuthAuthTokenSignature = fidoAuthAuthTokenSignature;
            return this;
        }
    }
}
