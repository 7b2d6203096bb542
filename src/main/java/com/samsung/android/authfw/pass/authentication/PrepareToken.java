/*
 * Immutable message carrying an app id, app version, verification type, event id (seid) and UAF
 * request string. It can be built through Builder or parsed from JSON with GsonHelper. Both paths
 * end in validate(), so any instance returned by build() or fromJson() has every string non-empty
 * and a non-null verification type; otherwise Guava's IllegalArgumentException escapes. toJson()
 * and toString() write the same fields back out through GsonHelper.
 */
package com.samsung.android.authfw.pass.authentication;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class PrepareToken implements Message {
    private final String appId;

    private final String appVersion;

    /**
     * Being boxed lets a JSON document that lacks this field leave it null, which validate() then
     * rejects.
     */
    private final Integer verificationType;

    private final String samsungEventId;

    private final String uafRequest;

    /**
     * Holds the values exactly as given without checking them; the checks run only in build().
     */
    public static final class Builder implements Message.Builder {
        private final String appId;
        private final String appVersion;
        private final Integer verificationType;
        private final String samsungEventId;
        private final String uafRequest;

        public Builder(final String appId, final String appVersion, final int verificationType, final String seid, final String uafRequest) {
            this.appId = appId;
            this.appVersion = appVersion;
            // The primitive argument is boxed here, so a Builder always carries a non-null
            // verification type; a null can reach validate() only through fromJson().
            this.verificationType = Integer.valueOf(verificationType);
            this.samsungEventId = seid;
            this.uafRequest = uafRequest;
        }

        /**
         * The PrepareToken constructor copies the builder's fields through these static accessors.
         */
        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static String getAppVersion(Builder builder) {
            return builder.appVersion;
        }

        public static String getSamsungEventId(Builder builder) {
            return builder.samsungEventId;
        }

        public static String getUafRequest(Builder builder) {
            return builder.uafRequest;
        }

        public static Integer getVerificationType(Builder builder) {
            return builder.verificationType;
        }

        /**
         * Validation runs after construction, so an empty or null string given to the Builder
         * surfaces here as IllegalArgumentException, not when the Builder is created.
         */
        public final PrepareToken build() {
            final PrepareToken token = new PrepareToken(this, 0);
            token.validate();
            return token;
        }
    }

    // Delegates to the private constructor; the int argument is unused.
    public PrepareToken(final Builder builder, final int i) {
        this(builder);
    }

    private PrepareToken(final Builder builder) {
        this.appId = Builder.getAppId(builder);
        this.appVersion = Builder.getAppVersion(builder);
        this.verificationType = Builder.getVerificationType(builder);
        this.samsungEventId = Builder.getSamsungEventId(builder);
        this.uafRequest = Builder.getUafRequest(builder);
    }

    /**
     * Gson parse errors and the other listed runtime exceptions are rewrapped as
     * IllegalArgumentException, the same type validate() throws, so callers handle one exception
     * type.
     */
    public static PrepareToken fromJson(final String s) {
        PrepareToken token;
        try {
            token = GsonHelper.fromJson(s, PrepareToken.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        // Parsed fields bypass the Builder, so this call is the only check on JSON input.
        token.validate();
        return token;
    }

    public static Builder newBuilder(String appId, String appVersion, int verificationType, String seid, String uafRequest) {
        return new Builder(appId, appVersion, verificationType, seid, uafRequest);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getSamsungEventId() {
        return this.samsungEventId;
    }

    public String getUafRequest() {
        return this.uafRequest;
    }

    public Integer getVerificationType() {
        return this.verificationType;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        return this.toJson();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both fail. Any integer verification type
     * passes as long as it is non-null. The checks run in field order, so the message names the
     * first failing field.
     */
    public void validate() {
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appId), "App id is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appVersion), "App version is invalid");
        Preconditions.checkArgument(this.verificationType != null, "VerificationType is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.samsungEventId), "samsungEventId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.uafRequest), "uafRequest is invalid");
    }
}
