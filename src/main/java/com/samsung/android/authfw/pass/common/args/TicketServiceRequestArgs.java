/*
 * Describes a request to the ticket service: an operation code plus app and service identifiers,
 * all of them mandatory. Instances come from Builder via newBuilder or from fromJson, and both
 * paths run validate, which accepts only the operation codes 70, 71 and 72 and rejects any null
 * field. toString returns a fixed text instead of the field values.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class TicketServiceRequestArgs implements Arguments {
    private final Integer opCode;
    private final String appId;
    private final String appVer;

    private final String svcUserId;

    private final String svcEventId;

    /**
     * All builder fields are final and set once in the constructor, so there are no setters; the
     * only step after newBuilder is build.
     */
    public static final class Builder implements Arguments.Builder {
        private final Integer opCode;
        private final String appId;
        private final String appVer;
        private final String svcUserId;
        private final String svcEventId;

        private Builder(final Integer opCode, final String appId, final String appVer,
                        String svcUserId, String svcEventId) {
            this.opCode = opCode;
            this.appId = appId;
            this.appVer = appVer;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
        }

        @Override
        public TicketServiceRequestArgs build() {
            TicketServiceRequestArgs ticketArgs = new TicketServiceRequestArgs(this);
            ticketArgs.validate();
            return ticketArgs;
        }
    }

    private TicketServiceRequestArgs(final TicketServiceRequestArgs.Builder builder) {
        this.opCode = builder.opCode;
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
    }

    /**
     * Parses and validates arguments.
     *
     * @param json the data as a JSON formatted string
     * @return new object
     */
    public static TicketServiceRequestArgs fromJson(String json) {
        final TicketServiceRequestArgs ticketArgs;
        try {
            // Parsed objects skip the builder, so a null opCode can arrive only on this path;
            // validate below catches it along with out-of-range codes, and the caught parse
            // failures are rewrapped as IllegalArgumentException.
            ticketArgs = JsonHelper.fromJson(json, TicketServiceRequestArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }
        ticketArgs.validate();
        return ticketArgs;
    }

    /**
     * opCode is a primitive int here and is boxed into the Integer field, so a builder-made
     * instance never has a null opCode.
     */
    public static TicketServiceRequestArgs.Builder newBuilder(final int opCode,
                                                final String appId, final String appVer,
                                                final String svcUserId, final String svcEventId) {
        return new TicketServiceRequestArgs.Builder(opCode, appId, appVer, svcUserId, svcEventId);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVer() {
        return appVer;
    }

    public Integer getOpCode() {
        return opCode;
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
        // Returns a constant, so logging an instance shows none of the identifiers.
        return "Hidden";
    }

    @Override
    public void validate() {
        // The null check comes before any intValue call, since unboxing a null Integer would throw
        // NullPointerException instead of IllegalArgumentException; e.g. JSON without opCode fails
        // here, and JSON with opCode 73 fails at the range check below.
        if (opCode == null) {
            throw new IllegalArgumentException("opCode is mandatory");
        }
        // 70: ticket register, 71: ticket authenticate, 72: ticket deregister
        if (opCode.intValue() != 70 && opCode.intValue() != 71 && opCode.intValue() != 72) {
            throw new IllegalArgumentException("opCode is invalid");
        }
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
