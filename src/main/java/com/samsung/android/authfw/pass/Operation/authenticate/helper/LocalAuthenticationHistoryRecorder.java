/*
 * Records successful local authentications (any non-empty type except Online and PIN) from callers
 * in a fixed package map, keeps them as one JSON list in SettingStorage, and reports older ones to
 * a server as statistics. add() validates the call, appends a Record to the stored list and queues
 * an UpdateRunner holding that list on a single-thread executor. The runner picks records created
 * before the start of the current day, wraps each in an OfflineSuccessHistory inside a
 * StatisticsRequest and sends it through NetworkOperations. Only a reply with result code "0"
 * removes the sent records from the runner's list, and saveUpdatedHistory then deletes those from
 * a fresh read of storage. Every method that reads or writes storage is synchronized on the class,
 * so these read-modify-write steps never interleave.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.helper;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.message.LocationDetail;
import com.samsung.android.authfw.pass.net.message.TimezoneDetail;
import com.samsung.android.authfw.pass.net.message.UviDetail;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class to recording local authentication history.
 */
class LocalAuthenticationHistoryRecorder {

    private static final String TAG = LocalAuthenticationHistoryRecorder.class.getSimpleName();
    /**
     * The one storage key holding the entire serialized Records object; every read and write of
     * the history goes through it.
     */
    private static final String
        STORAGE_KEY_RECORDS = LocalAuthenticationHistoryRecorder.class.getName() + ".STORAGE_KEY_RECORDS";

    /**
     * Maps the calling package to the appId stored with each record; a package missing here gives
     * a null appId, so add() rejects the call and stores nothing. Filled only in the static block
     * below.
     */
    private static final HashMap<String, String> mLocalAuthenticationApp = new HashMap<>();

    static {
        // key : package name, value : appId
        mLocalAuthenticationApp.put("com.sec.android.app.sbrowser", "APP_ID_PLACEHOLDER_1");
        mLocalAuthenticationApp.put("com.samsung.android.samsungpassautofill", "APP_ID_PLACEHOLDER_2");
    }

    /**
     * One worker thread, so queued UpdateRunner tasks run one after another in the order add()
     * submitted them.
     */
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    // Add local Authentication history
    public static synchronized void add(int processCommand, String verificationType) {

        // Each check throws IllegalArgumentException, which the catch below turns into a log line,
        // so add() never throws to its caller and a rejected call stores nothing.
        try {
            Preconditions.checkArgument(!TextUtils.isEmpty(verificationType), "verificationType is empty");

            // Online and PIN verifications are not recorded; every other non-empty type goes on to
            // the package and type checks.
            if ("Online".equals(verificationType) || "PIN".equals(verificationType)) {
                PSLog.v(TAG, "Not local auth");
                return;
            }

            String packageName = PackageVerifier.getPackageName(processCommand);
            // An unlisted package gives null here, which fails the next check.
            String appId = mLocalAuthenticationApp.get(packageName);

            // check app id(check only key)
            Preconditions.checkArgument(!TextUtils.isEmpty(appId),
                "Not support package [" + packageName + "]");
            Preconditions.checkArgument(AuthenticatorType.contains(verificationType),
                "invalid authenticator type [" + verificationType + "]");

            // The type is stored as its integer code, which Record.validate checks again with
            // AuthenticatorType.contains.
            int authenticatorType = AuthenticatorType.integerValueOf(verificationType);
            PSLog.i(TAG, "p(" + processCommand + ", " + authenticatorType + ")");

            // Stamps the current time and the current auth event id; a null event id makes the
            // constructor's validate() throw, which also lands in the catch.
            Record record = new Record(appId, authenticatorType);
            // A fresh list read from storage; the new record is saved here, and UpdateRunner
            // later removes only the records it sent successfully.
            CopyOnWriteArrayList<Record> localAuthHistory = getLocalAuthenticationHistory();

            // Update history
            localAuthHistory.add(record);
            // Persisted before the upload is queued, so the record stays stored even if the runner
            // or the network step fails.
            setLocalAuthenticationHistory(localAuthHistory);
            // The runner gets the same list instance that was saved; it marks sent records by
            // removing them from this list, not from storage.
            mExecutorService.execute(new UpdateRunner(localAuthHistory));

        } catch (Exception e) {
            // getMessage() carries the Preconditions text, e.g. "Not support package [...]" for a
            // caller missing from the map.
            PSLog.e(TAG, "create local Authentication history failed : " + e.getMessage());
        }
    }

    /**
     * Builds a new list on each call, so no two callers share it; any exception while reading or
     * parsing the stored JSON yields an empty list instead of an error.
     */
    private static synchronized CopyOnWriteArrayList<Record> getLocalAuthenticationHistory() {
        CopyOnWriteArrayList<Record> localAuthHistory = new CopyOnWriteArrayList<>();
        final String json = SettingStorage.getStringSettings(STORAGE_KEY_RECORDS);
        try {
            localAuthHistory.addAll(Records.fromJson(json).getRecordList());
        } catch (Exception e) {
            PSLog.v(TAG, "Exception : " + e.getMessage());
        }

        PSLog.i(TAG, "l" + localAuthHistory.size());
        return localAuthHistory;
    }

    /**
     * Overwrites the whole stored history with the given list; a serialization or storage failure
     * is only logged, not thrown.
     */
    private static synchronized void setLocalAuthenticationHistory(CopyOnWriteArrayList<Record> records) {
        try {
            // Copied into an array because Records serializes a Record[] field.
            Record[] recordArray = new Record[records.size()];
            for (int i = 0; i < records.size(); i++) {
                recordArray[i] = records.get(i);
            }

            Records newRecords = new Records(recordArray);
            PSLog.i(TAG, "s" + newRecords.getRecordList().size());

            // The JSON written here is what getLocalAuthenticationHistory parses back through
            // Records.fromJson.
            SettingStorage.setSettings(STORAGE_KEY_RECORDS, newRecords.toJson());
        } catch (Exception e) {
            PSLog.e(TAG, "Store records failed : " + e.getMessage());
        }
    }

    /**
     * Reads the stored list and drops the sent records that are no longer in kept, then saves it.
     */
    private static synchronized void saveUpdatedHistory(CopyOnWriteArrayList<Record> kept,
                                                        ArrayList<Record> sent) {
        // Rereads storage instead of saving kept directly, so records that later add() calls
        // stored after this runner started are not lost.
        CopyOnWriteArrayList<Record> localAuthHistory = getLocalAuthenticationHistory();
        for (Record record : sent) {
            // Record does not override equals, so contains compares identity: a sent record is
            // absent from kept only when onResult removed that same instance after a success
            // reply. With an empty sent list or no removals, the stored list is saved back
            // unchanged.
            if (!kept.contains(record)) {
                for (Record stored : localAuthHistory) {
                    // Stored entries are freshly deserialized objects, so they are matched field
                    // by field instead; every stored entry equal in time, event id, appId and type
                    // is removed, not just the first.
                    if (Objects.equals(record.time, stored.time)
                        && Objects.equals(record.fwAuthEventId, stored.fwAuthEventId)
                        && Objects.equals(record.appId, stored.appId)
                        && Objects.equals(record.authenticatorType, stored.authenticatorType)) {
                        // Removing while iterating is allowed because a CopyOnWriteArrayList
                        // iterator walks a snapshot and never throws
                        // ConcurrentModificationException.
                        localAuthHistory.remove(stored);
                    }
                }
            }
        }
        setLocalAuthenticationHistory(localAuthHistory);
    }


    /* Message classes */

    private static final class Record implements Message {

        /**
         * Field names become the stored JSON keys, so renaming one leaves entries already in
         * storage without that value.
         */
        private final String appId;
        private final Integer authenticatorType;
        private final Long time;
        private final Long fwAuthEventId;


        /**
         * Created only by add(); validate() rejects an empty appId, an unknown authenticator type
         * or a null auth event id.
         */
        private Record(String appId, int authenticatorType) {
            this.appId = appId;
            this.authenticatorType = authenticatorType;
            // Wall-clock milliseconds; UpdateRunner compares this with the start of the current
            // day to decide when the record is sent.
            this.time = System.currentTimeMillis();
            this.fwAuthEventId = SettingStorage.getAuthEventId();

            validate();
        }

        @Override
        public String toJson() {
            return GsonHelper.getGson().toJson(this);
        }

        @Override
        public String toString() {
            return this.toJson();
        }

        @Override
        public void validate() {
            Preconditions.checkArgument(!TextUtils.isEmpty(appId), "appId is empty");
            Preconditions.checkArgument(authenticatorType != null, "authenticatorType is null");
            Preconditions.checkArgument(AuthenticatorType.contains(authenticatorType.intValue()), "authenticatorType is invalid");
            Preconditions.checkArgument(time != null, "time is null");
            Preconditions.checkArgument(fwAuthEventId != null, "fwAuthEventId is null");
        }
    }

    private static final class Records implements Message {

        /**
         * Kept as an array for Gson; getRecordList hands out a mutable copy.
         */
        private final Record[] records;

        private Records(Record[] records) {
            this.records = records;

            validate();
        }

        /**
         * Gson parse failures are rethrown as IllegalArgumentException; validate() then checks
         * only that the array is present, not the Records inside it.
         */
        public static Records fromJson(String json) {
            Records records;
            try {
                records = GsonHelper.fromJson(json, Records.class);
            } catch (JsonSyntaxException | NullPointerException | ClassCastException | com.google.gson.JsonIOException e) {
                throw new IllegalArgumentException(e);
            }
            records.validate();
            return records;
        }

        ArrayList<Record> getRecordList() {
            // Arrays.asList is fixed size, so it is wrapped in a new ArrayList the caller may add
            // to or remove from without touching the records array.
            return new ArrayList<>(Arrays.asList(records));
        }

        @Override
        public String toJson() {
            return GsonHelper.getGson().toJson(this);
        }

        @Override
        public String toString() {
            return this.toJson();
        }

        @Override
        public void validate() {
            Preconditions.checkArgument(records != null, "records is null");
        }
    }

    private static final class StatisticsRequest implements Message {

        /**
         * Serialized by toJson() as the request body, one entry per record chosen by UpdateRunner.
         */
        private final OfflineSuccessHistory[] offlineSuccessHistory;

        private StatisticsRequest(OfflineSuccessHistory[] histories) {
            this.offlineSuccessHistory = histories;

            validate();
        }

        @Override
        public String toJson() {
            return GsonHelper.getGson().toJson(this);
        }

        @Override
        public String toString() {
            return this.toJson();
        }

        @Override
        public void validate() {
            Preconditions.checkArgument(this.offlineSuccessHistory != null, "offlineSuccessHistory is invalid");
        }
    }

    private static final class StatisticsResponse implements Message {

        /**
         * Filled only by Gson from the server reply; UpdateRunner treats resultCode "0" as
         * success, and validate() rejects a reply where either field is empty.
         */
        private final String resultCode;
        private final String resultMessage;

        @SuppressWarnings("unused")
        private StatisticsResponse(String resultCode, String resultMessage) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;

            validate();
        }

        /**
         * Any parse failure, or a reply lacking either field, throws; onResult logs it and the
         * sent records stay stored.
         */
        public static StatisticsResponse fromJson(String json) {
            StatisticsResponse response;
            try {
                response = GsonHelper.fromJson(json, StatisticsResponse.class);
            } catch (JsonSyntaxException | NullPointerException | ClassCastException | com.google.gson.JsonIOException e) {
                throw new IllegalArgumentException(e);
            }
            response.validate();
            return response;
        }

        @Override
        public String toJson() {
            // Responses are only parsed, never serialized, so this path is treated as unreachable.
            throw new AssertionError();
        }

        @Override
        public void validate() {
            Preconditions.checkArgument(!TextUtils.isEmpty(resultCode), "resultCode is empty");
            Preconditions.checkArgument(!TextUtils.isEmpty(resultMessage), "resultMessage is empty");
        }
    }

    private static final class OfflineSuccessHistory implements Message {

        /**
         * Fixed values put on every history entry; validate() requires the business code to be
         * exactly three characters.
         */
        private static final String NO_SVC_UID = "___SYSTEM_APP_NO_SVCUID__";
        private static final String LOCAL_AUTH_SVC_BIZ_CODE = "702";

        private final Long fwAuthEventId;
        private final String appId;
        private final String svcUid;
        private final String svcBizCode;
        private final Integer authnrType;
        private final String datetimeUTC;

        private final LocationDetail locationDetail;
        private final TimezoneDetail timezoneDetail;
        private final UviDetail uviDetail;

        /**
         * Copies the record's event id, appId, type and time, and adds location, timezone and UVI
         * details built from the record's time.
         */
        private OfflineSuccessHistory(Record record) {

            this.fwAuthEventId = record.fwAuthEventId;
            this.appId = record.appId;
            this.svcUid = NO_SVC_UID;
            this.svcBizCode = LOCAL_AUTH_SVC_BIZ_CODE;
            this.authnrType = record.authenticatorType;
            this.datetimeUTC = getDateTimeString(record.time); // yyyy-MM-dd HH:mm:ss

            this.locationDetail = new LocationDetail();
            this.timezoneDetail = new TimezoneDetail(record.time);
            this.uviDetail = new UviDetail(record.time);
            this.uviDetail.setStatisticsAdditionalData();

            validate();
        }

        /**
         * A new formatter per call, pinned to UTC with Locale.US digits; e.g. 3,600,000 ms (one
         * hour past the epoch) formats with the time 01:00:00 whatever the device time zone.
         */
        private String getDateTimeString(long time) {
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(date);
        }

        @Override
        public String toJson() {
            return GsonHelper.getGson().toJson(this);
        }

        @Override
        public String toString() {
            return this.toJson();
        }

        @Override
        public void validate() {
            Preconditions.checkArgument(fwAuthEventId != null, "fwAuthEventId is null");
            Preconditions.checkArgument(!TextUtils.isEmpty(appId), "appId is empty");
            Preconditions.checkArgument(!TextUtils.isEmpty(svcUid), "svcUid is empty");

            Preconditions.checkArgument(!TextUtils.isEmpty(svcBizCode), "svcBizCode is empty");
            Preconditions.checkArgument(3 == svcBizCode.length(), "svcBizCode is invalid");
            Preconditions.checkArgument(authnrType != null, "svcBizCode is invalid");
            Preconditions.checkArgument(AuthenticatorType.contains(authnrType.intValue()), "authnrType is invalid");
            Preconditions.checkArgument(!TextUtils.isEmpty(datetimeUTC), "datetimeUTC is empty");

            Preconditions.checkArgument(locationDetail != null, "locationDetail is null");
            Preconditions.checkArgument(timezoneDetail != null, "timezoneDetail is null");
            Preconditions.checkArgument(uviDetail != null, "uviDetail is null");
            Preconditions.checkArgument(uviDetail.getUvis() != null, "uviDetail.uvis is null");
            Preconditions.checkArgument(uviDetail.getMatchScore() != null, "uviDetail.matchScore is null");
        }
    }

    /* Runnables */

    private static final class UpdateRunner implements Runnable {

        /**
         * The list add() saved; records removed from it after a success reply are the ones
         * saveUpdatedHistory deletes from storage.
         */
        private final CopyOnWriteArrayList<Record> mLocalHistories;
        /**
         * Records chosen for this send; filled once in run() and read by the response callbacks.
         */
        private final ArrayList<Record> mUpdateList = new ArrayList<>();

        private UpdateRunner(CopyOnWriteArrayList<Record> localAuthenticationHistory) {
            this.mLocalHistories = localAuthenticationHistory;
        }

        /**
         * Both callbacks end in saveUpdatedHistory; only a parsed reply with code "0" removes the
         * sent records from mLocalHistories first, so any other outcome leaves them stored for a
         * later runner.
         */
        private NetworkOperationResponseListener getResponseListener() {
            return new NetworkOperationResponseListener() {

                private static final String SUCCESS_CODE = "0";

                @Override
                public void onError(int error) {

                    // Nothing was removed from mLocalHistories, so the save below deletes none of
                    // the sent records.
                    PSLog.e(TAG, "Response Error : " + error);

                    // save updated history
                    saveUpdatedHistory(mLocalHistories, mUpdateList);
                }

                @Override
                public void onResult(String response) {

                    PSLog.d(TAG, "Response : " + response);

                    try {
                        StatisticsResponse statisticsResponse = StatisticsResponse.fromJson(response);

                        // Any other code, like a parse error, keeps the sent records in
                        // mLocalHistories.
                        if (SUCCESS_CODE.equals(statisticsResponse.resultCode)) {
                            // if success, remove update list
                            mLocalHistories.removeAll(mUpdateList);
                        }
                    } catch (Exception e) {
                        PSLog.e(TAG, "Exception : " + e.getMessage());
                    }

                    // save updated history
                    saveUpdatedHistory(mLocalHistories, mUpdateList);
                }
            };
        }

        /**
         * Start of today in the device's default time zone: formatting to yyyyMMdd drops the time
         * of day, and parsing it back gives that day's 00:00:00. If parsing fails, the current
         * time is used, which makes every record made before now eligible.
         */
        private long getUpdateTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String dateString = sdf.format(Calendar.getInstance().getTime());

            long time;
            try {
                // start of the current day as a long value
                time = sdf.parse(dateString).getTime();
            } catch (ParseException e) {
                time = System.currentTimeMillis();
            }

            return time;
        }

        @Override
        public void run() {

            long updateTime = getUpdateTime();

            // select local authentication history when to send.
            for (Record record : mLocalHistories) {
                // Only records from earlier days are sent; e.g. a record made yesterday at 23:59
                // is older than today's midnight and is picked, while one made today at 00:01
                // stays stored until a runner runs on a later day.
                if (record.time < updateTime) {
                    // if time is older than target time, add to update list
                    mUpdateList.add(record);
                }
            }

            // Even with nothing to send, the stored list is saved again; add() has already
            // persisted the record it appended.
            if (mUpdateList.size() == 0) {
                saveUpdatedHistory(mLocalHistories, mUpdateList);
                return;
            }

            PSLog.i(TAG, "u" + mUpdateList.size());

            try {
                // create request message
                OfflineSuccessHistory[] histories = new OfflineSuccessHistory[mUpdateList.size()];
                for (int i = 0; i < mUpdateList.size(); i++) {
                    // A record whose details fail to build throws here, and the catch below keeps
                    // the whole batch stored.
                    histories[i] = new OfflineSuccessHistory(mUpdateList.get(i));
                }

                StatisticsRequest request = new StatisticsRequest(histories);

                PSLog.d(TAG, "Statistics request : " + request.toString());

                // do send message
                NetworkOperations.createOperation(AuthFwApp.getAppContext(),
                    9, getResponseListener(), request.toJson()).sendRequest();

            } catch (Exception e) {
                // mLocalHistories is unchanged on this path, so the save removes nothing and the
                // batch stays stored for a later runner.
                PSLog.e(TAG, "Update Records fail : " + e.getMessage());
                // save updated history
                saveUpdatedHistory(mLocalHistories, mUpdateList);
            }
        }
    }
}
