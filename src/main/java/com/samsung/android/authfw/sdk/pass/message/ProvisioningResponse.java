/*
 * Wraps a list of response APDU byte arrays as a message built through Builder.build() or parsed
 * by fromJson, and written back with toJson. Both paths end in validate(), which requires a
 * non-null list with at least one element.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class ProvisioningResponse implements Message {
    private final List<byte[]> rapdus;

    /**
     * This constructor is public, so a response can be made from a Builder without build(); an
     * instance made that way is not checked until validate() is called.
     */
    public ProvisioningResponse(Builder builder) {
        this.rapdus = Builder.getRapdus2(builder);
    }

    public static ProvisioningResponse fromJson(String data) {
        ProvisioningResponse resp;
        // The caught parse errors are rethrown as IllegalArgumentException with the cause
        // attached, and the parsed object is then validated since it never went through build().
        try {
            resp = GsonHelper.fromJson(data, ProvisioningResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        resp.validate();

        return resp;
    }

    public static ProvisioningResponse.Builder newBuilder(List<byte[]> rapdus)
    {
        return new ProvisioningResponse.Builder(rapdus);
    }

    public List<byte[]> getRapdus()
    {
        return rapdus;
    }

    public static final class Builder implements Message.Builder {
        private final List<byte[]> rapdus;

        public Builder(List<byte[]> rapdus) {
            this.rapdus = rapdus;
        }

        public static List<byte[]> getRapdus2(ProvisioningResponse.Builder builder) {
            return builder.rapdus;
        }

        @Override
        public ProvisioningResponse build() {
            ProvisioningResponse resp = new ProvisioningResponse(this);
            resp.validate();
            return resp;
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Only the list is checked; its elements may be null or empty as long as there is at least
        // one.
        ParcelHelper.require("rapdus is invalid", rapdus != null && rapdus.size() > 0);
    }

}
