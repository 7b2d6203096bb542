/*
 * Carries the app and service identifiers for a ticket request, built either through Builder or by
 * parsing JSON, and serialised back with toJson. Both entry points end in validate, so every
 * instance they return has non-null appId, appVer, svcUserId and svcEventId, while additionalData
 * may stay null. Instances cannot be changed once built.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class TicketArgs implements Arguments {
    private final String appId;
    private final String appVer;
    private final String additionalData;

    private final String svcUserId;

    private final String svcEventId;

    /**
     * Takes the four mandatory values at creation through newBuilder and leaves only
     * additionalData settable afterwards; build runs validate, so a null mandatory value fails
     * there with IllegalArgumentException rather than producing an object.
     */
    public static final class Builder implements Arguments.Builder {
        private final String appId;
        private final String appVer;
        private final String svcUserId;
        private final String svcEventId;
        private String additionalData;

        private Builder(final String appId, final String appVer, String svcUserId, String svcEventId) {
            this.appId = appId;
            this.appVer = appVer;
            this.additionalData = null;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
        }

        @Override
        public TicketArgs build() {
            TicketArgs ticketArgs = new TicketArgs(this);
            ticketArgs.validate();
            return ticketArgs;
        }

        /**
         * Optional; returns this for chaining, and passing null leaves the field null, which
         * validate accepts.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }

    private TicketArgs(final TicketArgs.Builder builder) {
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.additionalData = builder.additionalData;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
    }

    /**
     * Parses and validates arguments.
     *
     * @param json the data as a JSON formatted string
     * @return new object
     */
    public static TicketArgs fromJson(String json) {
        final TicketArgs ticketArgs;
        try {
            // The parser fills the fields directly without going through the builder, so the
            // validate call below is what enforces the mandatory fields for parsed input; any of
            // the caught parse failures is rewrapped as IllegalArgumentException, the same type
            // validate throws, so callers handle one exception type.
            ticketArgs = JsonHelper.fromJson(json, TicketArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }
        ticketArgs.validate();
        return ticketArgs;
    }

    public static TicketArgs.Builder newBuilder(final String appId, final String appVer,
                                                final String svcUserId, final String svcEventId) {
        return new TicketArgs.Builder(appId, appVer, svcUserId, svcEventId);
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVer() {
        return appVer;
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
        return "TicketArgs{" +
            "AppId = " + getAppId() +
            ", AppVer = " + getAppVer() +
            ", svcUserId = " + getSvcUserId() +
            ", svcEventId = " + getSvcEventId() +
            ", addtionalData = " + getAdditionalData() +
            "}";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first null, so the message names only the
        // first missing field; empty strings pass.
        if (appId == null) {
            throw new IllegalArgumentException("appId is mandatory");
        }
        if (appVer == null) {
            throw new IllegalArgumentException("appVer is mandatory");
        }
        if (svcUserId == null) {
            throw new IllegalArgumentException("svcUserId is mandatory");
        }
        if (svcEventId == null) {
            throw new IllegalArgumentException("svcEventId is mandatory");
        }
    }
}
