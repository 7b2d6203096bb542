package com.samsung.android.authfw.common.license.net;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.R;

/**
 * The class for License server configuration.
 */
public class LicenseNetworkConfig {
    /**
     * The paths start with a slash because they are appended directly to a host that has no
     * trailing slash.
     */
    private static final String TAG = LicenseNetworkConfig.class.getSimpleName();
    private static final String CERTS_URI = "/l/v1/certs/sign";
    private static final String URI = "/l/v1/license";

    private static final String SERVER_PRE = "https://pre-lcs.samsungpass.com";

    private static final String BUILD_CONFIG_FLAVOR_PRD = "prd";

    /**
     * Return certs URI.
     *
     * @return the certs URI
     */
    public static String getCertsURI() {
        // For example, the production host followed by "/l/v1/certs/sign".
        return getURI() + CERTS_URI;
    }

    /**
     * Return license URI.
     *
     * @return the license URI
     */
    public static String getLicenseURI() {
        return getURI() + URI;
    }

    /**
     * Get the URI of License Server, PRD(product) or PRE(preproduct).
     *
     * @return the URI of the License Server
     */
    public static String getURI() {
        // Both hosts are trimmed before use, and the result never ends in a slash.
        String trimmedUri;
        // The build flavor is fixed to "prd"
        if (BUILD_CONFIG_FLAVOR_PRD.equals("prd")) {
            // The production host is the program's setting license_server_url.
            trimmedUri = CommonContext.get().getString(R.string.license_server_url).trim();
        } else {
            CommonLog.i(TAG, "ls : pre");
            trimmedUri = SERVER_PRE.trim();
        }
        return trimmedUri;
    }
}
