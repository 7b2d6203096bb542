/*
 * Answers two questions about a calling package. isAllowed compares a stored value for the package
 * against one rebuilt from its current signing certificates. To rebuild it, getCallerId hashes
 * each signature with SHA-256 and Base64-encodes the digest, and getAppCertByPkgName concatenates
 * those strings and encodes them again as unpadded Base64url. isPrivileged grants a package that
 * holds either of two permissions or that shares its signing certificates with the authfw package.
 * The allow list is filled once in the static initializer and afterwards is only read.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.CommonLog;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class for checking permission related to authFW
 */

public final class OnPremisePermission {
    private static final String TAG = "OnPremisePermission";

    private static final String CLIENT_PACKAGE_NAME = "com.samsung.android.authfw";
    /** Permission to allow FIDO requests by trusted clients. */
    private static final String PERMISSION_PRIVILEGED_CLIENT
            = "com.samsung.android.fido.uaf.client.permissions.FIDO_UAF_CLIENT_PRIVILEGED";

   private static final String PERMISSION_PRIVILEGED_FINGERPRINT
           = "com.samsung.android.permission.FINGERPRINT_PRIVILEGED";
    /**
     * Maps a package name to the value that getAppCertByPkgName must reproduce; only packages
     * listed here can pass isAllowed.
     */
    private static final Map<String, String> sOfflineAccessControlList = new HashMap<>();

    static {
        // package name -> encoded hash of the package's signing certificates
        sOfflineAccessControlList.put("com.sds.mms.ui", "UVNST1U3aXlMUnVJT1QrLzFIcVNNZURiWTRFbEdadFpwSHI2YnJyYVhLUQ");
    }

    /**
     * Throws even when called by reflection, since the class is meant to be used only through its
     * static methods.
     */
    private OnPremisePermission() {
        throw new AssertionError();
    }

    private static String getAppCertByPkgName(Context context, String packageName) {
        // Each SHA-256 digest becomes 43 Base64 characters without padding. The 1024-byte buffer
        // therefore fits 23 of them (989 bytes), and a 24th would need 1032 bytes, making put
        // throw BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        for (String certHash : getCallerId(context, packageName)) {
            byteBuffer.put(certHash.getBytes(StandardCharsets.UTF_8));
        }

        // Copies only the bytes actually written, which is position() of them. For a package that
        // is not found, the list is empty and this yields an empty array.
        byte[] certBytes = Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        // Example: one signature gives a 43-character string, that is 43 bytes, which unpadded
        // Base64url turns into 58 characters.
        return BaseEncoding.base64Url().omitPadding().encode(certBytes);
    }

    private static List<String> getCallerId(Context context, String packageName) {
        List<String> appSigList = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES fills packageInfo.signatures. An unknown package is logged and gives
            // an empty list rather than an exception.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.e(TAG, "PackageManager.NameNotFoundException" + e.getMessage());
            return appSigList;
        }

        for (Signature signature : packageInfo.signatures) {
            MessageDigest md;

            try {
                // If no SHA-256 provider is available, that signature is skipped instead of
                // failing the whole lookup.
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                CommonLog.e(TAG, "NoSuchAlgorithmException");
                continue;
            }

            md.update(signature.toByteArray());
            byte[] digest = md.digest();
            // Uses the standard Base64 alphabet here, while getAppCertByPkgName encodes the joined
            // strings with the URL-safe alphabet.
            appSigList.add(BaseEncoding.base64().omitPadding().encode(digest));
        }

        return appSigList;
    }

    /**
     * Check if client is allowed or not
     *
     * @param context     The context to get application certification.
     * @param packageName The package name of Client.
     * @return Returns true if client is allowed otherwise false.
     */
    public static boolean isAllowed(Context context, String packageName) {
        boolean result = false;
        // A null or unlisted package returns false without querying PackageManager.
        if (packageName != null
                && OnPremisePermission.sOfflineAccessControlList.containsKey(packageName)) {
            String appCertInList = OnPremisePermission.sOfflineAccessControlList.get(packageName);

            if (appCertInList != null
                    && appCertInList.equals(getAppCertByPkgName(context, packageName))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Verify if the application is privileged or not.
     *
     * @param context     The context to obtain package manager object.
     * @param packageName The package name of Client.
     * @return True if application has permission or signature else false.
     */
    public static boolean isPrivileged(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Checks.checkNotNull("pm is null", pm);

        // The checks run in order and the first match returns true. A package with neither
        // permission and with signing certificates different from the authfw package gets false.
        if (pm.checkPermission(PERMISSION_PRIVILEGED_FINGERPRINT, packageName)
                == PackageManager.PERMISSION_GRANTED) {
            CommonLog.v(TAG, "granted operation 1");
            return true;
        }

        if (pm.checkPermission(PERMISSION_PRIVILEGED_CLIENT, packageName)
                == PackageManager.PERMISSION_GRANTED) {
            CommonLog.v(TAG, "granted operation 2");
            return true;
        }

        // SIGNATURE_MATCH requires both packages to be installed and signed alike; a missing
        // package yields another code and falls through to false.
        if (pm.checkSignatures(CLIENT_PACKAGE_NAME, packageName)
                == PackageManager.SIGNATURE_MATCH) {
            CommonLog.v(TAG, "granted operation 3");
            return true;
        }

        CommonLog.v(TAG, "Not granted operation");
        return false;
    }
}
