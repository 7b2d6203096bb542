/*
 * Describes a signing request: an algorithm name, an authenticator, a certificate token JSON,
 * additional JSON, an encoded X.509 certificate, the data to sign, and a detachedMode flag. The
 * data can be given in memory as plainData or as a ParcelFileDescriptor in largePlainData. Objects
 * come from newBuilder with Builder.build or from fromJson, and both routes run validate before
 * returning. Only algorithm, certTokenJson and additionalDataJson must be non-empty, so an object
 * with neither form of data still passes.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateP7SignInfo implements Message {
    private final String algorithm;

    private final String additionalDataJson;

    private final String authenticator;

    private final boolean detachedMode;

    private final byte[] encodedX509Certificate;

    /**
     * Holds the descriptor reference only; nothing in this class opens, reads or closes it.
     */
    private final ParcelFileDescriptor largePlainData;

    private final byte[] plainData;

    private final String certTokenJson;

    /**
     * Copies each builder field directly, so arrays and the descriptor are shared with the
     * builder.
     */
    private CertificateP7SignInfo(Builder builder) {
        this.algorithm = builder.algorithm;
        this.authenticator = builder.authenticator;
        this.certTokenJson = builder.certTokenJson;
        this.additionalDataJson = builder.additionalDataJson;
        this.encodedX509Certificate = builder.encodedX509Certificate;
        this.plainData = builder.plainData;
        this.largePlainData = builder.largePlainData;
        this.detachedMode = builder.detachedMode;
    }

    /**
     * Wraps Gson parse errors and NullPointerException or ClassCastException from parsing in
     * IllegalArgumentException, then validates the parsed object.
     */
    public static CertificateP7SignInfo fromJson(String str) {
        CertificateP7SignInfo certificateP7SignInfo;
        try {
            certificateP7SignInfo = GsonHelper.fromJson(str, CertificateP7SignInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        certificateP7SignInfo.validate();
        return certificateP7SignInfo;
    }

    /**
     * The first four parameters are all Strings, and their order (algorithm, authenticator,
     * certTokenJson, additionalDataJson) differs from the field order. Swapping two of them still
     * compiles, and validate would not catch it when both values are non-empty.
     */
    public static Builder newBuilder(String algorithm, String authenticator, String certTokenJson, String additionalDataJson, byte[] encodedX509Certificate, byte[] plainData, ParcelFileDescriptor largePlainData, boolean detachedMode) {
        return new CertificateP7SignInfo.Builder(algorithm, authenticator, certTokenJson, additionalDataJson, encodedX509Certificate, plainData, largePlainData, detachedMode);
    }

    public String getAdditionalDataJson() {
        return this.additionalDataJson;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }

    public String getCertTokenJson() {
        return this.certTokenJson;
    }

    public boolean getDetachedMode() {
        return this.detachedMode;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getEncodedX509Certificate() {
        return this.encodedX509Certificate;
    }

    public ParcelFileDescriptor getLargePlainData() {
        return this.largePlainData;
    }

    public byte[] getPlainData() {
        return this.plainData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Checks run in order and the first failure's message is thrown. For example, algorithm
        // and certTokenJson set but additionalDataJson "" fails with "additionalDataJson is
        // invalid". A null authenticator, certificate or plainData is never checked.
        Preconditions.checkArgument(!TextUtils.isEmpty(this.algorithm), "algorithm is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.certTokenJson), "certTokenJson is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.additionalDataJson), "additionalDataJson is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String algorithm;

        private final String additionalDataJson;

        private final String authenticator;

        private final boolean detachedMode;

        private final byte[] encodedX509Certificate;

        private final ParcelFileDescriptor largePlainData;

        private final byte[] plainData;

        private final String certTokenJson;

        /**
         * Public, like newBuilder, so either can be used; neither validates until build.
         */
        public Builder(String algorithm, String authenticator, String certTokenJson, String additionalDataJson, byte[] encodedX509Certificate, byte[] plainData, ParcelFileDescriptor largePlainData, boolean detachedMode) {
            this.algorithm = algorithm;
            this.authenticator = authenticator;
            this.certTokenJson = certTokenJson;
            this.additionalDataJson = additionalDataJson;
            this.encodedX509Certificate = encodedX509Certificate;
            this.plainData = plainData;
            this.largePlainData = largePlainData;
            this.detachedMode = detachedMode;
        }

        /**
         * The only path from a builder to an object, so values skipped by validate reach the
         * caller unchanged.
         */
        @Override
        public CertificateP7SignInfo build() {
            CertificateP7SignInfo certificateP7SignInfo = new CertificateP7SignInfo(this);
            certificateP7SignInfo.validate();
            return certificateP7SignInfo;
        }
    }
}
