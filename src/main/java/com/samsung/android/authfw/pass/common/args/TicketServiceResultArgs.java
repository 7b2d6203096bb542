/*
 * Represents a ticket service response: a mandatory status code, and optionally an operation code
 * with its event code, identifiers, certificates and a ticket. Builder starts from the status code
 * alone and the other fields are filled through setters; build and fromJson both end in validate.
 * validate checks the status code against ErrorCode and, only when an operation code is present,
 * requires an event code accepted by the event-code type that matches that operation. toJson and
 * the getters expose the stored values, while toString returns a constant.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.Operation.ticket.OpTicketAuthenticateEventCode;
import com.samsung.android.authfw.pass.Operation.ticket.OpTicketDeregisterEventCode;
import com.samsung.android.authfw.pass.Operation.ticket.OpTicketRegisterEventCode;
import com.samsung.android.authfw.pass.common.ErrorCode;

public class TicketServiceResultArgs implements Arguments {
    private final Integer statusCode;
    private final Integer opCode;
    private final Integer opEventCode;
    private final String appId;
    private final String appVer;

    private final String svcUserId;

    private final String svcEventId;

    private final String ticketEventId;

    private final String drkCertificate;
    private final String userCertificate;
    private final String ticket;

    /**
     * Only statusCode is final; the rest are mutable so a response can be filled in step by step.
     * The setters for appId, appVer, opCode, opEventCode, svcEventId and svcUserId return void and
     * cannot be chained, whereas setDrkCertificate, setTicket and setUserCertificate return this.
     */
    public static final class Builder implements Arguments.Builder {
        private final Integer statusCode;
        private Integer opCode;
        private Integer opEventCode;
        private String appId;
        private String appVer;
        private String svcUserId;
        private String svcEventId;
        private String ticketEventId;
        private String drkCertificate;
        private String userCertificate;
        private String ticket;

        /**
         * Every field except statusCode starts null, so a response built from a status alone, e.g.
         * newBuilder(code).build(), passes validate as long as ErrorCode accepts the code.
         */
        private Builder(final Integer statusCode) {
            this.statusCode = statusCode;
            this.opCode = null;
            this.opEventCode = null;
            this.appId = null;
            this.appVer = null;
            this.svcUserId = null;
            this.svcEventId = null;
            this.ticketEventId = null;
            this.drkCertificate = null;
            this.userCertificate = null;
            this.ticket = null;
        }

        @Override
        public TicketServiceResultArgs build() {
            TicketServiceResultArgs ticketArgs = new TicketServiceResultArgs(this);
            ticketArgs.validate();
            return ticketArgs;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public Builder setDrkCertificate(String drkCertificate) {
            this.drkCertificate = drkCertificate;
            return this;
        }

        /**
         * Setting opCode makes validate require a matching opEventCode, so set both before build
         * or build will throw.
         */
        public void setOpCode(Integer opCode) {
            this.opCode = opCode;
        }

        public void setOpEventCode(Integer opEventCode) {
            this.opEventCode = opEventCode;
        }

        public void setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
        }

        public void setSvcUserId(String svcUserId) {
            this.svcUserId = svcUserId;
        }

        private void setTicketEventId(String ticketEventId) {
        }

        public Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setUserCertificate(String userCertificate) {
            this.userCertificate = userCertificate;
            return this;
        }
    }

    private TicketServiceResultArgs(final TicketServiceResultArgs.Builder builder) {
        this.statusCode = builder.statusCode;
        this.opCode = builder.opCode;
        this.opEventCode = builder.opEventCode;
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.ticketEventId = builder.ticketEventId;
        this.drkCertificate = builder.drkCertificate;
        this.userCertificate = builder.userCertificate;
        this.ticket = builder.ticket;
    }

    /**
     * Parses and validates arguments.
     *
     * @param json the data as a JSON formatted string
     * @return new object
     */
    public static TicketServiceResultArgs fromJson(String json) {
        final TicketServiceResultArgs ticketArgs;
        try {
            // Parsing does not go through the builder, so validate on the next step is what
            // enforces the status and operation rules for JSON input; the caught parse failures
            // become IllegalArgumentException.
            ticketArgs = JsonHelper.fromJson(json, TicketServiceResultArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }
        ticketArgs.validate();
        return ticketArgs;
    }

    private String getTicketEventId() {
        return ticketEventId;
    }

    /**
     * statusCode is an int boxed into the Integer field, so builder-made results always have a
     * non-null status code.
     */
    public static TicketServiceResultArgs.Builder newBuilder(final int statusCode) {
        return new TicketServiceResultArgs.Builder(statusCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getDrkCertificate() {
        return drkCertificate;
    }

    public Integer getOpCode() {
        return opCode;
    }

    public Integer getOpEventCode() {
        return opEventCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUserCertificate() {
        return userCertificate;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "Hidden";
    }

    @Override
    public void validate() {
        // A JSON result without statusCode is rejected here, before the value reaches
        // ErrorCode.contains.
        if (statusCode == null) {
            throw new IllegalArgumentException("statusCode is mandatory");
        }
        if (!ErrorCode.contains(statusCode)) {
            throw new IllegalArgumentException("statusCode is invalid");
        }

        // With no opCode, opEventCode is not checked at all, so a result can carry an event code
        // without an operation. When opCode is set, each value is checked only against its own
        // event-code type: e.g. opCode 70 throws unless OpTicketRegisterEventCode.contains accepts
        // the opEventCode, whatever the other two types would say.
        if (opCode != null) {
            // 70: ticket register, 71: ticket authenticate, 72: ticket deregister
            if (opCode.intValue() != 70 && opCode.intValue() != 71 && opCode.intValue() != 72) {
                throw new IllegalArgumentException("opCode is invalid");
            }
            // Checked before the per-operation lookups so that a missing event code is reported
            // here instead of null being passed to the contains methods.
            if (opEventCode == null) {
                throw new IllegalArgumentException("opEventCode is invalid");
            }
            if (opCode.intValue() == 70 && !OpTicketRegisterEventCode.contains(opEventCode)) {
                throw new IllegalArgumentException("opEventCode is invalid");
            }
            if (opCode.intValue() == 71 && !OpTicketAuthenticateEventCode.contains(opEventCode)) {
                throw new IllegalArgumentException("opEventCode is invalid");
            }
            if (opCode.intValue() == 72 && !OpTicketDeregisterEventCode.contains(opEventCode)) {
                throw new IllegalArgumentException("opEventCode is invalid");
            }
        }
    }
}
