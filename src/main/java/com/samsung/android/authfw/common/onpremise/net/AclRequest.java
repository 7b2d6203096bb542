/*
 * Immutable message holding a device root key certificate, a verify key certificate, a signature
 * source and a signature result. Callers construct it through newBuilder(...).build() or parse it
 * with fromJson. Either way, validate must accept all four strings before the object is returned.
 * Serialization goes through GsonHelper, so each field name is the JSON key.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Package-private, so only code in this package can build or parse it.
 */
final class AclRequest implements Message
{
    private final String deviceRootKeyCert;
    private final String onceVerifyKeyCert;
    private final String signatureSrc;
    private final String signatureResult;

    /**
     * Copies every builder field; the private constructor leaves Builder.build and fromJson as the
     * only ways to create an instance.
     */
    private AclRequest(final Builder builder)
    {
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.onceVerifyKeyCert = builder.onceVerifyKeyCert;
        this.signatureSrc = builder.signatureSrc;
        this.signatureResult = builder.signatureResult;
    }

    public static AclRequest fromJson(String json)
    {
        AclRequest obj = null;

        try
        {
            // Gson sets the fields reflectively and bypasses the constructor, which is why
            // validate is called afterwards.
            obj = GsonHelper.getGson().fromJson(json, AclRequest.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            // Syntax, I/O, cast and null-pointer failures from parsing all surface as one
            // IllegalArgumentException type.
            throw new IllegalArgumentException(e);
        }

        // Rejects documents that parse but lack a field, e.g. one without signatureResult fails at
        // the last check.
        obj.validate();

        return obj;
    }

    public static Builder newBuilder(
        String deviceRootKeyCert,
        String onceVerifyKeyCert,
        String signatureSrc,
        String signatureResult)
    {
        return new Builder(deviceRootKeyCert, onceVerifyKeyCert, signatureSrc, signatureResult);
    }

    public String getDeviceRootKeyCert()
    {
        return this.deviceRootKeyCert;
    }

    public String getOnceVerifyKeyCert()
    {
        return this.onceVerifyKeyCert;
    }

    public String getSignatureResult()
    {
        return this.signatureResult;
    }

    public String getSignatureSrc()
    {
        return this.signatureSrc;
    }

    @Override // com.sec.android.fido.uaf.message.Message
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
        // Each check requires a non-null, non-empty string; whitespace-only values are accepted.
        Checks.checkArgument("deviceRootKeyCert is invalid", !TextUtils.isEmpty(this.deviceRootKeyCert));
        Checks.checkArgument("onceVerifyKeyCert is invalid", !TextUtils.isEmpty(this.onceVerifyKeyCert));
        Checks.checkArgument("signatureSrc is invalid", !TextUtils.isEmpty(this.signatureSrc));
        Checks.checkArgument("signatureResult is invalid", !TextUtils.isEmpty(this.signatureResult));
    }

    public static final class Builder implements Message.Builder
    {
        private final String deviceRootKeyCert;
        private final String onceVerifyKeyCert;
        private final String signatureResult;
        private final String signatureSrc;

        private Builder(String deviceRootKeyCert,
            String onceVerifyKeyCert,
            String signatureSrc,
            String signatureResult)
        {
            this.deviceRootKeyCert = deviceRootKeyCert;
            this.onceVerifyKeyCert = onceVerifyKeyCert;
            this.signatureSrc = signatureSrc;
            this.signatureResult = signatureResult;
        }

        @Override
        public Message build()
        {
            final AclRequest obj = new AclRequest(this);

            // Checking here means no invalid AclRequest leaves the builder.
            obj.validate();

            return obj;
        }
    }
}
