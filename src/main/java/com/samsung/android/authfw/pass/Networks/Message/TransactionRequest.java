/*
 * Carries a transaction code, a server certificate flag and optional service user and event ids as
 * an immutable message. Instances come from one of two paths. The first is Builder: newBuilder
 * sets the code and flag, and setSvcUserId or setSvcEventId add the ids before build. The second
 * is fromJson, which parses JSON with GsonHelper's Gson. Both paths end in validate, which only
 * requires txCode to be listed in TransactionCode, so the two ids may stay null.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TransactionRequest implements Message
{
    private final String svcUserId;
    private final String svcEventId;
    private final int txCode;
    private final boolean needServerCert;

    TransactionRequest(Builder builder)
    {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.txCode = builder.txCode;
        this.needServerCert = builder.needServerCert;
    }

    /**
     * Wraps the four caught parse errors in IllegalArgumentException. The parsed object does not
     * pass through Builder.build, so validate is called explicitly afterwards.
     */
    public static TransactionRequest fromJson(String json) {
        TransactionRequest ret;
        try {
            ret = GsonHelper.getGson().fromJson(json, TransactionRequest.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException invalid) {
            throw new IllegalArgumentException(invalid);
        }

        // Validate required fields
        ret.validate();

        return ret;
    }

    public static Builder newBuilder(final int txCode,
                                     final boolean needServerCert)
    {
        return new Builder(txCode, needServerCert);
    }

    public boolean getNeedServerCert()
    {
        return this.needServerCert;
    }

    public String getSvcEventId()
    {
        return this.svcEventId;
    }

    public String getSvcUserId()
    {
        return this.svcUserId;
    }

    public int getTxCode()
    {
        return this.txCode;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "TransactionRequest{" +
                "txCode = " + txCode +
                ", svcUserId = " + svcUserId +
                ", svcEventId = " + svcEventId +
                ", needServerCert = " + needServerCert;
    }

    @Override
    public void validate() throws IllegalArgumentException
    {
        // txCode is autoboxed to Integer for the lookup. For example, 12 passes, while 5 throws
        // with "txCode is Invalid(5)".
        if (!TransactionCode.contains(this.txCode)) {
            throw new IllegalArgumentException("txCode is Invalid(" + txCode + ")");
        }
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        int txCode;
        String svcUserId;
        String svcEventId;
        boolean needServerCert;
    
        /**
         * Both ids start as null and stay so unless their setters run before build.
         */
        public Builder(int txCode, boolean needServerCert) {
            this.txCode = txCode;
            this.svcUserId = null;
            this.svcEventId = null;
            this.needServerCert = needServerCert;
        }
    
        @Override
        public TransactionRequest build()
        {
            TransactionRequest ret = new TransactionRequest(this);
            ret.validate();
            return ret;
        }
    
        /**
         * Returns this builder so the setters can be chained before build.
         */
        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }
    
        public Builder setSvcUserId(String svcUserId) {
            this.svcUserId = svcUserId;
            return this;
        }
    }
}
