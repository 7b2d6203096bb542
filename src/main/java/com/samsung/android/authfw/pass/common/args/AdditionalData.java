/*
 * Holds the optional extra data attached to a request: an app id and a version, which are
 * required, plus an optional key scheme, certificate scheme and version-specific data. An instance
 * comes either from newBuilder with the optional setters and then build, or from fromJson. Both
 * paths end in validate, so a returned object always has a non-null appId and version, and any
 * scheme that is set is one that KeyScheme or CertificateScheme accepts. toJson and toString give
 * the same JSON text through the shared Gson from JsonHelper.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.CertificateScheme;
import com.samsung.android.authfw.pass.common.KeyScheme;

public final class AdditionalData implements Arguments {

    private final String appId;
    private final String certificateScheme;
    private final String keyScheme;
    private final String version;
    private final String versionSpecificData;

    /**
     * Parsing and checking share one try block, so a Gson failure or a NullPointerException
     * becomes an IllegalArgumentException with the original as its cause. This includes the case
     * where parsing yields null and validate is then called on it. The IllegalArgumentException
     * that validate throws itself passes through unchanged.
     */
    public static AdditionalData fromJson(String jsonStr) {
        AdditionalData additionalData = null;

        try {
            additionalData = JsonHelper.fromJson(jsonStr, AdditionalData.class);
            additionalData.validate();
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        return additionalData;
    }

    public static AdditionalData.Builder newBuilder(String appId, String version) {
        return new AdditionalData.Builder(appId, version);
    }

    private AdditionalData(AdditionalData.Builder builder) {
        this.appId = builder.appId;
        this.version = builder.version;
        this.versionSpecificData = builder.versionSpecificData;
        this.keyScheme = builder.keyScheme;
        this.certificateScheme = builder.certificateScheme;
    }

    public String getAppId() {
        return appId;
    }

    public String getCertificateScheme() {
        return certificateScheme;
    }

    public String getKeyScheme() {
        return keyScheme;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionSpecificData() {
        return versionSpecificData;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        if (appId == null) {
            throw new IllegalArgumentException("appId is null");
        }

        if (version == null) {
            throw new IllegalArgumentException("version is null");
        }

        if (keyScheme != null) {
            if (!KeyScheme.contains(keyScheme)) {
                throw new IllegalArgumentException(
                        "keyScheme is invalid : " + keyScheme);
            }
        }

        if (certificateScheme != null) {
            if (!CertificateScheme.contains(certificateScheme)) {
                throw new IllegalArgumentException(
                        "certificateScheme is invalid : " + certificateScheme);
            }
        }
    }

    /**
     * Collects the optional fields once newBuilder has fixed the two required ones. The setters
     * return the builder for chaining, and build throws IllegalArgumentException rather than hand
     * back an invalid object.
     */
    public static final class Builder implements Arguments.Builder {

        private final String appId;
        private final String version;
        private String certificateScheme;
        private String keyScheme;
        private String versionSpecificData;

        private Builder(String appId, String version) {
            this.appId = appId;
            this.version = version;
            versionSpecificData = null;
            keyScheme = null;
            certificateScheme = null;
        }

        public Builder setCertificateScheme(String certificateScheme) {
            this.certificateScheme = certificateScheme;
            return this;
        }

        public Builder setKeyScheme(String keyScheme) {
            this.keyScheme = keyScheme;
            return this;
        }

        public Builder setVersionSpecificData(String versionSpecificData) {
            this.versionSpecificData = versionSpecificData;
            return this;
        }

        @Override
        public AdditionalData build() {
            AdditionalData newInstance = new AdditionalData(this);
            newInstance.validate();
            return newInstance;
        }
    }
}
