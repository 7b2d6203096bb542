/*
 * Carries a result code, a result message, seId and two optional certificate strings as an
 * immutable message. fromJson parses JSON with GsonHelper's Gson and then runs validate, while
 * Builder.build runs the same validate on values set in code. Both paths therefore require
 * resultCode, resultMessage and seId to be non-null. serverCert and serviceRootCert are never
 * checked and may be null. toJson goes through GsonHelper.toJson.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TransactionResponse implements Message
{
    private final String resultCode;
    private final String resultMessage;
    private final String seId;
    private final String serverCert;
    private final String serviceRootCert;

    TransactionResponse(Builder builder)
    {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.seId = builder.seId;
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
    }

    /**
     * Parse errors of the four caught kinds become IllegalArgumentException with the original as
     * cause. A parsed reply that lacks a required field then fails in validate with
     * IllegalArgumentException as well.
     */
    public static TransactionResponse fromJson(String json) {
        TransactionResponse ret;
        try {
            ret = GsonHelper.getGson().fromJson(json, TransactionResponse.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException invalid) {
            throw new IllegalArgumentException(invalid);
        }

        // Validate required fields
        ret.validate();

        return ret;
    }

    public static Builder newBuilder(final String resultCode,
                                     final String resultMessage,
                                     final String seId,
                                     final String serverCert,
                                     final String serviceRootCert)
    {
        return new Builder(resultCode, resultMessage, seId, serverCert, serviceRootCert);
    }

    public String getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
    }

    public String getSeId()
    {
        return this.seId;
    }

    public String getServerCert()
    {
        return this.serverCert;
    }

    public String getServiceRootCert()
    {
        return this.serviceRootCert;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "TransactionResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", seId = " + seId +
                ", serverCert = " + serverCert +
                ", serviceRootCert = " + serviceRootCert;
    }

    @Override
    public void validate() throws IllegalArgumentException
    {
        // Checks run in field order and stop at the first failure, so a reply lacking both
        // resultCode and seId reports only "resultCode is null". Empty strings pass, since only
        // null is tested.
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        }
        if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        }
        if (this.seId == null) {
            throw new IllegalArgumentException("seId is null");
        }
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        String resultCode;
        String resultMessage;
        String seId;
        String serverCert;
        String serviceRootCert;
    
        /**
         * All five values are stored as given; a null in a required field is caught only when
         * build calls validate.
         */
        public Builder(String resultCode, String resultMessage, String seId, String serverCert, String serviceRootCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.seId = seId;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }
    
        @Override
        public Message build()
        {
            TransactionResponse ret = new TransactionResponse(this);
            ret.validate();
            return ret;
        }
    }
}
