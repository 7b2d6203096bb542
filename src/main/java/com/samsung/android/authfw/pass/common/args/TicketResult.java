/*
 * Holds the outcome of a ticket operation: service user and event ids, an auth type and token, and
 * optional certificates and a bind assertion. It is created either by Builder, whose constructor
 * takes the three required values, or by fromJson, and both paths call validate before returning.
 * validate requires svcUserId, svcAuthType and svcAuthToken; svcEventId, accountKeyCert,
 * deviceRootKeyCert and bindAssertion may be null. toJson serialises the instance back through the
 * shared JSON helper.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class TicketResult implements Arguments {

    private final String svcUserId;

    private final String svcEventId;

    private final String svcAuthType;

    private final String svcAuthToken;
    private final String accountKeyCert;
    private final String deviceRootKeyCert;
    private final String bindAssertion;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not affect
     * an object already built.
     */
    private TicketResult(final TicketResult.Builder builder) {
        svcUserId = builder.svcUserId;
        svcEventId = builder.svcEventId;
        svcAuthType = builder.svcAuthType;
        svcAuthToken = builder.svcAuthToken;
        accountKeyCert = builder.accountKeyCert;
        deviceRootKeyCert = builder.deviceRootKeyCert;
        bindAssertion = builder.bindAssertion;
    }

    /**
     * Parses and validates a result.
     *
     * @param json the data as a JSON formatted string
     * @return new object
     */
    public static TicketResult fromJson(String json) {
        final TicketResult ticketResult;
        try {
            // Parsing bypasses the builder, so validate on the next step is the only
            // required-field check for JSON input; parse failures of the caught types become
            // IllegalArgumentException.
            ticketResult = JsonHelper.fromJson(json, TicketResult.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }
        ticketResult.validate();
        return ticketResult;
    }

    /**
     * The argument order puts the token before the auth type, unlike the field order, so swapping
     * the two arguments compiles but stores each value in the other field.
     */
    public static TicketResult.Builder newBuilder(String svcUserId, String svcAuthToken, String svcAuthType) {
        return new TicketResult.Builder(svcUserId, svcAuthToken, svcAuthType);
    }

    public String getAccountKeyCert() {
        return accountKeyCert;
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

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "AuthenticateResult{" +
                "svcUserId = " + svcUserId +
                ", svcEventId = " + svcEventId +
                ", svcAuthType = " + svcAuthType +
                ", svcAuthToken = " + svcAuthToken +
                ", accountKeyCert = " + accountKeyCert +
                ", deviceRootKeyCert = " + deviceRootKeyCert +
                ", bindAssertion = " + bindAssertion +
                "}";
    }

    @Override
    public void validate() {
        // svcEventId is not checked, since the builder starts it as null and sets it only through
        // setSvcEventId; checks stop at the first null found.
        if (this.svcUserId == null) {
            throw new IllegalArgumentException("svcUserId is null");
        }
        if (this.svcAuthType == null) {
            throw new IllegalArgumentException("svcAuthType is null");
        }
        if (this.svcAuthToken == null) {
            throw new IllegalArgumentException("svcAuthToken is null");
        }
    }

    /**
     * Fields are mutable so the optional setters can fill them after construction; each setter
     * returns this, so calls chain, e.g. newBuilder(user, token,
     * type).setSvcEventId(id).setBindAssertion(a).build().
     */
    public static final class Builder implements Arguments.Builder {
        private String svcUserId;
        private String svcEventId;
        private String svcAuthType;
        private String svcAuthToken;
        private String accountKeyCert;
        private String deviceRootKeyCert;
        private String bindAssertion;

        /**
         * Every optional field starts null, so any setter not called leaves the built result with
         * null for that value.
         */
        private Builder(String svcUserId, String svcAuthToken, String svcAuthType) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.svcAuthType = svcAuthType;
            this.svcAuthToken = svcAuthToken;
            this.accountKeyCert = null;
            this.deviceRootKeyCert = null;
            this.bindAssertion = null;
        }

        @Override
        public TicketResult build() {
            TicketResult ticketResult = new TicketResult(this);
            ticketResult.validate();
            return ticketResult;
        }

        public Builder setAccountKeyCert(String accountKeyCert) {
            this.accountKeyCert = accountKeyCert;
            return this;
        }

        public Builder setBindAssertion(String bindAssertion) {
            this.bindAssertion = bindAssertion;
            return this;
        }

        public Builder setDeviceRootKeyCert(String deviceRootKeyCert) {
            this.deviceRootKeyCert = deviceRootKeyCert;
            return this;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }
    }

}
