/*
 * Immutable row of the partner license table, with one field for each non-reserved column except
 * the row id. Apart from the full constructor, each constructor takes only a package name for
 * identity. It derives the app certificate hash and partner id from it through StorageUtils, then
 * fills the other fields for its use: new license, search key or usage update.
 */
package com.samsung.android.authfw.common.license.storage;

public class PartnerLicenseInfo {
    private final String partnerId;
    private final String packageName;
    private final String appCertHash;
    private final String licenseType;
    private final String licensePolicy;
    private final int usageCount;
    private final String klmKey;
    private final String elmKey;

    /**
     * Takes every field as given and derives nothing.
     */
    public PartnerLicenseInfo(String partnerId, String packageName, String appCertHash, String licenseType, String licensePolicy, int usageCount, String klmKey, String elmKey) {
        this.partnerId = partnerId;
        this.packageName = packageName;
        this.appCertHash = appCertHash;
        this.licenseType = licenseType;
        this.licensePolicy = licensePolicy;
        this.usageCount = usageCount;
        this.klmKey = klmKey;
        this.elmKey = elmKey;
    }

    public PartnerLicenseInfo(String packageName, String licenseType, String licensePolicy, String klmKey, String elmKey) {

        this.packageName = packageName;
        // The hash must be assigned before partnerId, which is computed from it.
        this.appCertHash = StorageUtils.getAppCertHash(packageName);
        this.partnerId = StorageUtils.getPartnerId(packageName, appCertHash);
        this.licenseType = licenseType;
        this.licensePolicy = licensePolicy;
        // A newly created license always starts with a count of 0.
        this.usageCount = 0;
        this.klmKey = klmKey;
        this.elmKey = elmKey;
    }

    /**
     * Search-key form: the non-identity text fields are empty strings and the count is 0.
     */
    public PartnerLicenseInfo(String packageName) {
        this.packageName = packageName;
        this.appCertHash = StorageUtils.getAppCertHash(packageName);
        this.partnerId = StorageUtils.getPartnerId(packageName, appCertHash);
        this.licenseType = "";
        this.licensePolicy = "";
        this.usageCount = 0;
        this.klmKey = "";
        this.elmKey = "";
    }

    /**
     * Update form: keeps type, policy and the new count, but both keys are empty strings.
     */
    public PartnerLicenseInfo(String packageName, String licenseType, String licensePolicy, int updateUsageCount) {
        this.packageName = packageName;
        this.appCertHash = StorageUtils.getAppCertHash(packageName);
        this.partnerId = StorageUtils.getPartnerId(packageName, appCertHash);
        this.licenseType = licenseType;
        this.licensePolicy = licensePolicy;
        this.usageCount = updateUsageCount;
        this.klmKey = "";
        this.elmKey = "";
    }


    public String getAppCertHash() {
        return appCertHash;
    }

    public String getElmKey() {
        return elmKey;
    }

    public String getKlmKey() {
        return klmKey;
    }

    public String getLicensePolicy() {
        return licensePolicy;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public int getUsageCount() {
        return usageCount;
    }

    /**
     * Prints every field, including both keys.
     */
    @Override
    public String toString() {
        return "PartnerLicenseInfo{" +
                "partnerId=" + partnerId +
                ", packageName=" + packageName +
                ", appCertHash=" + appCertHash +
                ", licenseType=" + licenseType  +
                ", licensePolicy=" + licensePolicy  +
                ", usageCount=" + usageCount  +
                ", klmKey=" + klmKey  +
                ", elmKey=" + elmKey  +
                '}';
    }
}
