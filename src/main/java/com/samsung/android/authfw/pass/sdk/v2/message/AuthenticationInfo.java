package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

/**
 * Immutable set of service identifiers sent for one authentication. Instances from build() and
 * from fromJson() have both passed validate().
 */
public class AuthenticationInfo implements Message {

    public static final class Builder implements Message.Builder {

        private final String svcUserId;
        private final String svcEventId;
        private final String svcBizCode;
        private final int verificationType;
        private final boolean needAvt;

        private Builder(String svcUserId, String svcEventId, String svcBizCode,
                        int verificationType, boolean needAvt) {
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
            this.svcBizCode = svcBizCode;
            this.verificationType = verificationType;
            this.needAvt = needAvt;
        }

        @Override
        public AuthenticationInfo build() {
            AuthenticationInfo instance = new AuthenticationInfo(this);
            // Validation runs before returning, so build() throws instead of handing out an
            // instance with an empty id or an unknown verificationType.
            instance.validate();
            return instance;
        }
    }

    /**
     * Service's user id
     */
    private final String svcUserId;

    /**
     * Service's event id
     */
    private final String svcEventId;

    /**
     * Service's biz code
     */
    private final String svcBizCode;

    /**
     * Verification type
     */
    private final int verificationType;

    /**
     * Whether an AVT is requested
     */
    private final boolean needAvt;

    /**
     * Returns new {@link Builder} instance.
     *
     * @param svcUserId        user id field
     * @param svcEventId       event id field
     * @param svcBizCode       biz code field
     * @param verificationType verification type
     * @return a new instance of {@link Builder}
     */
    public static Builder newBuilder(String svcUserId, String svcEventId, String svcBizCode,
                                     int verificationType) {
        // needAvt defaults to false here. It is never validated, so either value is accepted.
        return new Builder(svcUserId, svcEventId, svcBizCode, verificationType, false);
    }

    /**
     * Returns new {@link Builder} instance.
     *
     * @param svcUserId        user id field
     * @param svcEventId       event id field
     * @param svcBizCode       biz code field
     * @param verificationType verification type
     * @param needAvt          whether an AVT is requested
     * @return a new instance of {@link Builder}
     */
    public static Builder newBuilder(String svcUserId, String svcEventId, String svcBizCode,
                                     int verificationType, boolean needAvt) {
        return new Builder(svcUserId, svcEventId, svcBizCode, verificationType, needAvt);
    }

    public static AuthenticationInfo fromJson(String json) {
        AuthenticationInfo instance;
        try {
            // Parsing does not go through the builder, so fields missing from the JSON arrive as
            // null or 0. Only the validate() call below catches them.
            instance = GsonHelper.fromJson(json, AuthenticationInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures are rethrown as IllegalArgumentException, keeping the original as the
            // cause.
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private AuthenticationInfo(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.svcBizCode = builder.svcBizCode;
        this.verificationType = builder.verificationType;
        this.needAvt = builder.needAvt;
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

    public int getVerificationType() {
        return verificationType;
    }

    public boolean isNeedAvt() {
        return needAvt;
    }

    @Override
    public String toJson() {
        Gson gson = GsonHelper.getGson();
        return gson.toJson(this);
    }

    @Override
    public void validate() {
        // TextUtils.isEmpty rejects both null and "", but a whitespace-only id passes. Each
        // message echoes the rejected value in brackets.
        Preconditions.checkArgument(!TextUtils.isEmpty(svcUserId), "SvcUserId is invalid [" + svcUserId + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(svcEventId), "SvcEventId is invalid [" + svcEventId + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(svcBizCode), "SvcBizCode is invalid [" + svcBizCode + "]");
        // verificationType must be a value AuthenticatorType.contains accepts. A JSON that omits it
        // yields 0, which passes only if 0 is accepted there.
        Preconditions.checkArgument(AuthenticatorType.contains(verificationType), "Invalid verificationType [" + verificationType + "]");
    }
}
