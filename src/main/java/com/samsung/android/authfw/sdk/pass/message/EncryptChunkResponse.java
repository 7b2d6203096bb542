/*
 * Carries one encrypted chunk back from a single-chunk encryption. The message is produced by
 * newBuilder and build or by fromJson, and both paths call validate, so the chunk must be non-null
 * and non-empty. toJson writes it through GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EncryptChunkResponse implements Message {

    /**
     * Kept as the same array given to the builder, and getChunk returns it unchanged.
     */
    private final byte[] chunk; // encrypted chunk

    private EncryptChunkResponse(Builder builder) {
        this.chunk = builder.chunk;
    }

    public static Builder newBuilder(byte[] chunk) {
        return new Builder(chunk);
    }

    public static EncryptChunkResponse fromJson(String jsonString) {
        EncryptChunkResponse message;
        try {
            // Gson syntax, I/O, cast and null-pointer failures surface as
            // IllegalArgumentException.
            message = GsonHelper.fromJson(jsonString, EncryptChunkResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        message.validate();
        return message;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public byte[] getChunk() {
        return chunk;
    }

    @Override
    public void validate() {
        // A zero-length chunk is rejected just like a missing one.
        ParcelHelper.checkArgument("chunk is invalid", chunk != null && chunk.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link EncryptChunkResponse} message.
     */
    public static final class Builder implements Message.Builder {

        private final byte[] chunk;

        private Builder(byte[] chunk) {
            this.chunk = chunk;
        }

        @Override
        public EncryptChunkResponse build() {
            EncryptChunkResponse message = new EncryptChunkResponse(this);
            message.validate();
            return message;
        }
    }
}
