/*
 * Holds three byte arrays returned together, an attestation certificate, a payload named mao and a
 * signature, and moves them through JSON with GsonHelper. build and fromJson both end in validate,
 * which requires all three to be non-null and non-empty, so an instance handed out by either path
 * has no missing part.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class GenerateMaoResponse implements Message {

    private final byte[] saAttCert;
    private final byte[] mao;
    private final byte[] signature;

    public GenerateMaoResponse(Builder builder) {
        this.saAttCert = builder.saAttCert;
        this.mao = builder.mao;
        this.signature = builder.signature;
    }

    /**
     * The third parameter is stored as signature. The arrays are kept by reference, so later
     * changes made by the caller show through the getters.
     */
    public static GenerateMaoResponse.Builder newBuilder(byte[] saAttCert, byte[] mao, byte[] sig) {
        return new GenerateMaoResponse.Builder(saAttCert, mao, sig);
    }

    public byte[] getSaAttestationCertificate() {
        return saAttCert;
    }

    public byte[] getMao() {
        return mao;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Gson sets the final fields by reflection and bypasses the builder, so validate is called
     * after parsing.
     */
    public static GenerateMaoResponse fromJson(String json) {
        GenerateMaoResponse response;
        try {
            response = GsonHelper.fromJson(json, GenerateMaoResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        response.validate();
        return response;
    }

    @Override
    public void validate() {
        // Checks run in field order. A response whose signature alone is empty passes the first
        // two checks and fails on the third.
        ParcelHelper.check("resultSaAttCert is invalid", saAttCert != null && saAttCert.length > 0);
        ParcelHelper.check("resultMao is invalid", mao != null && mao.length > 0);
        ParcelHelper.check("resultSignature is invalid", signature != null && signature.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] saAttCert;
        private final byte[] mao;
        private final byte[] signature;

        public Builder(byte[] saAttCert, byte[] mao, byte[] sig) {
            this.saAttCert = saAttCert;
            this.mao = mao;
            this.signature = sig;
        }

        @Override
        public GenerateMaoResponse build() {
            GenerateMaoResponse response = new GenerateMaoResponse(this);
            response.validate();
            return response;
        }
    }
}
