/*
 * Immutable holder for two certificate strings, a signature source, a signature result and a last
 * timestamp. Instances come from newBuilder(...).build() or from fromJson, and both paths end in
 * validate. A returned object therefore has four non-empty strings and a non-null timestamp.
 * toJson and toString serialize through GsonHelper, so the field names are also the JSON keys.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class AclNetworkOperationArgs implements Message
{
    private final String deviceRootKeyCert;
    private final String onceVerifyKeyCert;
    private final String signatureSrc;
    private final String signatureResult;
    /**
     * Boxed so that a JSON document without this key leaves it null, which validate can detect;
     * the builder always fills it from a primitive long.
     */
    private final Long lastTimestamp;

    /**
     * Private, so outside code builds instances only through Builder.build or fromJson, and both
     * of those call validate.
     */
    private AclNetworkOperationArgs(final Builder builder)
    {
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.onceVerifyKeyCert = builder.onceVerifyKeyCert;
        this.signatureSrc = builder.signatureSrc;
        this.signatureResult = builder.signatureResult;
        this.lastTimestamp = builder.lastTimestamp;
    }

    public static AclNetworkOperationArgs fromJson(String json)
    {
        AclNetworkOperationArgs obj = null;

        try
        {
            // Gson fills the final fields by reflection without running the constructor, so no
            // check happens until validate below.
            obj = GsonHelper.getGson().fromJson(json, AclNetworkOperationArgs.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            // Any of these parse failures reaches the caller as an IllegalArgumentException that
            // wraps the original cause.
            throw new IllegalArgumentException(e);
        }

        // A parsed document such as {"deviceRootKeyCert":"", ...} fails here at the first check,
        // so malformed content is reported even when the syntax is valid.
        obj.validate();

        return obj;
    }

    /**
     * All five values are fixed at once and the builder has no setters, so build only has to
     * validate them.
     */
    public static Builder newBuilder(
        String deviceRootKeyCert,
        String onceVerifyKeyCert,
        String signatureSrc,
        String signatureResult,
        long lastTimestamp)
    {
        return new Builder(deviceRootKeyCert, onceVerifyKeyCert, signatureSrc, signatureResult, lastTimestamp);
    }

    public String getDeviceRootKeyCert()
    {
        return this.deviceRootKeyCert;
    }

    public Long getLastTimestamp()
    {
        return this.lastTimestamp;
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
        // TextUtils.isEmpty treats null and "" as empty, so a whitespace-only string such as " "
        // still passes.
        Checks.checkArgument("deviceRootKeyCert is invalid", !TextUtils.isEmpty(this.deviceRootKeyCert));
        Checks.checkArgument("onceVerifyKeyCert is invalid", !TextUtils.isEmpty(this.onceVerifyKeyCert));
        Checks.checkArgument("signatureSrc is invalid", !TextUtils.isEmpty(this.signatureSrc));
        Checks.checkArgument("signatureResult is invalid", !TextUtils.isEmpty(this.signatureResult));
        Checks.checkArgument("lastTimestamp is invalid", this.lastTimestamp != null);
    }

    public static final class Builder implements Message.Builder
    {
        private final String deviceRootKeyCert;
        private final String onceVerifyKeyCert;
        private final String signatureResult;
        private final String signatureSrc;
        private final Long lastTimestamp;

        private Builder(
            String deviceRootKeyCert,
            String onceVerifyKeyCert,
            String signatureSrc,
            String signatureResult,
            long lastTimestamp)
        {
            this.deviceRootKeyCert = deviceRootKeyCert;
            this.onceVerifyKeyCert = onceVerifyKeyCert;
            this.signatureSrc = signatureSrc;
            this.signatureResult = signatureResult;
            // The primitive argument is autoboxed, so an object built through the builder always
            // passes the lastTimestamp check.
            this.lastTimestamp = lastTimestamp;
        }

        @Override
        public AclNetworkOperationArgs build()
        {
            final AclNetworkOperationArgs obj = new AclNetworkOperationArgs(this);

            // Validating before returning means invalid builder input never yields an instance.
            obj.validate();

            return obj;
        }
    }
}
