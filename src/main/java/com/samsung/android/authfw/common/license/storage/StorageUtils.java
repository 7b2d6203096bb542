/*
 * Derives text identifiers for an installed app: one from the hashes of its signing certificates
 * and a partner id from its package name joined with a subject name.
 */
package com.samsung.android.authfw.common.license.storage;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * Each signature yields a 43-character Base64 SHA-256 string; these are joined in signature
     * order and re-encoded as URL-safe Base64 without padding. One signer gives 43 bytes, which
     * encode to 58 characters; an unknown package gives the empty string.
     */
    public static String getAppCertHash(String packageName) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        List<String> resultList = getCallerId(packageName);
        for (String certificate : resultList) {
            buffer.put(certificate.getBytes());
        }
        byte[] targetHash = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        return BaseEncoding.base64Url().omitPadding().encode(targetHash);
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static List<String> getCallerId(String packageName) {
        List<String> result = new ArrayList<>();

        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES fills the signatures array read below; a package that is not
            // installed returns an empty list.
            packageInfo = AuthFwApp.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.e(TAG, "PackageManager.NameNotFoundException" + e.getMessage());
            return result;
        }

        for (Signature signature : packageInfo.signatures) {
            MessageDigest md = null;

            try {
                // A fresh digest is made for each signature; if SHA-256 is unavailable, that
                // signature is skipped.
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                PSLog.e(TAG, "NoSuchAlgorithmException");
                continue;
            }

            md.update(signature.toByteArray());
            byte[] digest = md.digest();

            result.add(BaseEncoding.base64().omitPadding().encode(digest));
        }

        return result;
    }

    /**
     * The package name and subject name are joined with no separator and turned into bytes in the
     * platform default charset. They are hashed with Encoding.hash and then encoded as URL-safe
     * Base64 without padding.
     */
    public static String getPartnerId(String packageName, String subjectDN) {
        byte[] packageNameByte = (packageName + subjectDN).getBytes();
        byte[] partnerId = Encoding.hash(packageNameByte);

        return BaseEncoding.base64Url().omitPadding().encode(partnerId);
    }
}
