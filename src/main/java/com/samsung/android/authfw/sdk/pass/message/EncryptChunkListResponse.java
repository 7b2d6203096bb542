/*
 * Returns the encrypted chunks of a list request as a map from chunk key to encrypted bytes. It is
 * created with newBuilder and build or read back with fromJson, and both paths run validate, which
 * refuses a null or empty map. toJson writes it with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.Map;

public class EncryptChunkListResponse implements Message {

    /**
     * Stored as handed to the builder, and getChunks returns this same map instance.
     */
    private final Map<String, byte[] /* encrypted chunk */> chunks; // encrypted chunk list

    public EncryptChunkListResponse(Builder builder) {
        this.chunks = builder.chunks;
    }

    public static Builder newBuilder(Map<String, byte[]> chunks) {
        return new Builder(chunks);
    }

    public static EncryptChunkListResponse fromJson(String jsonString) {
        EncryptChunkListResponse message;
        try {
            // Gson failures of the four caught kinds are rethrown as IllegalArgumentException
            // carrying the cause.
            message = GsonHelper.fromJson(jsonString, EncryptChunkListResponse.class);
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

    public Map<String, byte[]> getChunks() {
        return chunks;
    }

    @Override
    public void validate() {
        // Only the map size is checked; entries whose encrypted bytes are null or empty are not
        // examined.
        ParcelHelper.checkArgument("chunks is invalid", chunks != null && chunks.size() > 0);
    }

    /**
     * This class consists exclusively to build a {@link EncryptChunkListResponse} message.
     */
    public static final class Builder implements Message.Builder {
        private final Map<String, byte[]> chunks;

        private Builder(Map<String, byte[]> chunks) {
            this.chunks = chunks;
        }

        @Override
        public EncryptChunkListResponse build() {
            EncryptChunkListResponse message = new EncryptChunkListResponse(this);
            message.validate();
            return message;
        }
    }
}
