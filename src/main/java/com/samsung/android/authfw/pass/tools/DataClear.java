/*
 * Wipes persisted state and runtime singletons in one pass. clearAll runs storage removal, manager
 * resets, certificate deletion and job cancellation, in that fixed order. The steps share no
 * state, and none of their outcomes reaches the caller. Only certificate deletion reports a
 * failure, and only as a warning log.
 */
package com.samsung.android.authfw.pass.tools;

import android.app.job.JobScheduler;
import android.content.Context;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.mcmdl.MdlCryptoHelper;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;

public class DataClear {
    private static final String TAG = DataClear.class.getSimpleName();

    /**
     * Always returns true, even when certificate deletion fails, so a partial wipe cannot be
     * detected from the result.
     */
    public static boolean clearAll(Context context) {
        clearStorage();
        clearManagers();
        clearCertification();
        clearJobSchedule(context);
        return true;
    }

    private static void clearCertification() {
        PSLog.i(TAG, "Clear Certifications");
        if (!BaseUtil.deleteAllCertificate()) {
            PSLog.w(TAG, "cert remove error");
        }
    }

    private static void clearJobSchedule(Context context) {
        PSLog.i(TAG, "Clear all jobs in scheduler");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // JobScheduler.cancelAll drops every job the calling app has scheduled, whichever code
        // scheduled it.
        scheduler.cancelAll();
    }

    private static void clearManagers() {
        PSLog.i(TAG, "Clear Managers");
        PassAuthenticatorManager.reset();
        SamsungAccountManager.reset();
    }

    private static void clearStorage() {
        PSLog.i(TAG, "Clear Storage");
        AppInfoStorage.removeAll();
        ChannelAppInfoStorage.removeAll();
        ChannelInfoStorage.removeAll();
        KeyInfoStorage.removeAll();
        SettingStorage.removeSettingStorage();
        KeyStorage.removeKeyStorage();
        MdlCryptoHelper.mdlSecureRemoveAll();
    }
}
