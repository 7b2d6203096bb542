/*
 * Checks a queue of apps for updates one after another and reports a single combined outcome.
 * checkUpdate copies a default list of check types and runs the task for the first type. Each task
 * builds a query URL from device data and starts a StubRequest. When the result arrives, the
 * listener records any available update in mAppInfoList and SettingStorage. complete() then
 * removes the front type and either starts the next task or, when the queue is empty, stores the
 * app-info list and calls the update listener once. Only one request is in flight at a time,
 * because the next one starts only from complete().
 */
package com.samsung.android.authfw.common.appupdate;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.appupdate.StubListener.StubRequestListener;
import com.samsung.android.authfw.common.appupdate.StubListener.StubUpdateListener;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import textutil.Strings;

class StubUpdateChecker {
    private static final String API_URL_UPDATE_CHECK = "https://vas.samsungapps.com/stub/stubUpdateCheck.as";
    private static final String APP_ID = "appId";
    private static final String CALLER_ID = "callerId";
    private static final int CHECK_TYPE_AUTO_FILL = 2;
    private static final int CHECK_TYPE_SAMSUNG_PASS = 1;
    private static final String CSC = "csc";
    private static final String DEVICE_ID = "deviceId";
    /**
     * Autofill comes first, so when both checks run it is checked before the main app.
     */
    private static final ArrayList<Integer> DEFAULT_MULTI_TYPE_LIST = new ArrayList<>(
            Arrays.asList(Integer.valueOf(CHECK_TYPE_AUTO_FILL), Integer.valueOf(CHECK_TYPE_SAMSUNG_PASS)));
    private static final ArrayList<Integer> DEFAULT_SINGLE_TYPE_LIST = new ArrayList<>(
            Collections.singletonList(Integer.valueOf(CHECK_TYPE_SAMSUNG_PASS)));
    private static final String MCC = "mcc";
    private static final String MNC = "mnc";
    private static final String PD = "pd";
    private static final String SDK_VER = "sdkVer";
    private static final String TAG = StubUpdateChecker.class.getSimpleName();
    private static final String VERSION_CODE = "versionCode";
    /**
     * Each entry has the form productName;appId;productId;versionCode;versionName;contentSize,
     * with one entry per app that has an update available.
     */
    private ArrayList<String> mAppInfoList = new ArrayList<>();
    /**
     * Queue of pending check types. Index 0 is the check whose request is currently running.
     */
    private ArrayList<Integer> mCheckTypeList = new ArrayList<>();
    private final ImmutableMap<Integer, Runnable> mCheckTasks;
    private final StubRequestListener mStubRequestListener;
    private StubUpdateListener mStubUpdateListener;

    public StubUpdateChecker() {
        // Maps each check type to the task that requests it. complete() and checkUpdate look up
        // tasks by the front type, so every type in the default lists needs an entry here.
        ImmutableMap.Builder<Integer, Runnable> taskMapBuilder = ImmutableMap.builderWithExpectedSize(4);
        taskMapBuilder.put(CHECK_TYPE_SAMSUNG_PASS, new Runnable() {
            public final void run() {
                StubUpdateChecker.this.requestToCheckUpdate(DeviceUtils.getSPassPackageName(), DeviceUtils.getSPassVersionCode());
            }
        });
        taskMapBuilder.put(CHECK_TYPE_AUTO_FILL, new Runnable() {
            public final void run() {
                StubUpdateChecker.this.requestToCheckUpdate(DeviceUtils.getAutoFillPackageName(), DeviceUtils.getAutoFillVersionCode());
            }
        });
        this.mCheckTasks = taskMapBuilder.build();
        this.mStubRequestListener = new StubRequestListener() {
            // Fields are joined with semicolons in a fixed order. A null field becomes the text
            // "null", because that is how StringBuilder appends null.
            private void setAppInfoList(StubData stubData) {
                String productName = stubData.getProductName();
                String appId = stubData.getAppId();
                String productId = stubData.getProductId();
                String versionCode = stubData.getVersionCode();
                String versionName = stubData.getVersionName();
                String contentSize = stubData.getContentSize();
                StringBuilder appInfo = new StringBuilder();
                appInfo.append(productName).append(";").append(appId).append(";").append(productId).append(";").append(versionCode).append(";").append(versionName).append(";").append(contentSize);
                StubUpdateChecker.this.mAppInfoList.add(appInfo.toString());
            }

            // Must run before complete() pops the queue, because getFront() here still names the
            // check this response belongs to.
            private void setVersionCode(String versionCode) {
                if (StubUpdateChecker.this.getFront() == StubUpdateChecker.CHECK_TYPE_SAMSUNG_PASS) {
                    CommonLog.i(StubUpdateChecker.TAG, "UpdateAvailable, Samsung Pass version code: " + versionCode);
                    SettingStorage.setSamsungPassAppLatestVersionCode(versionCode);
                } else if (StubUpdateChecker.this.getFront() == StubUpdateChecker.CHECK_TYPE_AUTO_FILL) {
                    CommonLog.i(StubUpdateChecker.TAG, "UpdateAvailable, Auto fill version code: " + versionCode);
                    SettingStorage.setSamsungPassAutoFillAppLatestVersionCode(versionCode);
                }
            }

            @Override
            public void onResult(StubData stubData) {
                // A null result, or a resultCode other than "0", "1" or "2", counts as a failure.
                // Every branch, failure included, ends in complete(), so one bad response does not
                // stop the queue.
                if (stubData == null || isError(stubData)) {
                    CommonLog.i(StubUpdateChecker.TAG, "UpdateCheckFail");
                } else if (isNoMatchingApplication(stubData)) {
                    CommonLog.i(StubUpdateChecker.TAG, "NoMatchingApplication");
                } else if (isUpdateNotNecessary(stubData)) {
                    CommonLog.i(StubUpdateChecker.TAG, "UpdateNotNecessary, version code: " + stubData.getVersionCode());
                } else if (isUpdateAvailable(stubData)) {
                    setAppInfoList(stubData);
                    setVersionCode(stubData.getVersionCode());
                }
                complete();
            }
        };
    }

    /**
     * Called once per response, on the thread that delivers StubRequest results. For example, with
     * the queue [2, 1] the first call leaves [1] and runs the check for type 1. The second call
     * leaves [] and reports onUpdateAvailable if either response added an entry, and
     * onUpdateNotNecessary otherwise.
     */
    private void complete() {
        CommonLog.i(TAG, "complete - Type : " + getFront());
        popFront();
        if (this.mCheckTypeList.isEmpty()) {
            // The list is stored even when it is empty.
            SettingStorage.setAppInfoListForGalaxyApps(this.mAppInfoList);
            if (this.mAppInfoList.isEmpty()) {
                this.mStubUpdateListener.onUpdateNotNecessary();
            } else {
                this.mStubUpdateListener.onUpdateAvailable();
            }
        } else {
            this.mCheckTasks.get(getFront()).run();
        }
    }

    /**
     * Strips only the first "SAMSUNG-" occurrence, so "SAMSUNG-ABC1" becomes "ABC1", and a model
     * name without it is sent unchanged.
     */
    private String getDeviceId() {
        return DeviceUtils.getDeviceModelName().replaceFirst("SAMSUNG-", "");
    }

    /**
     * Throws IndexOutOfBoundsException on an empty queue. In complete() it is called only before
     * the pop or after the isEmpty check.
     */
    private int getFront() {
        return this.mCheckTypeList.get(0).intValue();
    }

    /**
     * Both the NO_SIM_MCC marker and a thrown SPassException end up as "", so the request always
     * carries an mcc value, possibly empty.
     */
    private String getMccForStubOperation() {
        String mcc = "";
        try {
            mcc = DeviceUtils.getMCC();
        } catch (SPassException e) {
            CommonLog.e(TAG, "getDownloadUrl, get mcc: " + e.getMessage());
        }
        return DeviceUtils.NO_SIM_MCC.equals(mcc) ? "" : mcc;
    }

    /**
     * Uses the same mapping as the MCC helper. getMNC throws instead of returning NO_SIM_MNC when
     * no SIM is ready, and that path also yields "".
     */
    private String getMncForStubOperation() {
        String mnc = "";
        try {
            mnc = DeviceUtils.getMNC();
        } catch (SPassException e) {
            CommonLog.e(TAG, "getDownloadUrl, get mnc: " + e.getMessage());
        }
        return DeviceUtils.NO_SIM_MNC.equals(mnc) ? "" : mnc;
    }

    /**
     * Returns "1" only when isQAServer finds both marker files, and "0" otherwise.
     */
    private String getPd() {
        if (isQAServer()) {
            return "1";
        }
        return "0";
    }

    private String getSdkVer() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Accepts only the three result codes handled in onResult. Anything else, including a missing
     * code, is an error.
     */
    private boolean isError(StubData stubData) {
        String resultCode = stubData.getResultCode();
        if ("0".equals(resultCode) || "1".equals(resultCode) || "2".equals(resultCode)) {
            return false;
        }
        return true;
    }

    private boolean isNoMatchingApplication(StubData stubData) {
        return "0".equals(stubData.getResultCode());
    }

    // Both marker files must be present on external storage to use the QA market.
    private boolean isQAServer() {
        String path = Environment.getExternalStorageDirectory().getPath();
        boolean isFindMarketQATestTxt = new File(Strings.join(path, "/go_to_andromeda.test")).exists();
        if (isFindMarketQATestTxt) {
            CommonLog.w(TAG, "Galaxy store use QA Market");
        }
        boolean isFindPassQATestTxt = new File(Strings.join(path, "/pass_custom_market_qa")).exists();
        if (isFindPassQATestTxt) {
            CommonLog.w(TAG, "Samsung Pass use QA Market");
        }
        return isFindMarketQATestTxt && isFindPassQATestTxt;
    }

    private boolean isUpdateAvailable(StubData stubData) {
        return "2".equals(stubData.getResultCode());
    }

    private boolean isUpdateNotNecessary(StubData stubData) {
        return "1".equals(stubData.getResultCode());
    }

    private void popFront() {
        this.mCheckTypeList.remove(0);
    }

    /**
     * Every parameter is read at request time, so the SIM, sales code and QA markers reflect the
     * device when each check starts. An empty sales code is sent as "NONE".
     */
    private void requestToCheckUpdate(String appId, String versionCode) {
        String csc = DeviceUtils.getCscSalesCode();
        Uri.Builder updateCheckUrlBuilder = Uri.parse(API_URL_UPDATE_CHECK).buildUpon();
        updateCheckUrlBuilder.appendQueryParameter("appId", appId).appendQueryParameter("callerId", CommonContext.get().getPackageName()).appendQueryParameter("versionCode", versionCode).appendQueryParameter("deviceId", getDeviceId()).appendQueryParameter(MCC, getMccForStubOperation()).appendQueryParameter(MNC, getMncForStubOperation()).appendQueryParameter(CSC, TextUtils.isEmpty(csc) ? "NONE" : csc).appendQueryParameter(SDK_VER, getSdkVer()).appendQueryParameter(PD, getPd());
        StubRequest stubRequest = new StubRequest();
        stubRequest.setUrl(updateCheckUrlBuilder.toString());
        stubRequest.setListener(this.mStubRequestListener);
        stubRequest.run();
    }

    public void checkUpdate(StubUpdateListener stubUpdateListener) {
        this.mStubUpdateListener = stubUpdateListener;
        // Cloning keeps popFront from removing entries from the shared static default lists, which
        // later calls reuse.
        this.mCheckTypeList = (ArrayList) (StubUtil.isAutoFillUpdateSupported() ? DEFAULT_MULTI_TYPE_LIST : DEFAULT_SINGLE_TYPE_LIST).clone();
        this.mCheckTasks.get(getFront()).run();
    }
}
