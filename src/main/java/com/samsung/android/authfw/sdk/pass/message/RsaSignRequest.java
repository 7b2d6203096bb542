/*
 * Bundles the inputs for an RSA signing call: the digest to sign, two key blobs (ak and dk) each
 * paired with its own access token, a nonce and an avt value. The public constructor reads all
 * seven arrays from a Builder through its numbered static accessors. build() and fromJson then run
 * validate(), which needs every array to be non-null and non-empty. toJson writes the seven fields
 * through the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class RsaSignRequest implements Message {
    private final byte[] digest;
    private final byte[] akAccessToken;
    private final byte[] ak;
    private final byte[] dkAccessToken;
    private final byte[] dk;
    private final byte[] nonce;
    private final byte[] avt;

    /**
     * Public, so a request can be made from a Builder without build(); an instance made this way
     * is not checked until validate() runs.
     */
    public RsaSignRequest(Builder builder) {
        digest = Builder.getDigest2(builder);
        akAccessToken = Builder.getAkAccessToken3(builder);
        ak = Builder.getAk2(builder);
        dkAccessToken = Builder.getDkAccessToken8(builder);
        dk = Builder.getDk8(builder);
        nonce = Builder.getNonce12(builder);
        avt = Builder.getAvt8(builder);
    }

    public static RsaSignRequest fromJson(String data) {
        RsaSignRequest req;
        try {
            // Parse failures of the four caught kinds are rethrown as IllegalArgumentException
            // with the original as cause; a parsed object then goes through validate() because it
            // never went through the Builder.
            req = GsonHelper.fromJson(data, RsaSignRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        req.validate();

        return req;
    }

    /**
     * The seven arrays are positional and all of the same type, so swapping two of them, for
     * example ak and dk, still compiles and passes validation.
     */
    public static RsaSignRequest.Builder newBuilder(byte[] digest, byte[] akAccessToken, byte[] ak,
            byte[] dkAccessToken, byte[] dk, byte[] nonce, byte[] avt)
    {
        return new RsaSignRequest.Builder(digest, akAccessToken, ak, dkAccessToken, dk, nonce, avt);
    }

    public byte[] getDigest()
    {
        return digest;
    }

    public byte[] getAkAccessToken()
    {
        return akAccessToken;
    }

    public byte[] getDkAccessToken()
    {
        return dkAccessToken;
    }

    public byte[] getAk()
    {
        return ak;
    }

    public byte[] getDk()
    {
        return dk;
    }

    public byte[] getNonce()
    {
        return nonce;
    }

    public byte[] getAvt()
    {
        return avt;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] digest;
        private final byte[] akAccessToken;
        private final byte[] ak;
        private final byte[] dkAccessToken;
        private final byte[] dk;
        private final byte[] nonce;
        private final byte[] avt;

        /**
         * Stores the array references as given; no checks happen until build().
         */
        public Builder(byte[] digest, byte[] akAccessToken, byte[] ak, byte[] dkAccessToken,
                byte[] dk, byte[] nonce, byte[] avt)
        {
            this.digest = digest;
            this.akAccessToken = akAccessToken;
            this.ak = ak;
            this.dkAccessToken = dkAccessToken;
            this.dk = dk;
            this.nonce = nonce;
            this.avt = avt;
        }

        /**
         * These numbered static accessors are how the outer constructor reads the private builder
         * fields.
         */
        public static byte[] getDigest2(RsaSignRequest.Builder builder) {
            return builder.digest;
        }

        public static byte[] getAkAccessToken3(RsaSignRequest.Builder builder) {
            return builder.akAccessToken;
        }

        public static byte[] getAk2(RsaSignRequest.Builder builder) {
            return builder.ak;
        }

        public static byte[] getDkAccessToken8(RsaSignRequest.Builder builder) {
            return builder.dkAccessToken;
        }

        public static byte[] getDk8(RsaSignRequest.Builder builder) {
            return builder.dk;
        }

        public static byte[] getNonce12(RsaSignRequest.Builder builder) {
            return builder.nonce;
        }

        public static byte[] getAvt8(RsaSignRequest.Builder builder) {
            return builder.avt;
        }

        @Override
        public RsaSignRequest build() {
            RsaSignRequest req = new RsaSignRequest(this);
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
        // Every field is required, and each condition is true only for a non-null array of length
        // at least one, so a zero-length nonce is treated the same as a missing one.
        ParcelHelper.require("digest is invalid", digest != null && digest.length > 0);
        ParcelHelper.require("akAccessToken is invalid", akAccessToken != null && akAccessToken.length > 0);
        ParcelHelper.require("ak is invalid", ak != null && ak.length > 0);
        ParcelHelper.require("dkAccessToken is invalid", dkAccessToken != null && dkAccessToken.length > 0);
        ParcelHelper.require("dk is invalid", dk != null && dk.length > 0);
        ParcelHelper.require("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.require("avt is invalid", avt != null && avt.length > 0);
    }

}
