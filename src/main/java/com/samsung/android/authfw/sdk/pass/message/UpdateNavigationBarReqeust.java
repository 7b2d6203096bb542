/*
 * Carries one flag, isDisable, as a message that converts to and from JSON through GsonHelper;
 * instances come from newBuilder(flag).build() or from fromJson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class UpdateNavigationBarReqeust implements Message {

    private final boolean isDisable;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Has nothing to enforce, because a boolean has no missing or empty state, so validation never
     * rejects an instance.
     */
    @Override
    public void validate() {
    }

    /**
     * Gson syntax or I/O errors, and NullPointerException or ClassCastException raised while
     * parsing, are rethrown as IllegalArgumentException with the original as the cause.
     */
    public static UpdateNavigationBarReqeust fromJson(String json) {
        UpdateNavigationBarReqeust instance;
        try {
            instance = GsonHelper.fromJson(json, UpdateNavigationBarReqeust.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
               JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private UpdateNavigationBarReqeust(Builder builder) {
        this.isDisable = builder.isDisable;
    }

    public static Builder newBuilder(boolean isDisable) {
        return new Builder(isDisable);
    }

    public static final class Builder implements Message.Builder {
        private boolean isDisable;

        private Builder(boolean isDisable) {
            this.isDisable = isDisable;
        }

        /**
         * Skips validate, which is empty here.
         */
        @Override
        public UpdateNavigationBarReqeust build() {
            return new UpdateNavigationBarReqeust(this);
        }

    }

    public boolean getIsDisable() {
        return this.isDisable;
    }

}
