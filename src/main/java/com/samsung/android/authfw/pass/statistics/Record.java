/*
 * One authentication event, as stored in the history and later uploaded. The Builder takes the
 * caller's fields, and the private constructor adds the current time and the auth event id read
 * from SettingStorage when build() runs; build() then validates the result. fromJson is the
 * reading path: Gson fills the fields without calling this constructor, so the stored time and
 * event id are kept. Parse errors become IllegalArgumentException, and the same validate() runs
 * afterwards. AuthHistory and Records use these objects.
 */
package com.samsung.android.authfw.pass.statistics;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.util.TextUtil;
import com.samsung.android.authfw.util.TimeUtil;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class Record implements Message {

    private final String appId;
    private final int authenticatorType;
    private final long time;
    private final long fwAuthEventId;
    private final int txCode;
    private final boolean success;
    private final String svcBizCode;

    private Record(Builder builder) {
        appId = Builder.getAppId(builder);
        authenticatorType = Builder.getAuthenticatorType(builder);
        // Time and event id come from the clock and from storage, not from the Builder, so each
        // build stamps its own values.
        time = TimeUtil.getCurrentTimeMillis();
        fwAuthEventId = SettingStorage.getAuthEventId();
        txCode = Builder.getTxCode(builder);
        success = Builder.getSuccess(builder);
        svcBizCode = Builder.getSvcBizCode(builder);
    }

    public static Record fromJson(String json) {
        Record record;
        try {
            record = GsonHelper.fromJson(json, Record.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // The same field checks as build() apply to parsed records, so stored entries whose codes
        // are not in the code tables do not pass.
        record.validate();
        return record;
    }

    public static Builder newBuilder(String appId, int authnrType, int txCode, boolean success, String svcBizCode) {
        return new Builder(appId, authnrType, txCode, success, svcBizCode);
    }

    public String getAppId() {
        return appId;
    }

    public int getAuthenticatorType() {
        return authenticatorType;
    }

    public long getFwAuthEventId() {
        return fwAuthEventId;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public long getTime() {
        return time;
    }

    public int getTxCode() {
        return txCode;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void validate() {
        // time and fwAuthEventId are not checked, so a parsed record without them keeps 0.
        Checks.checkArgument("appId is empty", !TextUtil.isEmpty(appId));
        Checks.checkArgument("authenticatorType is invalid", AuthenticatorType.contains(authenticatorType));
        Checks.checkArgument("txCode is invalid : " + txCode, HistoryTxCode.contains(txCode));
        Checks.checkArgument("svcBizCode is invalid : " + svcBizCode, HistorySvcBizCode.contains(svcBizCode));
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {

        private final String appId;
        private final int authenticatorType;
        /**
         * Boxed here, but unboxed into the primitive field when the Record is built.
         */
        private final Boolean success;
        private final String svcBizCode;
        private final int txCode;

        /**
         * Stores the values without checks; bad input only shows up when build() calls validate().
         */
        public Builder(String appId, int authnrType, int txCode, boolean success, String svcBizCode) {
            this.appId = appId;
            this.authenticatorType = authnrType;
            this.success = success;
            this.svcBizCode = svcBizCode;
            this.txCode = txCode;
        }

        @Override
        public Record build() {
            Record record = new Record(this);
            record.validate();
            return record;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static int getAuthenticatorType(Builder builder) {
            return builder.authenticatorType;
        }

        public static Boolean getSuccess(Builder builder) {
            return builder.success;
        }

        public static String getSvcBizCode(Builder builder) {
            return builder.svcBizCode;
        }

        public static int getTxCode(Builder builder) {
            return builder.txCode;
        }
    }
}
