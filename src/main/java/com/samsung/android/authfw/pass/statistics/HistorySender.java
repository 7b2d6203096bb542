/*
 * Uploads a batch of Records as one statistics request and reports which records were accepted.
 * Each instance starts its own HandlerThread and routes every step through an EventHandler keyed
 * by the EVENT_ codes, so all steps run on that thread. start() posts the access-token step, which
 * either sends right away or first refreshes the token; the refresh listener then posts the send
 * step on success or completion on error. sendData builds AuthHistory entries and posts their
 * JSON, and the network listener posts success or failure. Success hands the consumer all records,
 * failure hands it an empty list, and both then post completion, which quits the thread.
 */
package com.samsung.android.authfw.pass.statistics;

import android.os.HandlerThread;
import android.os.Message;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.tools.DataClear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class HistorySender {

    private static final String TAG = HistorySender.class.getSimpleName();

    /**
     * Message codes 0 to 4, used as keys in the EventHandler map; they only need to be distinct.
     */
    private static final int EVENT_COMPLETE = 0;
    private static final int EVENT_SUCCESS = EVENT_COMPLETE + 1;
    private static final int EVENT_FAILURE = EVENT_SUCCESS + 1;
    private static final int EVENT_GET_ACCESS_TOKEN = EVENT_FAILURE + 1;
    private static final int EVENT_SEND_HISTORY = EVENT_GET_ACCESS_TOKEN + 1;

    /**
     * Started in the constructor, so its looper exists before the EventHandler is created from it.
     */
    private final HandlerThread eventHandlerThread
            = HandlerThreadManager.create("LocalAuthenticationHistoryRecorderThread");
    private final EventHandler eventHandler;
    /**
     * Receives the records that were accepted, or an empty list when the upload fails.
     */
    Consumer<List<Record>> responseConsumer;
    private final List<Record> records;

    public HistorySender(List<Record> records, Consumer<List<Record>> responseConsumer) {
        // The thread must be started before getLooper(), which waits until the thread's looper is
        // ready.
        this.eventHandlerThread.start();
        this.eventHandler = EventHandler.create(this.eventHandlerThread.getLooper(), createOperationMap());
        this.records = records;
        this.responseConsumer = responseConsumer;
    }

    private Map<Integer, Consumer<Message>> createOperationMap() {
        final Map<Integer, Consumer<Message>> operationMap = new HashMap<>();
        operationMap.put(EVENT_COMPLETE, this::completeOperation);
        operationMap.put(EVENT_SUCCESS, this::successOperation);
        operationMap.put(EVENT_FAILURE, this::failureOperation);
        operationMap.put(EVENT_SEND_HISTORY, this::sendDataOperation);
        operationMap.put(EVENT_GET_ACCESS_TOKEN, this::getAccessTokenOperation);
        return operationMap;
    }

    private static AuthHistory buildAuthHistory(Record pmsRecord) {
        return AuthHistory.newBuilder(pmsRecord).build();
    }

    /**
     * Static entry point the inner listeners use to post an event back onto this sender's thread.
     */
    static void dispatchOperation(HistorySender historySender, int operationType) {
        historySender.executeOperation(operationType);
    }

    // The handlers in the order ActionConsumer numbers them: start, send, result, error, finish.
    static void onStartMessage(HistorySender historySender, Message msg) {
        historySender.getAccessTokenOperation(msg);
    }

    static void onSendMessage(HistorySender historySender, Message msg) {
        historySender.sendDataOperation(msg);
    }

    static void onResultMessage(HistorySender historySender, Message msg) {
        historySender.successOperation(msg);
    }

    static void onErrorMessage(HistorySender historySender, Message msg) {
        historySender.failureOperation(msg);
    }

    static void onFinishMessage(HistorySender historySender, Message msg) {
        historySender.completeOperation(msg);
    }

    /**
     * Posts the step instead of calling it, so every step runs on the handler thread whichever
     * thread the network or account callback arrives on.
     */
    private void executeOperation(final int operation) {
        eventHandler.obtainMessage(operation).sendToTarget();
    }

    private void completeOperation(Message msg) {
        complete();
    }

    private boolean isSamsungAccountAccessTokenExpired() {
        return SamsungAccountManager.getInstance().isSamsungAccountAccessTokenExpired();
    }

    private void refreshAccessTokenByService() {
        SamsungAccountManager.SamsungAccountListener samsungAccountListener = createSamsungAccountListener();

        SamsungAccountManager.getInstance().refreshAccessTokenByService(samsungAccountListener);
    }


    /**
     * Array generator for Stream.toArray; it sizes the array from records, which matches the
     * stream length because each record maps to exactly one entry.
     */
    private AuthHistory[] createAuthHistoryArray(int size) {
        return new AuthHistory[records.size()];
    }

    private SamsungAccountManager.SamsungAccountListener createSamsungAccountListener() {
        return new SamsungAccountManager.SamsungAccountListener() {
            @Override
            public void onError(String message) {
                // A failed token refresh ends the run without calling responseConsumer.
                executeOperation(EVENT_COMPLETE);
            }

            @Override
            public void onSuccess() {
                executeOperation(EVENT_SEND_HISTORY);
            }
        };
    }

    /**
     * The empty list tells the consumer nothing was accepted; completion is posted after this, so
     * the consumer runs before the thread quits.
     */
    private void failure() {
        responseConsumer.accept(new ArrayList<>());
        executeOperation(EVENT_COMPLETE);
    }

    private void failureOperation(Message msg) {
        failure();
    }

    /**
     * Skips the refresh while the current token is still valid; otherwise the refresh listener
     * decides whether to send or to finish.
     */
    private void getAccessToken() {
        if (isSamsungAccountAccessTokenExpired()) {
            refreshAccessTokenByService();
        } else {
            executeOperation(EVENT_SEND_HISTORY);
        }
    }

    private void getAccessTokenOperation(Message msg) {
        getAccessToken();
    }

    private NetworkOperationResponseListener createPassNetworkListener() {
        return new NetworkOperationResponseListener() {

            private boolean isUserDeleted(int statusCode) {
                // Statuses 19 and 20 are the only ones this treats as a deleted user.
                return 19 == statusCode || 20 == statusCode;
            }

            private String parseResponse(String response) {
                String resultCode;
                // A body that cannot be parsed maps to "1", which is not "0", so it is handled as
                // a failure; only a result code of exactly "0" counts as success.
                try {
                    StatisticsResponse statisticsResponse = StatisticsResponse.fromJson(response);
                    resultCode = statisticsResponse.getResultCode();
                } catch (Exception e) {
                    PSLog.w(TAG, "Exception : " + e.getMessage());
                    resultCode = "1";
                }
                return resultCode;
            }

            @Override
            public void onResult(String response) {
                if (!"0".equals(parseResponse(response))) {
                    dispatchOperation(HistorySender.this, EVENT_FAILURE);
                    return;
                }
                dispatchOperation(HistorySender.this, EVENT_SUCCESS);
            }

            @Override
            public void onError(int statusCode) {
                // For these statuses all local data is cleared and no further event is posted, so
                // neither the consumer nor completion runs.
                if (isUserDeleted(statusCode)) {
                    PSLog.w(TAG, "User is resigned");
                    DataClear.clearAll(PassInjection.getAppContext());
                    return;
                }
                dispatchOperation(HistorySender.this, EVENT_FAILURE);
            }
        };
    }

    private void sendData() {
        try {
            // A record that fails AuthHistory validation throws here, so one bad record fails the
            // whole batch through EVENT_FAILURE.
            String requestJson = StatisticsRequest.newBuilder(records.stream()
                    .map(HistorySender::buildAuthHistory)
                    .toArray(this::createAuthHistoryArray))
                    .build()
                    .toJson();
            SamsungPassNetworkOperations.postAutoFillStatistics(requestJson, createPassNetworkListener());
        } catch (Exception e) {
            PSLog.w(TAG, "Update Records fail : " + e.getMessage());
            executeOperation(EVENT_FAILURE);
        }
    }

    private void sendDataOperation(Message msg) {
        sendData();
    }

    private void success() {
        // Passes the same list the sender was built with, so every record in the batch counts as
        // sent.
        responseConsumer.accept(records);
        executeOperation(EVENT_COMPLETE);
    }

    private void successOperation(Message msg) {
        success();
    }

    private void complete() {
        PSLog.i(TAG, "[2]");
        // quitSafely lets messages that are already due run before the looper stops.
        eventHandlerThread.quitSafely();
    }

    public void start() {
        PSLog.i(TAG, "[0]");
        executeOperation(EVENT_GET_ACCESS_TOKEN);
    }
}
