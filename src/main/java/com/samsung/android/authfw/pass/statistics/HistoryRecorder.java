/*
 * Records autofill authentication results for callers from a fixed set of packages.
 * addAutofillUsageLog checks the authenticator type and the caller, then builds a Record with the
 * offline-auth transaction and service codes. updateHistories reads the stored history, appends
 * the new record, and submits the whole list in an UpdateRunner to a single-thread executor, so
 * that work runs off the caller's thread in submission order. Failures are logged and not reported
 * to the caller.
 */
package com.samsung.android.authfw.pass.statistics;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HistoryRecorder {

    private static final String TAG = HistoryRecorder.class.getSimpleName();
    /**
     * Maps a caller's package name to the app id that is recorded for it; only packages listed
     * here can produce history.
     */
    private static final HashMap<String, String> mLocalAuthenticationApp = new HashMap<>();
    /**
     * A single worker runs UpdateRunner tasks one at a time, in the order they were submitted.
     */
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    static {
        mLocalAuthenticationApp.put("com.sec.android.app.sbrowser", "<BROWSER_APP_ID>");
        mLocalAuthenticationApp.put("com.samsung.android.samsungpassautofill", "<AUTOFILL_APP_ID>");
    }

    /**
     * Static and synchronized on the class, as is getLocalAuthenticationHistory, so concurrent
     * calls read the stored list and append to it one at a time.
     */
    public static synchronized void addAutofillUsageLog(int callerUid, String authenticatorType, boolean isSuccess) {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(authenticatorType), "invalid authenticator type [" + authenticatorType + "]");
            // Only biometric types pass this check: "Online" and "PIN" are rejected here even
            // though AuthenticatorType accepts them.
            Preconditions.checkArgument(!isNotBiometrics(authenticatorType), "Not local auth");

            String caller = getAppId(callerUid);
            Preconditions.checkArgument(TextUtil.isNotEmpty(caller), "Not support caller [" + callerUid + "]");

            int type = AuthenticatorType.integerValueOf(authenticatorType);

            PSLog.i(TAG, "AUL : " + callerUid + ", " + authenticatorType);

            Record autofillRecord = Record.newBuilder(caller, type, HistoryTxCode.TXC_OFFLINE_AUTH, isSuccess, HistorySvcBizCode.SBC_OFFLINE_LOGIN).build();

            updateHistories(autofillRecord);
        } catch (Exception e) {
            PSLog.e(TAG, "create local Authentication history failed : " + e.getMessage());
        }
    }

    // Returns the app id of the first package of the caller that is registered for local authentication, or "".
    private static String getAppId(int callerUid) {
        List<String> callerPkgList = PackageVerifier.getPkgNameList(callerUid);
        // When a uid is shared by several packages, the first package in the list that has a
        // mapping wins; if none has one, "" is returned and the caller check fails.
        return callerPkgList.stream().filter(mLocalAuthenticationApp::containsKey).map(mLocalAuthenticationApp::get).findFirst().orElse("");
    }

    private static synchronized CopyOnWriteArrayList<Record> getLocalAuthenticationHistory() {
        CopyOnWriteArrayList<Record> result = new CopyOnWriteArrayList<>();
        // Missing or unparsable stored history leaves the result empty, so the new record starts a
        // fresh list instead of failing.
        try {
            Records records = Records.fromJson(SettingStorage.getPassHistories());
            result.addAll(records.getRecordList());
        } catch (Exception e) {
            PSLog.v(TAG, "Exception : " + e.getMessage());
        }

        PSLog.i(TAG, "l" + result.size());
        return result;
    }

    private static boolean isNotBiometrics(String authenticatorType) {
        return "Online".equals(authenticatorType) || "PIN".equals(authenticatorType);
    }

    private static void updateHistories(Record record) {
        CopyOnWriteArrayList<Record> records = getLocalAuthenticationHistory();
        records.add(record);
        mExecutorService.execute(new UpdateRunner(records));
    }
}
