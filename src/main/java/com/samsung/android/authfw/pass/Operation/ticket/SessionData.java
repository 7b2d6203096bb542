/*
 * Holds three session strings (appId, appVer, svcEventId) that are filled through Builder's
 * chained setters. build() constructs the object and immediately runs validate(), so a built
 * SessionData always has all three strings non-null. The builder factory takes a context, thread
 * pool, uid and op code, but the builder keeps none of them.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.content.Context;

import java.util.concurrent.ExecutorService;

class SessionData {

    private final String appId;
    private final String appVer;
    private final String svcEventId;

    private SessionData(Builder builder) {
        appId = builder.appId;
        appVer = builder.appVer;
        svcEventId = builder.svcEventId;
    }

    /**
     * The int uid and op code are boxed into Integer for the builder constructor, which ignores
     * all four arguments.
     */
    public static Builder newBuilder(Context context, ExecutorService threadPool, int callingUid, int opCode) {
        return new Builder(context, threadPool, callingUid, opCode);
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

    /**
     * Only null is rejected; empty strings pass. Fields are checked in declaration order and the
     * first missing one is named in the exception.
     */
    public void validate() {
        if (appId == null) {
            throw new IllegalArgumentException("appId is mandatory");
        }
        if (appVer == null) {
            throw new IllegalArgumentException("appVer is mandatory");
        }
        if (svcEventId == null) {
            throw new IllegalArgumentException("svcEventId is mandatory");
        }
    }

    public static final class Builder {

        private String appId = null;
        private String appVer = null;
        private String svcEventId = null;

        private Builder(Context context, ExecutorService threadPool, Integer callingUid, Integer opCode) { }

        public SessionData build() {
            SessionData op = new SessionData(this);
            op.validate();
            return op;
        }

        /**
         * Each setter overwrites the previous value, so the last call wins and passing null makes
         * build() fail.
         */
        public Builder setAppId(String param) {
            appId = param;
            return this;
        }

        public Builder setAppVer(String param) {
            appVer = param;
            return this;
        }

        public Builder setSvcEventId(String param) {
            svcEventId = param;
            return this;
        }
    }
}
