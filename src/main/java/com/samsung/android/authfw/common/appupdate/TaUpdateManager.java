/*
 * Keeps the authfw TA pack current through a TadClient update request, then copies the TA files
 * the service delivers into the app's files directory. update(boolean) first asks isUpdated, which
 * compares the TA version reported by TzUtil with the version code of the installed TA pack
 * package. If an update is needed, it either starts the request on a background thread or sends it
 * and blocks on a CountDownLatch for up to five minutes. The mUpdating flag and the mTaUpdateLock
 * latch are shared with the listener from getUpdateListener. Its onResult clears the flag and
 * releases the latch on every result; on a completed result it runs getTa and resets the TA
 * version through TzUtil.setTaVersion(null).
 */
package com.samsung.android.authfw.common.appupdate;

import util.KeyUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.TzUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tadclient.TadClient;

import tadlistener.TadUpdateListener;

import tad.remote.TadService;
import tad.remote.TadServiceProxy;

import tadcommon.ErrorCode;
import tadcommon.ParcelUtil;

public final class TaUpdateManager {
    private static final String TAG = "TaUpdateManager";
    private static final String AUTHFW_TA_PACK_NAME
            = "com.samsung.android.tapack.authfw";
    /**
     * Used with TimeUnit.MINUTES in doSyncUpdate's await.
     */
    private static final int TIMEOUT = 5; //min

    /**
     * Created lazily in getInstance under the class lock, and stays null while TA download is not
     * in use.
     */
    private static TaUpdateManager INSTANCE;
    /**
     * The latch a doSyncUpdate caller waits on. releaseLatch counts it down and clears it, so each
     * latch is released at most once.
     */
    private CountDownLatch mTaUpdateLock;
    /**
     * True from the start of a request until onResult runs or the request is rejected. While it is
     * set, isUpdated returns 518, so no second request starts.
     */
    private boolean mUpdating = false;

    private TaUpdateManager() {}

    public static TaUpdateManager getInstance() {
        synchronized (TaUpdateManager.class) {
            // Returns null whenever TzApp reports that TA download is not in use, so callers must
            // check for null; once created, the same instance is returned every time.
            if (TzApp.getInstance().isTaDownloadUsing()) {
                if (INSTANCE == null) {
                    INSTANCE = new TaUpdateManager();
                }
                return INSTANCE;
            } else {
                CommonLog.d(TAG, "can not use TaUpdateManager");
                return null;
            }
        }
    }

    public boolean update(boolean isOnCreate) {
        CommonLog.i(TAG, "update. ascall:" + isOnCreate);
        String availableVersion = TzUtil.getTaVersion(TzApp.getInstance());

        // Branches on the status codes isUpdated returns.
        switch (isUpdated(availableVersion)) {
            case 513: // up to date
                CommonLog.i(TAG, "latest TA is installed");
                return true;

            case 517: // needs update
                // With isOnCreate true, the request runs on a new thread and the method returns
                // true at once without waiting for a result.
                if (isOnCreate) {
                    new Thread(() -> updateInBackground(availableVersion)).start();
                    return true;
                } else {
                    return doSyncUpdate(availableVersion);
                }

            case 518: // update in progress
                CommonLog.w(TAG, "updating..");
                return false;

            default:
                CommonLog.e(TAG, "unknown update state");
                return false;
        }
    }

    private synchronized boolean update(String availableVersion) {
        CommonLog.i(TAG, "taup start. ver:" + availableVersion);
        // The flag is set before requestUpdate so that a listener result arriving during the call
        // can clear it. Setting it afterwards would leave it stuck at true.
        mUpdating = true;
        boolean ret = new TadClient(CommonContext.get()).requestUpdate(availableVersion,
                getUpdateListener());
        // A rejected request clears the flag and releases any latch immediately, so later calls
        // are not blocked as "updating".
        if (!ret) {
            CommonLog.e(TAG, "tautfga fail");
            mUpdating = false;
            releaseLatch();
            return false;
        }
        return true;
    }

    private synchronized boolean doSyncUpdate(String availableVersion) {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is published to the field before the request is sent, so a callback that
        // arrives immediately can count it down. Otherwise await would run until the timeout.
        mTaUpdateLock = latch;
        if (!update(availableVersion)) {
            CommonLog.e(TAG, "update fail");
            return false;
        }
        try {
            // Returns false if five minutes pass without a result. Any result counts the latch
            // down, whatever its code, and makes this method return true.
            boolean result = latch.await(TIMEOUT, TimeUnit.MINUTES);
            if (!result) {
                CommonLog.e(TAG, "can not install ta.");
                return false;
            }
        } catch (Exception e) {
            // An interruption while waiting lands here and returns false.
            CommonLog.e(TAG, "ta update fail. " + e.getMessage());
            return false;
        }

        return true;
    }

    private void updateInBackground(String latestTaVersion) {
        update(latestTaVersion);
    }

    private void releaseLatch() {
        if (mTaUpdateLock != null) {
            mTaUpdateLock.countDown();
            mTaUpdateLock = null;
        }
    }

    private boolean getTa() {
        CommonLog.d(TAG, "start getTa");

        TadClient mAuthClient = new TadClient(CommonContext.get());
        Log.v("TadSdk_TadOperation", "getTa");
        TadService service = mAuthClient.getService();
        Map<String, ParcelFileDescriptor> taMap = null;
        if (service == null) {
            Log.e("TadSdk_TadOperation", "s service initialize fail");
        } else {
            try {
                taMap = ((TadServiceProxy) service).getTa();
            } catch (Exception e) {
                Log.e("TadSdk_TadOperation", "getTa exception. " + e.getMessage());
            }
        }

        // A null map covers both a missing service and an exception from the proxy.
        if (taMap == null || taMap.size() == 0) {
            CommonLog.e(TAG, "getTa fail");
            return false;
        }
        CommonLog.d(TAG, "taMap size:" + taMap.size());

        // The trailing slash lets each entry name be appended directly to form its target path.
        String filePath = CommonContext.get().getFilesDir().getPath() + "/";

        for (Map.Entry<String, ParcelFileDescriptor> entry : taMap.entrySet()) {
            String fileName = entry.getKey();
            CommonLog.d(TAG, "key: " + fileName);
            // Rejects any name whose canonical path leaves the files directory, such as "../x".
            // One bad name stops the whole copy and returns false.
            if (!isInsideDir(new File(filePath), new File(filePath + fileName))) {
                CommonLog.e(TAG, "invalid file name: " + fileName);
                return false;
            }
            // Names containing a slash need their parent folders created first. A mkdirs failure
            // is only logged; opening the FileOutputStream then fails into the catch below.
            if (fileName.lastIndexOf("/") != -1) {
                File file = new File(filePath + fileName.substring(0, fileName.lastIndexOf("/")));
                if (!file.exists()) {
                    CommonLog.d(TAG, "gen dir");
                    if (!file.mkdirs()) {
                        CommonLog.w(TAG, "gen dir fail : " + file);
                    }
                }
            }

            // Try-with-resources closes both streams, and closing the AutoCloseInputStream also
            // closes its descriptor. The copy runs in 10,240-byte chunks until read returns -1.
            try (FileInputStream is = new ParcelFileDescriptor.AutoCloseInputStream(taMap.get(fileName));
                 FileOutputStream fos = new FileOutputStream(filePath + fileName)) {
                byte[] buffer = new byte[10240];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                CommonLog.d(TAG, "get TA success");

            } catch (Exception e) {
                // A copy error returns false at once; files already written earlier in the loop
                // stay on disk.
                CommonLog.e(TAG, "save file error. " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling such as ".../files2" from matching base
            // ".../files", and it also rejects the base directory itself. Canonical paths resolve
            // ".." and symlinks before the comparison.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            CommonLog.e(TAG, "path check fail. " + e.getMessage());
            return false;
        }
    }

    private int isUpdated(String availableVersion) {
        if (mUpdating) {
            // Returns 518 while a request is pending, without comparing any versions.
            return 518;
        }

        Context context = CommonContext.get();
        Log.d("TadSdk_TadUtil", "isUpdated");

        int currentVersionCode = 0;
        int apkVersionCode = 0;
        String convAvailableVersion = convertVersionNameToCode(availableVersion);
        // A null result or the all-zero code leaves currentVersionCode at 0.
        if (convAvailableVersion != null && !"0000000000".equals(convAvailableVersion)) {
            // Dropping the last five digits keeps only major, minor and patch: "1.2.3" converts to
            // "120300000", which becomes 1203.
            currentVersionCode = ParcelUtil.parseInt(
                    convAvailableVersion.substring(
                            0, convAvailableVersion.length() - 5));
        }

        String versionName = null;
        try {
            PackageInfo pkgInfo = ParcelUtil.getPackageInfo(context, AUTHFW_TA_PACK_NAME);
            if (pkgInfo != null) {
                // Uses the TA pack package's versionCode. A missing package or an error leaves
                // versionName null, so apkVersionCode stays 0.
                versionName = Integer.toString(pkgInfo.versionCode);
            }
        } catch (Exception e) {
            Log.w("TadSdk_TadUtil", "getPackage version fail. " + e.getMessage());
        }

        if (versionName != null && !versionName.isEmpty()) {
            // Applies the same five-digit trim, for example 120400001 becomes 1204.
            apkVersionCode = ParcelUtil.parseInt(versionName.substring(0, versionName.length() - 5));
        }
        Log.d("TadSdk_TadUtil", "currentVersionCode:" + currentVersionCode);
        Log.d("TadSdk_TadUtil", "apkVersionCode:" + apkVersionCode);

        // An update is needed only when the installed package is strictly newer. 1204 against 1203
        // gives 517; equal, older or absent gives 513.
        if (apkVersionCode > currentVersionCode) {
            Log.i("TadSdk_TadUtil", "needs Updated");
            return 517;
        } else {
            return 513;
        }
    }

    // Turns "major.minor.patch[.revision]" into a numeric code string, or null if a part is out of range
    private static String convertVersionNameToCode(String version) {
        Log.d("TadSdk_TadUtil", "convertVersionNameToCode");
        if (version == null || version.equals("0") || version.equals("0.0.0.0")) {
            Log.w("TadSdk_TadUtil", "versionn is 0. conv");
            return "0000000000";
        }

        // String.split takes a regex, so the dot is escaped to split on a literal dot.
        String[] parts = version.split("\\.");
        if (parts.length < 3) {
            Log.e("TadSdk_TadUtil", "version length is wrong. " + parts.length);
            Log.e("TadSdk_TadUtil", "version length is wrong.. ");
            return null;
        }

        int major = ParcelUtil.parseInt(parts[0]);
        if (major < 1 || major > 20) {
            Log.e("TadSdk_TadUtil", "major version is wrong. " + major);
            Log.e("TadSdk_TadUtil", "version length is wrong.. ");
            return null;
        }
        int minor = ParcelUtil.parseInt(parts[1]);
        if (minor < 0 || minor > 9) {
            Log.e("TadSdk_TadUtil", "minor version is wrong. " + minor);
            Log.e("TadSdk_TadUtil", "version length is wrong.. ");
            return null;
        }
        int patch = ParcelUtil.parseInt(parts[2]);
        if (patch < 0 || patch > 99) {
            Log.e("TadSdk_TadUtil", "patch version is wrong. " + patch);
            Log.e("TadSdk_TadUtil", "version length is wrong.. ");
            return null;
        }
        Log.d("TadSdk_TadUtil", "major:" + major + ", minor:" + minor + ", patch:" + patch);

        // The fourth part is optional, and only it is range-checked here; any parts after it are
        // ignored.
        if (parts.length > 3) {
            int revision = ParcelUtil.parseInt(parts[3]);
            if (revision < 0 || revision > 999) {
                Log.e("TadSdk_TadUtil", "revision version is wrong. " + revision);
                Log.e("TadSdk_TadUtil", "version length is wrong.. ");
                return null;
            }
            Log.d("TadSdk_TadUtil", "revision:" + revision);
        }

        String versionCode = parts[0] + parts[1]
                + String.format("%02d", ParcelUtil.parseInt(parts[2])) + "00";
        if (parts.length > 3) {
            versionCode = versionCode + String.format("%03d", ParcelUtil.parseInt(parts[3]));
        } else {
            versionCode = versionCode + "000";
        }
        Log.d("TadSdk_TadUtil", "final Version code:" + versionCode);
        return versionCode;
    }

    private TadUpdateListener getUpdateListener() {
        return new TadUpdateListener() {
            @Override
            public void onResult(int errorCode, String json) {
                CommonLog.d(TAG, "UpdateListener. onResult:" + errorCode
                        + ", additionalData:" + json);
                // A non-empty json is handled only as additional data; in that branch errorCode is
                // not inspected and getTa does not run.
                if (json != null && json.length() > 0) {
                    try {
                        KeyUtil.handleAdditionalData(new Gson().fromJson(json, ParcelUtil.class));
                    } catch (RuntimeException e) {
                        CommonLog.e(TAG, "additional data fail. " + e.getMessage());
                    }
                } else {
                    // errorCode is mapped through ErrorCode.codeMap, and the switch branches on
                    // the enum's ordinal: 0 for completed, 1 for still updating.
                    switch (ErrorCode.codeMap.get(errorCode).ordinal()) {
                        case 0: // completed
                            CommonLog.i(TAG, "update success");
                            if (getTa()) {
                                // The TA version is reset only after every delivered file has been
                                // copied.
                                TzUtil.setTaVersion(null);
                                CommonLog.i(TAG, "getTa success");
                            }
                            break;
                        case 1: // still updating
                            CommonLog.i(TAG, "updating..");
                            break;
                        default:
                            CommonLog.e(TAG, "unknown error");
                            break;
                    }
                }

                // Runs on every branch, including "still updating", so any result releases a
                // waiting caller and allows a new request.
                mUpdating = false;
                releaseLatch();
            }
        };
    }
}
