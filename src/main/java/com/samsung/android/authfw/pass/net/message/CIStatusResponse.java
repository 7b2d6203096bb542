/*
 * Carries a server reply about CI status: a result code and message, an existCI flag, and two
 * certificate strings. Instances come either from JSON through fromJson or from Builder.build.
 * Both paths run validate, so a non-null instance they return has all four string fields non-null.
 * Gson parse failures are rethrown as IllegalArgumentException wrapping the cause. toJson
 * serializes through the shared Gson instance from GsonHelper, and toString lists every field.
 */
package com.samsung.android.authfw.pass.net.message;

import util.KeyUtil;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class CIStatusResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    /**
     * Primitive, so it can never be null and validate has nothing to check for it.
     */
    private final boolean existCI;
    private final String serverCert;
    private final String serviceRootCert;

    /**
     * Private, so code outside this class gets instances through Builder or fromJson.
     */
    private CIStatusResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.existCI = builder.existCI;
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
    }

    public static CIStatusResponse fromJson(String str) {
        try {
            CIStatusResponse ciStatusResponse = GsonHelper.fromJson(str, CIStatusResponse.class);
            // If GsonHelper yields null, that null is returned without validation, so callers of
            // fromJson must check for it.
            if (ciStatusResponse != null) {
                ciStatusResponse.validate();
            }
            return ciStatusResponse;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(String resultCode, String resultMessage, boolean existCI, String serverCert, String serviceRootCert) {
        return new Builder(resultCode, resultMessage, existCI, serverCert, serviceRootCert);
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getServerCert() {
        return this.serverCert;
    }

    public String getServiceRootCert() {
        return this.serviceRootCert;
    }

    public boolean isExistCI() {
        return this.existCI;
    }

    @Override
    public void validate() {
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        } else if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        } else if (this.serverCert == null) {
            throw new IllegalArgumentException("serverCert is null");
        } else if (this.serviceRootCert == null) {
            throw new IllegalArgumentException("serviceRootCert is null");
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CIStatusResponse{resultCode = ");
        stringBuilder.append(this.resultCode);
        stringBuilder.append(", resultMessage = ");
        stringBuilder.append(this.resultMessage);
        stringBuilder.append(", existCI = ");
        stringBuilder.append(this.existCI);
        stringBuilder.append(", serverCert = ");
        stringBuilder.append(this.serverCert);
        stringBuilder.append(", serviceRootCert = ");
        // The last field and the closing brace are handed to KeyUtil.finish, and its result is the
        // returned string.
        return KeyUtil.finish(stringBuilder, this.serviceRootCert, "}");
    }

    public static final class Builder implements Message.Builder {
        private final boolean existCI;
        private final String resultCode;
        private final String resultMessage;
        private final String serverCert;
        private final String serviceRootCert;

        public Builder(String resultCode, String resultMessage, boolean existCI, String serverCert, String serviceRootCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.existCI = existCI;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }

        /**
         * Declared to return Message, so callers must cast to reach the CIStatusResponse getters.
         * Because validate runs here, a builder holding a null string fails at build time, not
         * when it is constructed.
         */
        @Override
        public Message build() {
            CIStatusResponse ciStatusResponse = new CIStatusResponse(this);
            ciStatusResponse.validate();
            return ciStatusResponse;
        }
    }
}
