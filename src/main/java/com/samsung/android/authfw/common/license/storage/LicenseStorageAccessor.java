/*
 * Static entry points for license persistence. Partner license records go through the storage
 * returned by StorageOperations.getStorage(1). Each call passes the PartnerLicenseInfo form that
 * fits it: the five-key form for creation, the usage-count form for update and the package-only
 * form as a search key. The client license key handle and the client and server certificates are
 * kept as strings through SharedPreferenceHelper, each under its own fixed key, with get, set and
 * remove methods.
 */
package com.samsung.android.authfw.common.license.storage;

import com.samsung.android.authfw.common.CommonLog;

import java.util.List;

public class LicenseStorageAccessor {

    private static final String TAG = LicenseStorageAccessor.class.getSimpleName();

    /**
     * The new record starts with usage count 0, with cert hash and partner id derived from the
     * package name; the boolean returned is whatever insert reports.
     */
    public static boolean createLicenseRecords(String appPackageName, String licenseType, String licensePolicy, String klmKey, String elmKey) {
        CommonLog.d(TAG, "create records{packageName : " + appPackageName + ", licenseType" + licenseType + ", licensePolicy" + licensePolicy + "}");
        return StorageOperations.getStorage(1).insert(new PartnerLicenseInfo(appPackageName, licenseType, licensePolicy, klmKey, elmKey));
    }

    /**
     * Passes the update form to storage; UpdateLicenseOperation calls this with the count it sent
     * to the server, which is the stored count plus one.
     */
    public static boolean updateLicenseRecords(String appPackageName, String licenseType, String licensePolicy, int usageCount) {
        CommonLog.d(TAG, "update records{packageName : " + appPackageName + ", licenseType" + licenseType + ", licensePolicy" + licensePolicy + ", usageCount" + usageCount + "}");
        // The update form carries the new usage count and empty klm and elm keys.
        return StorageOperations.getStorage(1).update(new PartnerLicenseInfo(appPackageName, licenseType, licensePolicy, usageCount));
    }

    /**
     * Returns the first match for the package. It returns null both when nothing matches and when
     * the search throws, so callers cannot tell the two apart; UpdateLicenseOperation treats null
     * as not activated.
     */
    public static PartnerLicenseInfo getLicenseRecords(String appPackageName) {
        CommonLog.d(TAG, "search packageName : " + appPackageName);
        PartnerLicenseInfo partnerLicenseInfo = null;
        try {

            // The search key carries the derived cert hash and partner id, with empty strings in
            // the other text fields.
            List<Object> searchResult = StorageOperations.getStorage(1).search(new PartnerLicenseInfo(appPackageName));
            if (searchResult.isEmpty()) {
                CommonLog.d(TAG, "not exist records");
                return null;
            }
            partnerLicenseInfo = (PartnerLicenseInfo) searchResult.get(0);
            CommonLog.d(TAG, "create records{packageName : " + partnerLicenseInfo.getPackageName() + ", licenseType" + partnerLicenseInfo.getLicenseType() + ", licensePolicy" + partnerLicenseInfo.getLicensePolicy() + "}");
        } catch (Exception e) {
            CommonLog.e(TAG, "Exception : " + e.getMessage());
        }
        return partnerLicenseInfo;
    }


    /**
     * Reads by alias but writes with no alias, under the same preference key.
     */
    public static String getClientLicenseKeyHandle(String alias) {
        return SharedPreferenceHelper.getStringKeys("lskkak", alias);
    }

    public static boolean setClientLicenseKeyHandle(String aclk) {
        return SharedPreferenceHelper.setStringKeys("lskkak", aclk);
    }

    public static void removeClientLicenseKeyHandle() {
        SharedPreferenceHelper.removeKeys("lskkak");
    }

    /**
     * Certificates use the certificate methods of SharedPreferenceHelper, each under a separate
     * key, so the four certificates are stored and cleared independently.
     */
    public static String getClientIssuerCertForLicenseKeyHandleSign(String alias) {
        return SharedPreferenceHelper.getStringCertificates("lscicflkhs", alias);
    }

    public static boolean setClientIssuerCertForLicenseKeyHandleSign(String clientCert)
    {
        return SharedPreferenceHelper.setStringCertificates("lscicflkhs", clientCert);
    }

    public static void removeClientIssuerCertForLicenseKeyHandleSign() {
        SharedPreferenceHelper.removeCertificates("lscicflkhs");
    }

    public static String getClientSubjectCertForLicenseKeyHandleSign(String alias) {
        return SharedPreferenceHelper.getStringCertificates("lscscflkhs", alias);
    }

    public static boolean setClientSubjectCertForLicenseKeyHandleSign(String clientCert)
    {
        return SharedPreferenceHelper.setStringCertificates("lscscflkhs", clientCert);
    }

    public static void removeClientSubjectCertForLicenseKeyHandleSign() {
        SharedPreferenceHelper.removeCertificates("lscscflkhs");
    }

    public static String getServerIssuerCertForLicenseSign(String alias) {
        return SharedPreferenceHelper.getStringCertificates("lssicfls", alias);
    }

    public static boolean setServerIssuerCertForLicenseSign(String serverIssuer)
    {
        return SharedPreferenceHelper.setStringCertificates("lssicfls", serverIssuer);
    }

    /**
     * Clears the entry written by setServerIssuerCertForLicenseSign, whatever the AclSign name
     * suggests.
     */
    public static void removeServerIssuerCertForAclSign() {
        SharedPreferenceHelper.removeCertificates("lssicfls");
    }

    public static String getServerSubjectCertForLicenseSign(String alias) {
        return SharedPreferenceHelper.getStringCertificates("lssscfls", alias);
    }

    public static boolean setServerSubjectCertForLicenseSign(String serverCert)
    {
        return SharedPreferenceHelper.setStringCertificates("lssscfls", serverCert);
    }

    /**
     * Clears the entry written by setServerSubjectCertForLicenseSign.
     */
    public static void removeServerSubjectCertForAclSign() {
        SharedPreferenceHelper.removeCertificates("lssscfls");
    }
}
