/*
 * Starts the data migration service for every broadcast this receiver gets. The action is only
 * logged and never checked, so any delivered action leads to the same start request.
 */
package com.samsung.android.authfw.asm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.asm.service.DataMigrationService;
import com.samsung.android.authfw.common.AsmLog;

public class DataMigrationReceiver extends BroadcastReceiver {

    static private final String TAG = DataMigrationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AsmLog.i(TAG, "ACTION - " + intent.getAction());

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, DataMigrationService.class);
        context.startService(serviceIntent);
    }
}
