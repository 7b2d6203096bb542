/*
 * Carries the input for checking a signature: the p7SignedData bytes, an optional resultHash, and
 * an optional ParcelFileDescriptor for large plain data. Objects come from newBuilder with
 * Builder.build or from fromJson, and both routes finish with validate. validate only requires
 * p7SignedData to be non-null and non-empty, so resultHash and largePlainData may both be null.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.os.ParcelFileDescriptor;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateP7VerifyInfo implements Message {
    private final ParcelFileDescriptor largePlainData;

    private final byte[] p7SignedData;

    private final byte[] resultHash;

    /**
     * Assigns builder values directly; the arrays and descriptor are shared, not copied.
     */
    private CertificateP7VerifyInfo(Builder builder) {
        this.p7SignedData = builder.p7SignedData;
        this.resultHash = builder.resultHash;
        this.largePlainData = builder.largePlainData;
    }

    /**
     * Parse failures of the listed types become IllegalArgumentException, the same type validate
     * throws.
     */
    public static CertificateP7VerifyInfo fromJson(String str) {
        CertificateP7VerifyInfo certificateP7VerifyInfo;
        try {
            certificateP7VerifyInfo = GsonHelper.fromJson(str, CertificateP7VerifyInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        certificateP7VerifyInfo.validate();
        return certificateP7VerifyInfo;
    }

    public static Builder newBuilder(byte[] p7SignedData, byte[] resultHash, ParcelFileDescriptor largePlainData) {
        return new Builder(p7SignedData, resultHash, largePlainData);
    }

    public ParcelFileDescriptor getLargePlainData() {
        return this.largePlainData;
    }

    public byte[] getP7SignedData() {
        return this.p7SignedData;
    }

    /**
     * Returns the stored array itself, so external changes are visible here.
     */
    public byte[] getResultHash() {
        return this.resultHash;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        byte[] signedData = this.p7SignedData;
        Preconditions.checkArgument(signedData != null && signedData.length != 0, "p7SignedData is invalid");
    }

    /**
     * Fields are final and set once in the public constructor; build is where validation happens.
     */
    public static final class Builder implements Message.Builder {
        private final ParcelFileDescriptor largePlainData;

        private final byte[] p7SignedData;

        private final byte[] resultHash;

        public Builder(byte[] p7SignedData, byte[] resultHash, ParcelFileDescriptor largePlainData) {
            this.p7SignedData = p7SignedData;
            this.resultHash = resultHash;
            this.largePlainData = largePlainData;
        }

        @Override
        public CertificateP7VerifyInfo build() {
            CertificateP7VerifyInfo certificateP7VerifyInfo = new CertificateP7VerifyInfo(this);
            certificateP7VerifyInfo.validate();
            return certificateP7VerifyInfo;
        }
    }
}
