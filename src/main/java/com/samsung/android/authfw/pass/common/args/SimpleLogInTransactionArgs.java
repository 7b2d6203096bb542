/*
 * Carries the fixed inputs of a simple log-in transaction and turns them to and from JSON. Callers
 * start with newBuilder, which takes the six required values, may add the optional attachment and
 * additional data through the setters, and then call build. build copies the builder's fields into
 * the immutable object through the Builder's static extract methods and then runs validate.
 * fromJson is the other way in: it parses text and runs the same validate, so both paths end with
 * the same checks. toJson and toString give the same JSON text.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class SimpleLogInTransactionArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String svcBizCode;
    private final String sessionKeyEnc;
    /**
     * Boxed here while the builder holds a primitive; validate does not check it.
     */
    private final Boolean useCI;
    /**
     * attachment and additionalData are optional: they stay null unless the builder setters are
     * called, and validate does not check them.
     */
    private final String attachment;
    private final String additionalData;

    /**
     * Copies each builder field through the Builder's static extract methods but does not run
     * validate, so Builder.build is the path that guarantees a checked object.
     */
    public SimpleLogInTransactionArgs(final SimpleLogInTransactionArgs.Builder builder) {
        sPassAppId = Builder.extractAppId(builder);
        sPassAppVer = Builder.extractAppVer(builder);
        svcEventId = Builder.extractSvcEventId(builder);
        svcBizCode = Builder.extractSvcBizCode(builder);
        sessionKeyEnc = Builder.extractSessionKeyEnc(builder);
        useCI = Builder.extractUseCI(builder);
        attachment = Builder.extractAttachment(builder);
        additionalData = Builder.extractAdditionalData(builder);
    }

    /**
     * Parses JSON into an instance and then validates it; each parse exception is rethrown as the
     * same type, and a failed check in validate surfaces as an IllegalArgumentException from
     * Preconditions.
     */
    public static SimpleLogInTransactionArgs fromJson(String json) {
        SimpleLogInTransactionArgs args;

        try {
            args = JsonHelper.fromJson(json, SimpleLogInTransactionArgs.class);
        } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JsonIOException(e);
        }

        // The parsed object never passes through Builder.build, so the required-field checks have
        // to be run here.
        args.validate();
        return args;
    }

    /**
     * The six arguments are the required ones; useCI is a primitive here, so it cannot be null.
     */
    public static SimpleLogInTransactionArgs.Builder newBuilder(String sPassAppId, String sPassAppVer, String svcEventId, String svcBizCode, String sessionKeyEnc, boolean useCI) {
        return new SimpleLogInTransactionArgs.Builder(sPassAppId, sPassAppVer, svcEventId, svcBizCode, sessionKeyEnc, useCI);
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

    public String getAttachment() {
        return attachment;
    }

    public Boolean getIsUseCI() {
        return useCI;
    }

    public String getSessionKeyEnc() {
        return sessionKeyEnc;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Each required string must be non-null and non-empty; a failure throws
        // IllegalArgumentException with the given message, and checking stops at the first
        // failure.
        Preconditions.checkArgument((sPassAppId != null && sPassAppId.length() > 0), "sPassAppId is invalid");
        Preconditions.checkArgument((sPassAppVer != null && sPassAppVer.length() > 0), "sPassAppVer is invalid");
        Preconditions.checkArgument((svcEventId != null && svcEventId.length() > 0), "svcEventId is invalid");
        Preconditions.checkArgument((sessionKeyEnc != null && sessionKeyEnc.length() > 0), "sessionKeyEnc is invalid");
        // svcBizCode must be exactly three characters long: "A01" passes, while "AB" or "A012"
        // throws.
        Preconditions.checkArgument((svcBizCode != null && 3 == svcBizCode.length()), "svcBizCode is invalid");
    }

    public static final class Builder implements Arguments.Builder {
        private final String svcEventId;
        private final String svcBizCode;
        private final boolean useCI;
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String sessionKeyEnc;
        private String attachment;
        private String additionalData;

        /**
         * Private, so newBuilder is the only way to get a builder; the optional fields start as
         * null.
         */
        private Builder(String sPassAppId, String sPassAppVer, String svcEventId, String svcBizCode, String sessionKeyEnc, boolean useCI) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.svcBizCode = svcBizCode;
            this.sessionKeyEnc = sessionKeyEnc;
            this.useCI = useCI;
            this.attachment = null;
            this.additionalData = null;
        }

        @Override
        public SimpleLogInTransactionArgs build() {
            // Construction is followed by validation, so an invalid set of required values makes
            // build throw instead of returning.
            SimpleLogInTransactionArgs args = new SimpleLogInTransactionArgs(this);
            args.validate();
            return args;
        }

        /**
         * The extract methods are public static readers that the outer constructor uses to copy
         * the builder's private fields.
         */
        public static String extractAdditionalData(SimpleLogInTransactionArgs.Builder builder) {
            return builder.additionalData;
        }

        public static String extractAttachment(SimpleLogInTransactionArgs.Builder builder) {
            return builder.attachment;
        }

        public static String extractAppId(SimpleLogInTransactionArgs.Builder builder) {
            return builder.sPassAppId;
        }

        public static String extractAppVer(SimpleLogInTransactionArgs.Builder builder) {
            return builder.sPassAppVer;
        }

        public static String extractSessionKeyEnc(SimpleLogInTransactionArgs.Builder builder) {
            return builder.sessionKeyEnc;
        }

        public static String extractSvcBizCode(SimpleLogInTransactionArgs.Builder builder) {
            return builder.svcBizCode;
        }

        public static String extractSvcEventId(SimpleLogInTransactionArgs.Builder builder) {
            return builder.svcEventId;
        }

        public static boolean extractUseCI(SimpleLogInTransactionArgs.Builder builder) {
            return builder.useCI;
        }

        /**
         * The setters return this so calls can be chained before build; calling one twice keeps
         * the last value.
         */
        public SimpleLogInTransactionArgs.Builder setAdditionalData(String str) {
            additionalData = str;
            return this;
        }

        public SimpleLogInTransactionArgs.Builder setAttachment(String str) {
            attachment = str;
            return this;
        }
    }
}
