/*
 * Gathers the string parameters for an authenticate call. The application id and version are
 * required; user, event, business code, authenticator, additional data and a second event id are
 * optional. Callers start with newBuilder(appId, appVer), chain the setters, then call build(),
 * which copies the builder's values into final fields and validates them. fromJson() produces the
 * same kind of object by parsing and validates it too. toJson() and toString() both return the
 * Gson form of the fields.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

/**
 * Only sPassAppId and sPassAppVer are checked; the other six fields may stay null.
 */
@SuppressWarnings("unused") public class FidoAuthenticateArgs implements Arguments {

    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcUserId;
    private final String svcEventId;
    private final String svcBizCode;
    private final String authenticator;
    private final String additionalData;
    private final String samsungEventId;

    private FidoAuthenticateArgs(final Builder builder) {
        this.sPassAppId = builder.appId;
        this.sPassAppVer = builder.appVer;
        this.svcUserId = builder.userId;
        this.svcEventId = builder.eventId;
        this.svcBizCode = builder.bizCode;
        this.authenticator = builder.authType;
        this.additionalData = builder.additionalData;
        this.samsungEventId = builder.samsungEventId;
    }

    /**
     * Any of the four caught parse errors becomes an IllegalArgumentException. The parsed object
     * skips build(), so validate() runs here and still rejects a missing or empty appId or appVer.
     */
    public static FidoAuthenticateArgs fromJson(final String json) {
        final FidoAuthenticateArgs ret;
        try {
            ret = JsonHelper.fromJson(json, FidoAuthenticateArgs.class);
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(final String appId, final String appVer) {
        return new Builder(appId, appVer);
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

    /**
     * Returning the JSON means a logged or concatenated instance shows all eight fields.
     */
    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Each check needs a non-null, non-empty string. For example, newBuilder("app",
        // "").build() fails the second check with the message "sPassAppVer is invalid : ". A null
        // appId fails the first check with "appId is invalid : null".
        Preconditions.checkArgument(sPassAppId != null && sPassAppId.length() > 0, "appId is invalid : " + sPassAppId);
        Preconditions.checkArgument(sPassAppVer != null && sPassAppVer.length() > 0, "sPassAppVer is invalid : " + sPassAppVer);
    }

    /**
     * The builder's fields are mutable, and build() copies their current values. One builder can
     * therefore produce several independent objects if setters change its values between calls.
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

        /**
         * Only appId and appVer are taken up front. The explicit null assignments leave the other
         * six fields unset until a setter is called.
         */
        private Builder(final String appId, final String appVer) {
            this.appId = appId;
            this.appVer = appVer;
            this.userId = null;
            this.eventId = null;
            this.bizCode = null;
            this.authType = null;
            this.additionalData = null;
            this.samsungEventId = null;
        }

        @Override
        public FidoAuthenticateArgs build() {
            final FidoAuthenticateArgs ret = new FidoAuthenticateArgs(this);
            ret.validate();
            return ret;
        }

        /**
         * Each setter stores its value unchanged, null included, and returns this so calls can be
         * chained before build().
         */
        public Builder setAdditionalData(final String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public Builder setAuthenticator(final String authType) {
            this.authType = authType;
            return this;
        }

        public Builder setSamsungEventId(final String samsungEventId) {
            this.samsungEventId = samsungEventId;
            return this;
        }

        public Builder setSvcBizCode(final String bizCode) {
            this.bizCode = bizCode;
            return this;
        }

        public Builder setSvcEventId(final String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setSvcUserId(final String userId) {
            this.userId = userId;
            return this;
        }
    }
}
