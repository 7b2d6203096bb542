/*
 * Stores and reads back certificate strings through StorageHelper's settings store, with one fixed
 * key per kind of certificate. Each setter returns the boolean that StorageHelper.setSettings
 * reports. Each getter returns whatever StorageHelper.getStringSettings holds for its key. A value
 * written by a setter is therefore read by the getter that uses the same key constant.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import com.samsung.android.authfw.pass.Helper.StorageHelper;

public class Certification {
    private static final String KEY_SERVICE_ROOT_CERT = "serviceRootCert";
    private static final String KEY_SERVER_CERT = "serverCert";
    public static String getServerCertForTicket() {
    	return StorageHelper.getStringSettings(KEY_SERVER_CERT_FOR_TICKET);
    }
    public static boolean setServerCertForTicket(String serverCertForTicket) {
    	return StorageHelper.setSettings(KEY_SERVER_CERT_FOR_TICKET, serverCertForTicket);
    }
    /**
     * Renaming any key string here leaves values already stored under the old key unreadable
     * through these getters.
     */
    private static final String KEY_SERVER_CERT_FOR_TICKET = "serverCertForTicket";
    public static String getAccountKeyCert() {
    	return StorageHelper.getStringSettings(KEY_ACCOUNT_KEY_CERT);
    }

    public static boolean setAccountKeyCert(String accountKeyCert) {
    	return StorageHelper.setSettings(KEY_ACCOUNT_KEY_CERT, accountKeyCert);
    }
	public static String getServerCert() {
		return StorageHelper.getStringSettings(KEY_SERVER_CERT);
	}
	private static final String KEY_DRK_CERT = "drkCert";
	/**
	 * This key is in snake case while the other keys are in camel case; it must stay exactly as
	 * written to keep reaching values already stored.
	 */
	private static final String KEY_ACCOUNT_KEY_CERT = "account_key_cert";

    public static boolean setServerCert(String serverCert) {
    	return StorageHelper.setSettings(KEY_SERVER_CERT, serverCert);
    }
    public static String getServiceRootCert() {
    		return StorageHelper.getStringSettings(KEY_SERVICE_ROOT_CERT);
    }

    public static boolean setServiceRootCert(String serviceRootCert) {
    	return StorageHelper.setSettings(KEY_SERVICE_ROOT_CERT, serviceRootCert);
    }
    public static String getDRKCert() {
	return StorageHelper.getStringSettings(KEY_DRK_CERT);
    }
    public static boolean setDRKCert(String DRKCert) {
    	return StorageHelper.setSettings(KEY_DRK_CERT, DRKCert);
    }
}
