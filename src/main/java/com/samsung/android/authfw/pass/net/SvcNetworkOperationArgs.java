/*
 * Holds the parameters of one service network operation: the operation type, the calling app's id,
 * version and certificate hash, the request body and an optional seId. Instances come from
 * newBuilder(...).build() or from fromJson, and both paths run validate before returning. As a
 * result, every returned object has non-null operationType, appId, appVer, appCertHash and body,
 * while seId may still be null. Serialization goes through GsonHelper, and toString returns the
 * same JSON.
 */
package com.samsung.android.authfw.pass.net;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SvcNetworkOperationArgs implements Message {

    private final String appCertHash;
    private final String appId;
    private final String appVer;
    private final String body;
    private final SvcNetworkOperationTypes operationType;
    private final String seId;

    private SvcNetworkOperationArgs(Builder builder) {
        this.operationType = builder.operationType;
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.appCertHash = builder.appCertHash;
        this.seId = builder.seId;
        this.body = builder.body;
    }

    /**
     * Any Gson parse or cast failure is rethrown as IllegalArgumentException with the cause
     * attached. The parsed object is then validated, so JSON that lacks a required field is
     * rejected by the same checks that build applies.
     */
    public static SvcNetworkOperationArgs fromJson(String str) {
        SvcNetworkOperationArgs message;
        try {
            message = GsonHelper.getGson().fromJson(str, SvcNetworkOperationArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        message.validate();
        return message;
    }

    /**
     * seId is not a parameter here. It starts as null and can only be set through Builder.setSeId
     * before build.
     */
    public static Builder newBuilder(SvcNetworkOperationTypes operationType, String appId, String appVer, String appCertHash, String svcRequestBody) {
        return new Builder(operationType, appId, appVer, appCertHash, svcRequestBody);
    }

    public String getAppCertHash() {
        return this.appCertHash;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVer() {
        return this.appVer;
    }

    public String getBody() {
        return this.body;
    }

    public SvcNetworkOperationTypes getOperationType() {
        return this.operationType;
    }

    public String getSeId() {
        return this.seId;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // Delegates to toJson, so logging this object writes out every field, including
        // appCertHash and body.
        return toJson();
    }

    @Override
    public void validate() {
        // Only nullness is checked, so empty strings pass. seId is not checked at all.
        Checks.checkArgument("operationType is invalid", this.operationType != null);
        Checks.checkArgument("appId is invalid", this.appId != null);
        Checks.checkArgument("appVer is invalid", this.appVer != null);
        Checks.checkArgument("appCerthash is invalid", this.appCertHash != null);
        Checks.checkArgument("body is invalid", this.body != null);
    }

    /**
     * The five required values are fixed when the builder is constructed. seId is the only value
     * that can change afterwards.
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private final String appCertHash;
        private final String appId;
        private final String appVer;
        private final String body;
        private final SvcNetworkOperationTypes operationType;
        private String seId;

        private Builder(SvcNetworkOperationTypes operationType, String appId, String appVer, String appCertHash, String svcRequestBody) {
            this.operationType = operationType;
            this.appId = appId;
            this.appVer = appVer;
            this.appCertHash = appCertHash;
            this.body = svcRequestBody;
            this.seId = null;
        }

        @Override
        public SvcNetworkOperationArgs build() {
            // Validation runs here rather than in newBuilder, so a null required argument is
            // reported at build time.
            SvcNetworkOperationArgs message = new SvcNetworkOperationArgs(this);
            message.validate();
            return message;
        }

        public Builder setSeId(String seId) {
            this.seId = seId;
            return this;
        }
    }
}
