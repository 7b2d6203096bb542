/*
 * Runs one upload pass over the shared list of local authentication records. Records timed before
 * the start of today go to a HistorySender together with a consumer that, when called back,
 * removes those records from the list and stores what remains as JSON in SettingStorage. When no
 * record is old enough, the list is simply stored as it is.
 */
package com.samsung.android.authfw.pass.statistics;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.util.TimeUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class UpdateRunner implements Runnable {
    private static final String TAG = UpdateRunner.class.getSimpleName();
    private final CopyOnWriteArrayList<Record> mLocalHistories;
    private final Consumer<List<Record>> updatedRecordsConsumer;

    public UpdateRunner(CopyOnWriteArrayList<Record> localHistories) {
        this.mLocalHistories = localHistories;
        // Case 5 of ActionConsumer sends the callback to dispatchUpdatedRecords on this runner.
        this.updatedRecordsConsumer = new ActionConsumer(5, this);
    }

    private void removeUpdatedRecords(List<Record> sentRecords) {
        // removeAll matches by Record equality; what gets stored afterwards is the remaining list,
        // not the sent one.
        this.mLocalHistories.removeAll(sentRecords);
        setLocalAuthenticationHistory(this.mLocalHistories);
    }

    /**
     * Static synchronized, so writes from different runners reach the setting one at a time; any
     * exception is only logged.
     */
    private static synchronized void setLocalAuthenticationHistory(List<Record> records) {
        try {
            SettingStorage.setPassHistories(Records.newBuilder(records.toArray(new Record[0])).build().toJson());
        } catch (Exception e) {
            PSLog.e(TAG, "Store records failed : " + e.getMessage());
        }
    }

    @Override
    public void run() {
        long todayTimeMillis = TimeUtil.getTodayTimeMillis();
        // Records from before today are sent; the rest stay stored locally
        List collect = this.mLocalHistories.stream().filter(record -> record.getTime() < todayTimeMillis).collect(Collectors.toList());
        // An empty batch starts no HistorySender, but the current list is still written out.
        if (collect.size() == 0) {
            setLocalAuthenticationHistory(this.mLocalHistories);
            return;
        }
        PSLog.i(TAG, "u" + collect.size());
        new HistorySender(collect, this.updatedRecordsConsumer).start();
    }

    public static void dispatchUpdatedRecords(UpdateRunner updateRunner, List list) {
        updateRunner.removeUpdatedRecords(list);
    }
}
