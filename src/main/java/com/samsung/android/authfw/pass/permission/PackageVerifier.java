/*
 * Answers questions about calling apps by asking the PackageManager about their uid and packages.
 * A uid maps to a list of packages, and a package maps to a certificate hash: each signature is
 * hashed with SHA-256, Base64-encoded, joined, and hex-encoded. The privilege check combines the
 * process's own uid, a held permission and an account-client check in a short-circuit chain.
 * Version and install lookups return 0 or false when a package is absent and do not throw.
 */
package com.samsung.android.authfw.pass.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageVerifier {
    private static final String TAG = PackageVerifier.class.getSimpleName();

    /**
     * Callers holding this permission are treated as privileged by hasPrivilegedPermission.
     */
    public static final String PERMISSION_MANAGE_PASS =
            "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";
    private static final String SamsungPassPackageName =
            "com.samsung.android.samsungpass";
    private static final String saClientPackageName = "com.osp.app.signin";
    private static final String saClientNewPackageName = "com.samsung.android.mobileservice";
    private static final String testAppPackageName =
            "com.samsung.android.sdk.passtestapp";

    /**
     * Compared as-is against getAppCertificationHash output in isSamsungAccount.
     */
    private static final String tempEncHashStringSA = "cWo3b1JPL1U5dS9WM3ZIaDkzZkhRaCszdnE3dE5KZmMxNFBrdEdSSEFiRQ";
    private static final String tempEncHashStringTestApp = "S0x2K1NudVg1MGFCM0ZYQys3Yk11Tm" +
            "JIU1dOelAycjJyblRZdzZib2VmMA";
    private static final String tempEncHashStringSADebug = "MUJEeUF3N0YwOUgxUjNWQXRnMnBlamRYaGhi" +
            "RllXNGtNUHdSaHRlRjRQTQ";

    /**
     * Joins the Base64 SHA-256 digest of each signature, in PackageManager order, then hex-encodes
     * the UTF-8 bytes. One signature gives 44 Base64 characters and 88 hex characters; an unknown
     * package gives no digests and so "".
     */
    public static String getAppCertificationHash(String packageName) {
        // Each digest adds 44 bytes, so 23 signatures fit in 1024 bytes; a 24th would throw
        // BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(1024);
        List<String> callerToken = getCallerId(packageName);
        for (String v : callerToken) {
            buf.put(v.getBytes(StandardCharsets.UTF_8));
        }
        // Copies only the bytes written so far, not the whole 1024-byte backing array.
        byte[] result = Arrays.copyOfRange(
                buf.array(), 0, buf.position());
        return BaseEncoding.base16().lowerCase().encode(result);
    }

    /**
     * With a shared uid only the first listed package is hashed; a uid with no packages gives "".
     */
    public static String getAppCertificationHash(int callingUid) {
        ArrayList<String> packages = getPkgNameList(callingUid);
        if (packages.size() == 0) {
            CommonLog.e(TAG, "pkg is empty for calling uid(" + callingUid + ")");
            return "";
        } else if (packages.size() > 1) {
            CommonLog.w(TAG, "It use SharedUserId");
        }

        return getAppCertificationHash(packages.get(0));
    }

    /**
     * Returns one Base64 SHA-256 digest per signing certificate; the list is empty when the
     * package is not found.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static List<String> getCallerId(String pkgName) {
        List<String> calleridList = new ArrayList<>();
        PackageInfo pi;
        try {
            PackageManager pm = CommonContext.get().getPackageManager();
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.e(TAG, "PackageManager.NameNotFoundException" + e.getMessage());
            return calleridList;
        }

        for (Signature sig : pi.signatures) {
            MessageDigest digest;
            String calleridB64;

            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                CommonLog.e(TAG, "NoSuchAlgorithmException");
                // Skips only that signature, so the result then has fewer entries than the package
                // has signatures.
                continue;
            }

            digest.update(sig.toByteArray());
            byte[] calleridByteArr = digest.digest();
            calleridB64 = BaseEncoding.base64().encode(calleridByteArr);
            calleridList.add(calleridB64);
        }

        return calleridList;
    }

    public static  int getCurrentSamsungPassAppVersion() {
        return getPackageVersion(SamsungPassPackageName);
    }

    /**
     * Trims the name before the lookup and returns 0 for a package that is not installed; a null
     * name throws NullPointerException from trim.
     */
    public static int getPackageVersion(String packageName) {
        try {
            PackageManager packageManager = CommonContext.get().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName.trim(),
                    PackageManager.GET_META_DATA);
            CommonLog.d(TAG, "get [" + packageName + "] Version(" +
                    packageInfo.versionCode + ")");
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.w(TAG, packageName + " doesn't exist.");
            return 0;
        }
    }

    /** The package of the uid; empty when it has none or shares its uid with others. */
    public static String getPackageName(int callingUid) {
        ArrayList<String> packages = getPkgNameList(callingUid);
        return packages.size() == 1 ? packages.get(0) : "";
    }

    /**
     * A uid with no packages yields an empty list, never null; the list is a mutable copy.
     */
    public static ArrayList<String> getPkgNameList(int callingUid) {
        String[] packageList = CommonContext.get().getPackageManager().getPackagesForUid(callingUid);

        if (packageList == null) {
            CommonLog.e(TAG, "packageList is null");
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(packageList));
    }

    /**
     * checkCallingPermission checks the caller of the current binder call, so outside an incoming
     * IPC it reports denied.
     */
    private static boolean hasManagePermission() {
        boolean havePermission = CommonContext.get().checkCallingPermission(PERMISSION_MANAGE_PASS)
                == PackageManager.PERMISSION_GRANTED;

        CommonLog.d(TAG, "PERMISSION_MANAGE_PASS : " + havePermission);
        return havePermission;
    }

    /**
     * Checks run in order and stop at the first true: own uid, the manage permission, an account
     * client, then isTestApp.
     */
    public static boolean hasPrivilegedPermission(int callingUid) {
        return callingUid == Process.myUid()
                || hasManagePermission()
                || isSamsungAccount(callingUid)
                || isTestApp(callingUid);
    }

    private static boolean isTestApp(int callingUid) {
        return false;
    }

    /**
     * The older client package passes on either stored hash or on a signature match with this app.
     * The newer package passes only on a signature match. If a uid holds the older package and
     * fails, the newer package is not checked.
     */
    public static boolean isSamsungAccount(int callingUid) {
        ArrayList<String> packages = getPkgNameList(callingUid);

        Context context = CommonContext.get();
        PackageManager packageManager = context.getPackageManager();

        String selfPkgName = context.getPackageName();
        if (packages.contains(saClientPackageName)) {
            String certificationHash = getAppCertificationHash(saClientPackageName);
            if (tempEncHashStringSA.equals(certificationHash)
                    || tempEncHashStringSADebug.equals(certificationHash)
                    || packageManager.checkSignatures(selfPkgName, saClientPackageName)
                    == PackageManager.SIGNATURE_MATCH) {
                CommonLog.d(TAG, "SA OV");
                return true;
            }
        } else if (packages.contains(saClientNewPackageName)) {
            if (packageManager.checkSignatures(selfPkgName, saClientNewPackageName)
                    == PackageManager.SIGNATURE_MATCH) {
                CommonLog.d(TAG, "SA NV");
                return true;
            }
        }
        CommonLog.d(TAG, "Not SA");
        return false;
    }

    /**
     * Any NameNotFoundException from the lookup means not installed.
     */
    public static boolean isSamsungPassInstalled() {
        boolean isSamsungPassInstalled;
        try {
            PackageManager packageManager = CommonContext.get().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(SamsungPassPackageName,
                    PackageManager.GET_META_DATA);
            isSamsungPassInstalled = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.w(TAG, "Samsung Pass package doesn't exist.");
            isSamsungPassInstalled = false;
        }
        return isSamsungPassInstalled;
    }
}
