/*
 * Immutable carrier for the app id, version and certificate hash that ExistenceCiNetworkOperation
 * reads. It can be created through the Builder or parsed from JSON with Gson. Both paths run
 * validate, which rejects any null field with IllegalArgumentException. toJson and toString both
 * return the Gson JSON form.
 */
package com.samsung.android.authfw.pass.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class ExistenceCiNetworkOperationArgs implements Message {
    private final String appCertHash;
    private final String appId;
    private final String appVer;

    private ExistenceCiNetworkOperationArgs(Builder builder) {
        appId = builder.appId;
        appVer = builder.appVer;
        appCertHash = builder.appCertHash;
    }

    /**
     * Gson parse failures, such as syntax errors, are rethrown as IllegalArgumentException with
     * the original as the cause; validate then checks the parsed fields.
     */
    public static ExistenceCiNetworkOperationArgs fromJson(String json) {
        ExistenceCiNetworkOperationArgs args= null;
        try {
            args = GsonHelper.getGson().fromJson(json, ExistenceCiNetworkOperationArgs.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        args.validate();
        return args;
    }

    public static Builder newBuilder(String appId, String appVer, String appCertHash) {
        return new Builder(appId, appVer, appCertHash);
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

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Each check throws IllegalArgumentException with its message at the first null field; empty
     * strings pass.
     */
    @Override
    public void validate() {
        com.google.common.base.Preconditions.checkArgument(appId != null, "appId is invalid");
        com.google.common.base.Preconditions.checkArgument(appVer != null, "appVer is invalid");
        com.google.common.base.Preconditions.checkArgument(appCertHash != null, "appCerthash is invalid");
    }

    /**
     * All three values are required up front and cannot change afterwards, so the Builder has no
     * setters.
     */
    public static final class Builder implements Message.Builder {
        private final String appId;
        private final String appVer;
        private final String appCertHash;

        private Builder(String appId, String appVer, String appCertHash) {
            this.appId = appId;
            this.appVer = appVer;
            this.appCertHash = appCertHash;
        }

        @Override
        public ExistenceCiNetworkOperationArgs build() {
            ExistenceCiNetworkOperationArgs args = new ExistenceCiNetworkOperationArgs(this);
            args.validate();
            return args;
        }
    }
}
