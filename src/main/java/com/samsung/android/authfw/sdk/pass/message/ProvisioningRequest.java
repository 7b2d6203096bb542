/*
 * Wraps a list of command APDU byte arrays as a message that is built through Builder.build() or
 * parsed by fromJson, and serialized back with toJson. Both creation paths run validate(), which
 * requires the list to exist and hold at least one element.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class ProvisioningRequest implements Message {
    private final List<byte[]> capdus;

    private ProvisioningRequest(Builder builder) {
        this.capdus = Builder.getCapdus2(builder);
    }

    public static ProvisioningRequest fromJson(String data) {
        ProvisioningRequest req;
        // Parse failures of the four caught kinds are rethrown as IllegalArgumentException with
        // the cause kept; the parsed object bypasses the builder, so validate() runs afterwards.
        try {
            req = GsonHelper.fromJson(data, ProvisioningRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        req.validate();

        return req;
    }

    public static ProvisioningRequest.Builder newBuilder(List<byte[]> capdus) {
        return new ProvisioningRequest.Builder(capdus);
    }

    public List<byte[]> getCapdus()
    {
        return capdus;
    }

    public static final class Builder implements Message.Builder {
        private final List<byte[]> capdus;

        public Builder(List<byte[]> capdus) {
            this.capdus = capdus;
        }

        public static List<byte[]> getCapdus2(ProvisioningRequest.Builder builder) {
            return builder.capdus;
        }

        @Override
        public ProvisioningRequest build() {
            ProvisioningRequest req = new ProvisioningRequest(this);
            req.validate();
            return req;
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Only the list itself is checked: an empty list fails, but null or empty byte arrays
        // inside a non-empty list pass.
        ParcelHelper.require("capdus is invalid", capdus != null && capdus.size() > 0);
    }

}
