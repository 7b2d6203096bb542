/*
 * Asks for one named plain chunk to be encrypted, carrying the chunk key and bytes together with
 * dkAccessToken, dk, nonce and avt. It is made with newBuilder and build or parsed with fromJson,
 * and both paths call validate. validate needs a non-empty key and non-null, non-empty arrays. The
 * plainChunk argument of newBuilder ends up in the field named value, which getValue returns.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EncryptChunkRequest implements Message {

    private final String key;
    /**
     * Holds the plain chunk bytes that were passed as plainChunk; like the other arrays, it is
     * kept by reference rather than copied.
     */
    private final byte[] value;
    private final byte[] dkAccessToken;
    private final byte[] dk;
    private final byte[] nonce;
    private final byte[] avt;

    private EncryptChunkRequest(Builder builder) {
        this.key = builder.key;
        this.value = builder.value;
        this.dkAccessToken = builder.dkAccessToken;
        this.dk = builder.dk;
        this.nonce = builder.nonce;
        this.avt = builder.avt;
    }

    public static Builder newBuilder(String key, byte[] plainChunk, byte[] dkAccessToken,
                                     byte[] dk, byte[] nonce, byte[] avt) {
        return new Builder(key, plainChunk, dkAccessToken, dk, nonce, avt);
    }

    /**
     * Parsing errors of the four caught kinds are rethrown as IllegalArgumentException, and a
     * parsed message then goes through validate.
     */
    public static EncryptChunkRequest fromJson(String jsonString) {
        EncryptChunkRequest message;
        try {
            message = GsonHelper.fromJson(jsonString, EncryptChunkRequest.class);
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

    public String getKey() {
        return key;
    }

    public byte[] getValue() {
        return value;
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
        // TextUtils.isEmpty is true for both null and a zero-length string, so both are refused.
        // The key is placed in the message, so a null key reads as key is invalid [null]. A key of
        // a single space has length 1 and passes.
        ParcelHelper.checkArgument("key is invalid [" + key + "]", !TextUtils.isEmpty(key));
        // Each array below must be non-null and have a length of at least one.
        ParcelHelper.checkArgument("value is invalid", value != null && value.length > 0);
        ParcelHelper.checkArgument("dkAccessToken is invalid", dkAccessToken != null && dkAccessToken.length > 0);
        ParcelHelper.checkArgument("dk is invalid", dk != null && dk.length > 0);
        ParcelHelper.checkArgument("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.checkArgument("avt is invalid", avt != null && avt.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link EncryptChunkRequest} message.
     */
    public static final class Builder implements Message.Builder {
        private final String key;
        private final byte[] value; // plain value
        private final byte[] dkAccessToken;
        private final byte[] dk;
        private final byte[] nonce;
        private final byte[] avt;

        private Builder(String key, byte[] value, byte[] dkAccessToken, byte[] dk,
                        byte[] nonce, byte[] avt) {
            this.key = key;
            this.value = value;
            this.dkAccessToken = dkAccessToken;
            this.dk = dk;
            this.nonce = nonce;
            this.avt = avt;
        }

        @Override
        public EncryptChunkRequest build() {
            // The constructor copies the builder's references, and validate then checks them
            // before the message is returned.
            EncryptChunkRequest message = new EncryptChunkRequest(this);
            message.validate();
            return message;
        }
    }
}
