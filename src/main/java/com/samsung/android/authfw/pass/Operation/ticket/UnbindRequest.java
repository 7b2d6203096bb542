/*
 * Carries the fields of an unbind request as an immutable message that is converted to and from
 * JSON through GsonHelper. Instances come either from newBuilder, an optional setSvcEventId and
 * build, or from fromJson. Both paths end in validate, which requires non-null user id,
 * certificates, extension data and signature, plus an authenticator type that AuthenticatorType
 * accepts. Check failures and the listed parse failures both surface as IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class UnbindRequest implements Message {

    /**
     * Fields are final and are filled either from a Builder or by Gson during fromJson; toJson
     * hands this object to Gson, which reads these fields.
     */
    private final String svcUserId;
    /**
     * svcEventId is the only field validate does not check, so it may stay null on a valid object.
     */
    private final String svcEventId;
    private final int authnrType;
    private final String deviceRootKeyCert;
    private final String authnrCert;
    private final String extData;
    private final String extDataSignature;

    private UnbindRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.authnrCert = builder.authnrCert;
        this.extData = builder.extData;
        this.extDataSignature = builder.extDataSignature;
    }

    /**
     * Parses with GsonHelper and rewraps JSON, null and cast errors as IllegalArgumentException
     * with the cause attached. It then runs validate, so a missing required field is rejected the
     * same way.
     */
    public static UnbindRequest fromJson(String message) {
        UnbindRequest rtnMessage;
        try {
            rtnMessage = GsonHelper.fromJson(message, UnbindRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        rtnMessage.validate();
        return rtnMessage;
    }

    /**
     * Takes every required field up front; svcEventId starts null and can be added with
     * setSvcEventId before build.
     */
    public static Builder newBuilder(String svcUserId, int authnrType, String deviceRootKeyCert, String authnrCert, String extData, String extDataSignature) {
        return new Builder(svcUserId, authnrType, deviceRootKeyCert, authnrCert, extData, extDataSignature);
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
     * Checks run in declaration order and stop at the first failure, so the message names only the
     * first bad field; for example, an object with a null svcUserId and an unknown type reports
     * only svcUserId.
     */
    @Override
    public void validate() {
        if (this.svcUserId == null) {
            throw new IllegalArgumentException("svcUserId is null");
        }

        // authnrType is an int, so a missing JSON value arrives as 0 and is rejected here only if
        // AuthenticatorType does not contain 0.
        if (!AuthenticatorType.contains(this.authnrType)) {
            throw new IllegalArgumentException("authnrType is Invalid(" + this.authnrType + ")");
        }

        if (this.deviceRootKeyCert == null) {
            throw new IllegalArgumentException("deviceRootKeyCert is null");
        }

        if (this.authnrCert == null) {
            throw new IllegalArgumentException("authnrCert is null");
        }

        if (this.extData == null) {
            throw new IllegalArgumentException("extData is null");
        }

        if (this.extDataSignature == null) {
            throw new IllegalArgumentException("extDataSignature is null");
        }
    }

    /**
     * Collects the values for one UnbindRequest; build copies them into a new object and validates
     * it, so a bad combination fails at build rather than later.
     */
    public static final class Builder implements Message.Builder {

        private final String svcUserId;
        private final int authnrType;
        private final String deviceRootKeyCert;
        private final String authnrCert;
        private final String extData;
        private final String extDataSignature;

        private String svcEventId;

        private Builder(String svcUserId, int authnrType, String deviceRootKeyCert, String authnrCert, String extData, String extDataSignature) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.deviceRootKeyCert = deviceRootKeyCert;
            this.authnrCert = authnrCert;
            this.extData = extData;
            this.extDataSignature = extDataSignature;
        }

        @Override
        public UnbindRequest build() {
            UnbindRequest message = new UnbindRequest(this);
            message.validate();

            return message;
        }

        /**
         * Returns the same builder so calls can chain; null is accepted because validate ignores
         * this field.
         */
        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }


    }

}
