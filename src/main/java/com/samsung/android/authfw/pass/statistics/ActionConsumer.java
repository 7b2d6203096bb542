/*
 * Routes one accept callback to a static handler picked by an integer case id fixed at
 * construction, passing the stored target back as the handler's first argument. Ids 0 to 4 cast
 * the target to HistorySender and the argument to an Android Message; any other id casts them to
 * UpdateRunner and a List of records.
 */
package com.samsung.android.authfw.pass.statistics;

import android.os.Message;

import java.util.List;
import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int caseId;
    public final Object target;

    public ActionConsumer(int i, Object obj) {
        this.caseId = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.caseId) {
            case 0:
                HistorySender.onStartMessage((HistorySender) this.target, (Message) obj);
                return;
            case 1:
                HistorySender.onSendMessage((HistorySender) this.target, (Message) obj);
                return;
            case 2:
                HistorySender.onResultMessage((HistorySender) this.target, (Message) obj);
                return;
            case 3:
                HistorySender.onErrorMessage((HistorySender) this.target, (Message) obj);
                return;
            case 4:
                HistorySender.onFinishMessage((HistorySender) this.target, (Message) obj);
                return;
            // UpdateRunner builds its consumer with id 5, which lands here; a target of the wrong
            // type fails with ClassCastException.
            default:
                UpdateRunner.dispatchUpdatedRecords((UpdateRunner) this.target, (List) obj);
                return;
        }
    }
}
