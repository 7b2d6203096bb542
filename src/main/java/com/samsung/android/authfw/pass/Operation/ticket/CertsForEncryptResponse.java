/*
 * Response message carrying a result code and message plus a server certificate and a service root
 * certificate as strings, parsed from JSON or built through its builder. Its validate is stricter
 * than the other ticket messages: every field must be non-empty, not merely non-null.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class CertsForEncryptResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String serverCert;
    private final String serviceRootCert;

    private CertsForEncryptResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
    }

    /**
     * Gson yields null for null or empty input, which is rejected here. Gson parse exceptions are
     * wrapped as IllegalArgumentException.
     */
    public static CertsForEncryptResponse fromJson(String json) {
        CertsForEncryptResponse certsForEncryptResponse;
        try {
            certsForEncryptResponse = GsonHelper.getGson().fromJson(json, CertsForEncryptResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException jsonSyntaxException) {
            throw new IllegalArgumentException(jsonSyntaxException);
        }

        if (certsForEncryptResponse == null) {
            throw new IllegalArgumentException("json is null or empty");
        }
        certsForEncryptResponse.validate();
        return certsForEncryptResponse;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String serverCert, String serviceRootCert)
    {
        return new Builder(resultCode, resultMessage, serverCert, serviceRootCert);
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getServerCert() {
        return serverCert;
    }

    public String getServiceRootCert() {
        return serviceRootCert;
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
     * TextUtils.isEmpty is true for both null and "", so for example serverCert "" fails just as
     * null does. checkArgument throws IllegalArgumentException with the given message at the first
     * failing field.
     */
    @Override
    public void validate() {
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(resultCode), "resultCode is invalid");
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(resultMessage), "resultMessage is invalid");
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(serverCert), "serverCert is invalid");
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(serviceRootCert), "serviceRootCert is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String serverCert;
        private final String serviceRootCert;

        private Builder(String resultCode, String resultMessage, String serverCert, String serviceRootCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }

        /**
         * Returns the concrete type, and throws rather than return an instance with an empty
         * field.
         */
        @Override
        public CertsForEncryptResponse build() {
            CertsForEncryptResponse certsForEncryptResponse = new CertsForEncryptResponse(this);
            certsForEncryptResponse.validate();
            return certsForEncryptResponse;
        }
    }
}
