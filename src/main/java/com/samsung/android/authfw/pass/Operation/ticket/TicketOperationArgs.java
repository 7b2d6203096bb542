/*
 * Immutable bundle of the inputs for one ticket operation. Four mandatory values (context, thread
 * pool, calling uid, op code) are fixed in the Builder constructor. Seven optional values are set
 * through chained setters and default to null. build() copies the builder into a new instance and
 * calls validate(), so a built instance always has the four mandatory values present.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

import java.util.concurrent.ExecutorService;

class TicketOperationArgs {

    private final Context context;
    private final ExecutorService threadPool;
    private final Integer callingUid;
    private final Integer opCode;
    /**
     * Filled by TicketOperations with the certificate hash of the caller's first package, and left
     * null when the uid has no packages.
     */
    private final String callerId;

    private final PassCallback serviceListener;
    private final String appId;
    private final String appVer;
    private final String svcUserId;
    private final String svcEventId;

    private final String additionalData;

    private TicketOperationArgs(Builder builder) {
        context = builder.context;
        threadPool = builder.threadPool;
        callingUid = builder.callingUid;
        opCode = builder.opCode;
        callerId = builder.callerId;
        serviceListener = builder.serviceListener;
        appId = builder.appId;
        appVer = builder.appVer;
        svcUserId = builder.svcUserId;
        svcEventId = builder.svcEventId;
        additionalData = builder.additionalData;
    }

    /**
     * Because uid and op code arrive as int, they cannot be null on this path; only a null context
     * or thread pool can make build() fail.
     */
    public static Builder newBuilder(Context context, ExecutorService threadPool, int callingUid, int opCode) {
        return new Builder(context, threadPool, callingUid, opCode);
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

    public String getCallerId() {
        return callerId;
    }

    public Integer getCallingUid() {
        return callingUid;
    }

    public Context getContext() {
        return context;
    }

    public Integer getOpCode() {
        return opCode;
    }

    public PassCallback getServiceListener() {
        return serviceListener;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Only the mandatory four are checked, in order, and the first null is named in the exception.
     * The optional fields, including the listener, may remain null.
     */
    public void validate() {
        if (context == null) {
            throw new IllegalArgumentException("context is mandatory");
        } else if (threadPool == null) {
            throw new IllegalArgumentException("threadPool is mandatory");
        } else if (callingUid == null) {
            throw new IllegalArgumentException("callingUid is mandatory");
        } else if (opCode == null) {
            throw new IllegalArgumentException("opCode is mandatory");
        }
    }

    public static final class Builder {

        /**
         * Mandatory values are final and set once in the constructor, so setters can never change
         * them.
         */
        private final Context context;
        private final ExecutorService threadPool;
        private final Integer callingUid;
        private final Integer opCode;

        // The following extra parameters are optional
        private String callerId;

        private PassCallback serviceListener;

        private String appId;
        private String appVer;
        private String svcUserId;
        private String svcEventId;

        private String additionalData;

        /**
         * The constructor stays private, so builders come only from newBuilder. The optional
         * fields are reset to null explicitly so an unset value stays distinguishable.
         */
        private Builder(Context context, ExecutorService threadPool, Integer callingUid, Integer opCode) {
            this.context = context;
            this.threadPool = threadPool;
            this.callingUid = callingUid;
            this.opCode = opCode;

            this.callerId = null;
            this.serviceListener = null;
            this.appId = null;
            this.appVer = null;
            this.svcUserId = null;
            this.svcEventId = null;
            this.additionalData = null;
        }

        /**
         * Throws IllegalArgumentException from validate() when a mandatory value is missing.
         */
        public TicketOperationArgs build() {
            TicketOperationArgs args = new TicketOperationArgs(this);
            args.validate();
            return args;
        }


        /**
         * Setters overwrite without checks and return this for chaining; the last call wins, and
         * passing null clears a value.
         */
        public Builder setAdditionalData(String param) {
            this.additionalData = param;
            return this;
        }

        public Builder setAppId(String param) {
            this.appId = param;
            return this;
        }

        public Builder setAppVer(String param) {
            this.appVer = param;
            return this;
        }

        public Builder setCallerId(String param) {
            this.callerId = param;
            return this;
        }

        public Builder setServiceListener(PassCallback param) {
            this.serviceListener = param;
            return this;
        }

        public Builder setSvcEventId(String param) {
            this.svcEventId = param;
            return this;
        }

        public Builder setSvcUserId(String param) {
            this.svcUserId = param;
            return this;
        }

    }
}
