/*
 * Immutable parsed form of a reply carrying a result code, a result message, a server certificate
 * and a service root certificate. fromJson parses with Gson, rejects a null result, then calls
 * validate. newBuilder(...).build() runs the same validate on values given in code. As a result,
 * every instance a caller receives has four non-empty strings.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class CertsForSignResponse implements Message
{
    private final String resultCode;
    private final String resultMessage;
    private final String serverCert;
    private final String serviceRootCert;

    /**
     * Private, so creation goes only through Builder.build or fromJson, both of which validate.
     */
    private CertsForSignResponse(Builder builder)
    {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
    }

    public static CertsForSignResponse fromJson(String json)
    {
        CertsForSignResponse obj = null;

        try
        {
            // Gson assigns the final fields reflectively without calling the constructor, so
            // validation has to follow separately.
            obj = GsonHelper.getGson().fromJson(json, CertsForSignResponse.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            // Wraps each listed parse failure so callers deal with a single
            // IllegalArgumentException type.
            throw new IllegalArgumentException(e);
        }

        // Gson yields null for a null or empty input string; this check reports that case instead
        // of letting validate dereference null.
        if (obj == null)
        {
            throw new IllegalArgumentException("json is empty");
        }

        // A document that parses but has, say, "serverCert":"" is rejected here.
        obj.validate();

        return obj;
    }

    public static Builder newBuilder(
        String resultCode,
        String resultMessage,
        String serverCert,
        String serviceRootCert)
    {
        return new Builder(resultCode, resultMessage, serverCert, serviceRootCert);
    }

    public String getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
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
        return toJson();
    }

    @Override
    public void validate()
    {
        // Each field must be non-null and non-empty per TextUtils.isEmpty; whitespace-only values
        // still pass.
        Checks.checkArgument("resultCode is invalid", !TextUtils.isEmpty(this.resultCode));
        Checks.checkArgument("resultMessage is invalid", !TextUtils.isEmpty(this.resultMessage));
        Checks.checkArgument("serverCert is invalid", !TextUtils.isEmpty(this.serverCert));
        Checks.checkArgument("serviceRootCert is invalid", !TextUtils.isEmpty(this.serviceRootCert));
    }

    public static final class Builder implements Message.Builder
    {
        private final String resultCode;
        private final String resultMessage;
        private final String serverCert;
        private final String serviceRootCert;

        private Builder(String resultCode, String resultMessage, String serverCert, String serviceRootCert)
        {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }

        @Override
        public CertsForSignResponse build()
        {
            final CertsForSignResponse obj = new CertsForSignResponse(this);

            // Invalid builder input therefore throws here instead of producing an instance.
            obj.validate();

            return obj;
        }
    }
}
