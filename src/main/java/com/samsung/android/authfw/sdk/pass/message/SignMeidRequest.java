/*
 * Carries a single MEID byte array as a JSON message. Both ways in, Builder.build and fromJson,
 * run validate, which rejects a null or zero-length array, so callers outside the class never get
 * an unchecked instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignMeidRequest implements Message {

    private final byte[] meid;

    private SignMeidRequest(Builder builder) {
        this.meid = builder.meid;
    }

    public static SignMeidRequest fromJson(String data) {
        try {
            SignMeidRequest obj = GsonHelper.fromJson(data, SignMeidRequest.class);
            // Gson sets the final field without calling the Builder constructor, so this is the
            // only check on parsed data. It sits inside the try, so a null parse result surfaces
            // as IllegalArgumentException.
            obj.validate();
            return obj;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(byte[] meid) {
        return new Builder(meid);
    }

    public byte[] getMeid() {
        return meid;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.checkArgument("meid is invalid", meid != null && meid.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] meid;

        @Override
        public SignMeidRequest build() {
            SignMeidRequest obj = new SignMeidRequest(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] meid) {
            this.meid = meid;
        }
    }
}
