/*
 * Bundles a map of named plain chunks with four byte arrays, dkAccessToken, dk, nonce and avt,
 * into one request so a whole list can be encrypted at once. Callers create it with newBuilder and
 * build, or parse it with fromJson. Each path runs validate, which requires the map to hold at
 * least one entry and each array to be non-null and non-empty. toJson serializes the same fields
 * through GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.Map;

public class EncryptChunkListRequest implements Message {

    /**
     * Maps each chunk key to its plain bytes. The map and the four arrays are stored as passed in,
     * not copied, so callers share them with the message.
     */
    private final Map<String, byte[] /* plain chunk */> keyValuePairs;
    private final byte[] dkAccessToken;
    private final byte[] dk;
    private final byte[] nonce;
    private final byte[] avt;

    private EncryptChunkListRequest(Builder builder) {
        this.keyValuePairs = builder.keyValuePairs;
        this.dkAccessToken = builder.dkAccessToken;
        this.dk = builder.dk;
        this.nonce = builder.nonce;
        this.avt = builder.avt;
    }

    public static Builder newBuilder(Map<String, byte[]> keyValuePairs, byte[] dkAccessToken, byte[] dk,
                                     byte[] nonce, byte[] avt) {
        return new Builder(keyValuePairs, dkAccessToken, dk, nonce, avt);
    }

    public static EncryptChunkListRequest fromJson(String jsonString) {
        EncryptChunkListRequest message;
        try {
            // A JsonSyntaxException, JsonIOException, ClassCastException or NullPointerException
            // from parsing is rethrown as IllegalArgumentException.
            message = GsonHelper.fromJson(jsonString, EncryptChunkListRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Gson fills the fields without the Builder, so the parsed message gets the same checks
        // that build applies.
        message.validate();
        return message;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public Map<String, byte[]> getKeyValuePairs() {
        return keyValuePairs;
    }

    public byte[] getDkAccessToken() {
        return dkAccessToken;
    }

    public byte[] getDk() {
        return dk;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getAvt() {
        return avt;
    }

    @Override
    public void validate() {
        // Only the map's size is checked, not its entries: a map holding one key with a
        // zero-length value has size 1 and passes. EncryptChunkRequest, by contrast, checks both
        // the key and the value.
        ParcelHelper.checkArgument("keyValuePairs is invalid", keyValuePairs != null && keyValuePairs.size() > 0);
        // The same rule applies to each of the four arrays: it must be non-null and have a length
        // above zero.
        ParcelHelper.checkArgument("dkAccessToken is invalid", dkAccessToken != null && dkAccessToken.length > 0);
        ParcelHelper.checkArgument("dk is invalid", dk != null && dk.length > 0);
        ParcelHelper.checkArgument("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.checkArgument("avt is invalid", avt != null && avt.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link EncryptChunkListRequest} message.
     */
    public static final class Builder implements Message.Builder {
        private final Map<String, byte[]> keyValuePairs;
        private final byte[] dkAccessToken;
        private final byte[] dk;
        private final byte[] nonce;
        private final byte[] avt;

        private Builder(Map<String, byte[]> keyValuePairs, byte[] dkAccessToken, byte[] dk,
                        byte[] nonce, byte[] avt) {
            this.keyValuePairs = keyValuePairs;
            this.dkAccessToken = dkAccessToken;
            this.dk = dk;
            this.nonce = nonce;
            this.avt = avt;
        }

        @Override
        public EncryptChunkListRequest build() {
            // Validating here means an empty map or an empty array is caught when the message is
            // built.
            EncryptChunkListRequest message = new EncryptChunkListRequest(this);
            message.validate();
            return message;
        }
    }
}
