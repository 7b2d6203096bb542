/*
 * Carries a request with four fields (caller package name, usage count, license type and license
 * policy). It is built from arguments through Builder or parsed from JSON with the shared Gson
 * instance, and it is written back out with GsonHelper. Both paths end in validate(). An instance
 * returned by build() or fromJson() therefore has a non-empty package name, a non-null count, and
 * type and policy values that LicenseType.contains and LicensePolicy.contains accept. A failed
 * check surfaces as IllegalArgumentException.
 */
package com.samsung.android.authfw.common.license.net;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.license.LicenseType;
import com.samsung.android.authfw.common.license.operation.LicensePolicy;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class UlRequest implements Message {

    private final String requestAppPkgName;
    /**
     * Boxed so that parsed JSON without this field leaves it null, which validate() rejects; the
     * builder's int argument can never yield null.
     */
    private final Integer usageCount;
    private final String licenseType;
    private final String licensePolicy;

    private UlRequest(Builder builder) {
        this.requestAppPkgName = builder.requestAppPkgName;
        this.usageCount = builder.usageCount;
        this.licenseType = builder.licenseType;
        this.licensePolicy = builder.licensePolicy;
    }

    public static UlRequest fromJson(String json) {
        UlRequest message;
        try {
            // Gson fills the fields directly and bypasses the builder, so the validate() call
            // after parsing is the only check on parsed input.
            message = GsonHelper.getGson().fromJson(json, UlRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures become IllegalArgumentException, the same type that validate()
            // throws, so callers handle a single exception type.
            throw new IllegalArgumentException(e);
        }
        message.validate();
        return message;
    }

    public static Builder newBuilder(String requestAppPkgName, int usageCount, String licenseType, String licensePolicy) {
        return new Builder(requestAppPkgName, usageCount, licenseType, licensePolicy);
    }

    public String getLicensePolicy() {
        return this.licensePolicy;
    }

    public String getLicenseType() {
        return this.licenseType;
    }

    public String getRequestAppPkgName() {
        return this.requestAppPkgName;
    }

    public Integer getUsageCount() {
        return this.usageCount;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        return toJson();
    }

    /**
     * Checks run in order and the first failure throws with its message; TextUtils.isEmpty treats
     * null and "" alike.
     */
    public void validate() {
        Preconditions.checkArgument(!TextUtils.isEmpty(this.requestAppPkgName), "requestAppPkgName is invalid");
        Preconditions.checkArgument(this.usageCount != null, "usageCount is invalid");
        Preconditions.checkArgument(LicenseType.contains(this.licenseType), "licenseType is invalid");
        Preconditions.checkArgument(LicensePolicy.contains(this.licensePolicy), "licensePolicy is invalid");
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private final String licensePolicy;
        private final String licenseType;
        private final String requestAppPkgName;
        private final Integer usageCount;

        /**
         * The int argument is autoboxed into the Integer field.
         */
        private Builder(String requestAppPkgName, int usageCount, String licenseType, String licensePolicy) {
            this.requestAppPkgName = requestAppPkgName;
            this.usageCount = usageCount;
            this.licenseType = licenseType;
            this.licensePolicy = licensePolicy;
        }

        public UlRequest build() {
            UlRequest message = new UlRequest(this);
            message.validate();
            return message;
        }
    }
}
