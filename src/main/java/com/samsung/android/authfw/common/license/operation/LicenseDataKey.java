/*
 * Names of the Intent extras that license operations read from requests and put into responses.
 */
package com.samsung.android.authfw.common.license.operation;

public class LicenseDataKey {
    public static final String KEY_REQUEST_KLM_KEY = "key_request_klm_key";
    public static final String KEY_REQUEST_LICENSE_TYPE = "key_request_license_type";
    public static final String KEY_RESPONSE_ELM_KEY = "key_response_elm_key";
    public static final String KEY_RESPONSE_FORCE_UPDATE = "key_response_update";
}
