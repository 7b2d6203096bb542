/*
 * Immutable holder for the values of a FIDO network request. The operation type, app id, version,
 * certificate hash and body are required, while seId and authnrType are optional and stay null
 * when unset. Instances come from the Builder or from JSON through Gson. Both paths call validate,
 * which throws IllegalArgumentException at the first missing required field. FidoNetworkOperation
 * reads the values through the getters.
 */
package com.samsung.android.authfw.pass.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class FidoNetworkOperationArgs implements Message {
    private final String appCertHash;
    private final String appId;
    private final String appVer;
    private final Long authnrType;
    private final String body;
    private final FidoNetworkOperationTypes operationType;
    private final String seId;

    private FidoNetworkOperationArgs(Builder builder) {
        operationType = builder.operationType;
        appId = builder.appId;
        appVer = builder.appVer;
        appCertHash = builder.appCertHash;
        seId = builder.seId;
        authnrType = builder.authnrType;
        body = builder.body;
    }

    /**
     * Gson errors are rethrown as IllegalArgumentException, and the parsed object is then
     * validated, so JSON that lacks a required field also fails here.
     */
    public static FidoNetworkOperationArgs fromJson(String json) {
        FidoNetworkOperationArgs args = null;
        try {
            args = GsonHelper.getGson().fromJson(json, FidoNetworkOperationArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        args.validate();
        return args;
    }

    /**
     * Takes the five required values; the optional ones are set through the Builder's setters
     * before build.
     */
    public static Builder newBuilder(FidoNetworkOperationTypes operationType, String appId, String appVer, String appCertHash, String body) {
        return new Builder(operationType, appId, appVer, appCertHash, body);
    }

    public String getAppCertHash() {
        return appCertHash;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVer() {
        return appVer;
    }

    /**
     * Null when unset, in which case FidoNetworkOperation leaves out the authnrType param.
     */
    public Long getAuthnrType() {
        return authnrType;
    }

    public String getBody() {
        return body;
    }

    public FidoNetworkOperationTypes getOperationType() {
        return operationType;
    }

    public String getSeId() {
        return seId;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * seId and authnrType are not checked because they are optional; empty strings pass the
     * checks.
     */
    @Override
    public void validate() {
        com.google.common.base.Preconditions.checkArgument(operationType != null, "operationType is invalid");
        com.google.common.base.Preconditions.checkArgument(appId != null, "appId is invalid");
        com.google.common.base.Preconditions.checkArgument(appVer != null, "appVer is invalid");
        com.google.common.base.Preconditions.checkArgument(appCertHash != null, "appCerthash is invalid");
        com.google.common.base.Preconditions.checkArgument(body != null, "body is invalid");
    }

    /**
     * Required fields are final, and the two optional ones stay null unless their setters run.
     * Setters return the Builder for chaining, as in
     * newBuilder(...).setSeId(id).setAuthnrType(2).build().
     */
    public static final class Builder implements Message.Builder {
        private final String appCertHash;
        private final String appId;
        private final String appVer;
        private Long authnrType;
        private final String body;
        private final FidoNetworkOperationTypes operationType;
        private String seId;

        private Builder(FidoNetworkOperationTypes operationType, String appId, String appVer, String appCertHash, String body) {
            this.operationType = operationType;
            this.appId = appId;
            this.appVer = appVer;
            this.appCertHash = appCertHash;
            this.body = body;
            // Explicit nulls mark both optional fields as unset.
            authnrType = null;
            seId = null;
        }

        @Override
        public FidoNetworkOperationArgs build() {
            FidoNetworkOperationArgs args = new FidoNetworkOperationArgs(this);
            args.validate();
            return args;
        }

        /**
         * Boxes the primitive so that a null field can still mean "not set".
         */
        public Builder setAuthnrType(long authnrType) {
            this.authnrType = Long.valueOf(authnrType);
            return this;
        }

        /**
         * Passing null clears a seId that was set earlier.
         */
        public Builder setSeId(String seId) {
            this.seId = seId;
            return this;
        }
    }
}
