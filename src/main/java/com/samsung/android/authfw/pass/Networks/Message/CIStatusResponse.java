/*
 * Holds a server reply that says whether a CI exists, along with a result code, a result message
 * and two certificate strings, as an immutable message. An object comes from one of two paths.
 * fromJson parses text through GsonHelper, and newBuilder followed by Builder.build assembles one
 * from values. Both paths end with validate, so any object they return has a non-null result code,
 * message and both certificate strings. toJson turns the object back into JSON through the shared
 * Gson instance.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class CIStatusResponse implements Message {

    private final String resultCode;
    private final String resultMessage;
    /**
     * A primitive boolean has no null state, so validate has nothing to check for this field.
     */
    private final boolean existCI;
    private final String serverCert;
    private final String serviceRootCert;

    /**
     * Only Builder.build calls this constructor. Objects from fromJson are filled by Gson without
     * it, which is why fromJson validates on its own.
     */
    private CIStatusResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.existCI = builder.existCI;
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
    }

    /**
     * Parse failures of the four caught kinds are rethrown as IllegalArgumentException wrapping
     * the cause. Callers therefore handle bad text and bad content through the same exception type
     * that validate throws.
     */
    public static CIStatusResponse fromJson(String json){
        CIStatusResponse response = null;
        try {
            response = (CIStatusResponse) GsonHelper.fromJson(json, (Type) CIStatusResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Runs after parsing, so JSON that lacks a required field is rejected here instead of
        // yielding an object with null fields.
        response.validate();

        return response;
    }

    public static CIStatusResponse.Builder newBuilder(String resultCode, String resultMessage,
                                                      boolean existCI, String serverCert, String serviceRootCert) {

        return new CIStatusResponse.Builder(resultCode, resultMessage, existCI, serverCert, serviceRootCert);
    }

    public static final class Builder implements Message.Builder {

        private final String resultCode;
        private final String resultMessage;
        private final String serverCert;
        private final String serviceRootCert;
        private final boolean existCI;


        public Builder(String resultCode, String resultMessage, boolean existCI, String serverCert, String serviceRootCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.existCI = existCI;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }

        @Override
        public Message build() {
            // Validation runs on the finished object, so bad values surface as
            // IllegalArgumentException from build rather than from newBuilder. The result is typed
            // as Message and callers cast it back.
            CIStatusResponse message = new CIStatusResponse(this);
            message.validate();
            return message;
        }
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

    public boolean isExistCI() {
        return existCI;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder("WhiteListResponse{");
        strBuilder.append("resultCode = " + resultCode).append(",").append(" ");
        strBuilder.append("resultMessage = " + resultMessage).append(",").append(" ");
        strBuilder.append("existCI = " + existCI).append(",").append(" ");
        strBuilder.append("serverCert = " + serverCert).append(",").append(" ");
        strBuilder.append("serviceRootCert = " + serviceRootCert);

        strBuilder.append("}");
        return strBuilder.toString();
    }

    @Override
    public void validate() {
        // The checks run in order and stop at the first null field, so an object missing several
        // values reports only the earliest one.
        if(resultCode == null)
            throw new IllegalArgumentException("resultCode is null");
        if(resultMessage == null)
            throw new IllegalArgumentException("resultMessage is null");
        if(serverCert == null)
            throw new IllegalArgumentException("appInfoList is null");
        if(serviceRootCert == null)
            throw new IllegalArgumentException("appInfoList is null");
    }
}
