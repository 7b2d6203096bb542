/*
 * Bind request message carrying the service user id, an optional event id, the authenticator type,
 * a device root key certificate, an authenticator certificate and signed extension data,
 * serialized through GsonHelper. It is either built through its builder or parsed by fromJson, and
 * both paths call validate before handing it out.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class BindRequest implements Message {
    private final String svcUserId;
    /**
     * validate leaves this unchecked, and it stays null unless setSvcEventId is called.
     */
    private final String svcEventId;
    private final int authnrType;
    /**
     * Both certificates are kept as strings; they are only checked for null here, never decoded or
     * parsed.
     */
    private final String deviceRootKeyCert;
    private final String authnrCert;
    private final String extData;
    private final String extDataSignature;

    private BindRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.authnrCert = builder.authnrCert;
        this.extData = builder.extData;
        this.extDataSignature = builder.extDataSignature;
    }

    /**
     * Gson fills the final fields by reflection, so validate is called explicitly. Gson parse
     * failures of these types become IllegalArgumentException.
     */
    public static BindRequest fromJson(String json) {
        BindRequest bindRequest;
        try {
            bindRequest = GsonHelper.fromJson(json, BindRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException jsonSyntaxException) {
            throw new IllegalArgumentException(jsonSyntaxException);
        }

        bindRequest.validate();
        return bindRequest;
    }

    /**
     * Parameter order differs from field order: the device root key cert comes before the
     * authenticator cert, matching the builder constructor.
     */
    public static Builder newBuilder(String svcUserId, int authnrType, String deviceRootKeyCert,
                                     String authnrCert, String extData, String extDataSignature)
    {
        return new Builder(svcUserId, authnrType, deviceRootKeyCert, authnrCert, extData,
                        extDataSignature);
    }

    public String getAuthnrCert() {
        return authnrCert;
    }

    public int getAuthnrType() {
        return authnrType;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtDataSignature() {
        return extDataSignature;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Checks in this order: the user id, authnrType membership in AuthenticatorType, the
     * authenticator cert, the device root key cert, the extension data and its signature. The
     * first failure throws IllegalArgumentException naming that field; empty strings pass.
     */
    @Override
    public void validate() {
        if (svcUserId == null) {
            throw new IllegalArgumentException("svcUserId is null");
        }

        if (!AuthenticatorType.contains(authnrType)) {
            throw new IllegalArgumentException("authnrType is Invalid(" + authnrType + ")");
        }

        if (authnrCert == null) {
            throw new IllegalArgumentException("authnrCert is null");
        }

        if (deviceRootKeyCert == null) {
            throw new IllegalArgumentException("deviceRootKeyCert is null");
        }

        if (extData == null) {
            throw new IllegalArgumentException("extData is null");
        }

        if (extDataSignature == null) {
            throw new IllegalArgumentException("extDataSignature is null");
        }
    }

    public static final class Builder implements Message.Builder {
        private final String svcUserId;
        private String svcEventId;
        private final int authnrType;
        private final String deviceRootKeyCert;
        private final String authnrCert;
        private final String extData;
        private final String extDataSignature;

        private Builder(String svcUserId, int authnrType, String deviceRootKeyCert,
                        String authnrCert, String extData, String extDataSignature)
        {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.deviceRootKeyCert = deviceRootKeyCert;
            this.authnrCert = authnrCert;
            this.extData = extData;
            this.extDataSignature = extDataSignature;
        }

        /**
         * Chaining setter for the only builder value that can change after construction.
         */
        public Builder setSvcEventId(String val) {
            this.svcEventId = val;
            return this;
        }

        /**
         * Returns the concrete type, so no cast is needed, and throws if validation fails.
         */
        @Override
        public BindRequest build() {
            BindRequest bindRequest = new BindRequest(this);
            bindRequest.validate();
            return bindRequest;
        }

    }
}
