/*
 * Stores and reads certificate strings in app settings through SettingStorageHelper, with one
 * fixed key per certificate. The certificates are the account key, DRK, service root and server
 * certificates, plus separate sign and encrypt variants of the service root and server
 * certificates. Each getter and setter pair uses the same key, so a value written by a setter is
 * what the matching getter reads back. All methods are static, and the class keeps no state of its
 * own.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.helper;

import android.content.Context;

import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;

public class CertificationHelper {
    /**
     * Returns whatever SettingStorageHelper gives for the key; what comes back when nothing is
     * stored depends on that helper.
     */
    public static String getAccountKeyCert(Context context) {
        return SettingStorageHelper.getStringSettings(context, "account_key_cert");
    }

    /**
     * Passes the boolean from SettingStorageHelper.setSettings back unchanged.
     */
    public static boolean setAccountKeyCert(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "account_key_cert", str);
    }

    public static String getDRKCert(Context context) {
        return SettingStorageHelper.getStringSettings(context, "drkCert");
    }

    public static boolean setDRKCert(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "drkCert", str);
    }

    public static String getServiceRootCert(Context context) {
        return SettingStorageHelper.getStringSettings(context, "serviceRootCert");
    }

    public static boolean setServiceRootCert(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "serviceRootCert", str);
    }

    public static String getServerCert(Context context) {
        return SettingStorageHelper.getStringSettings(context, "serverCert");
    }

    public static boolean setServerCert(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "serverCert", str);
    }

    /**
     * The TicketSign and TicketEncrypt certificates use keys separate from serviceRootCert and
     * serverCert, so each of these slots is stored and replaced on its own.
     */
    public static String getServiceRootCertForTicketSign(Context context) {
        return SettingStorageHelper.getStringSettings(context, "serviceRootCertForTicketSign");
    }

    public static boolean setServiceRootCertForTicketSign(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "serviceRootCertForTicketSign", str);
    }

    public static String getServiceRootCertForTicketEncrypt(Context context) {
        return SettingStorageHelper.getStringSettings(context, "serviceRootCertForTicketEncrypt");
    }

    public static boolean setServiceRootCertForTicketEncrypt(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "serviceRootCertForTicketEncrypt", str);
    }

    public static String getServerCertForTicketSign(Context context) {
        return SettingStorageHelper.getStringSettings(context, "serverCertForTicketSign");
    }

    public static boolean setServerCertForTicketSign(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "serverCertForTicketSign", str);
    }

    public static String getServerCertForTicketEncrypt(Context context) {
        return SettingStorageHelper.getStringSettings(context, "serverCertForTicketEncrypt");
    }

    public static boolean setServerCertForTicketEncrypt(Context context, String str) {
        return SettingStorageHelper.setSettings(context, "serverCertForTicketEncrypt", str);
    }
}
