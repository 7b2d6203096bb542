/*
 * Result codes the license server may return in an error body, which
 * LicenseNetworkOperation.parseErrorResultCode switches over. Each is a String constant so it can
 * serve as a case label in that switch, and the same set is listed in ErrorResponse's resultCode
 * documentation.
 */
package com.samsung.android.authfw.common.license.net;

class LicenseNetworkErrorCode {
    public static final String ERROR_MISSING_QUERY_PARAM = "PSS1N1001";
    public static final String ERROR_INVALID_QUERY_PARAM = "PSS1N1002";
    public static final String ERROR_MISSING_HEADER = "PSS1N2001";
    public static final String ERROR_INVALID_HEADER = "PSS1N2002";
    public static final String ERROR_MISSING_BODY_DATA = "PSS1N3001";
    public static final String ERROR_INVALID_BODY_DATA = "PSS1N3002";
    public static final String ERROR_LICENSE_NOT_FOUND = "PSS2N6008";
    public static final String ERROR_LICENSE_REQUEST_NOT_FOUND = "PSS2N6009";
    public static final String ERROR_APP_VERIFICATION_FAILED = "PSS3N4001";
    public static final String ERROR_NEED_CRITICAL_UPGRADE_FW = "PSS3N4003";
    public static final String ERROR_DB_OPERATION_FAILED = "PSS4N8001";
    public static final String ERROR_INTERNAL_SERVER_ERROR = "PSS5N9001";
    public static final String ERROR_INTERRUPTED = "PSS5N9002";
    public static final String ERROR_TEMPORARILY_UNAVAILABLE = "PSS5N9003";
}
