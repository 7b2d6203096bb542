/*
 * Converts a stored Record into the flattened, validated entry that is serialized into an upload
 * request. The Builder only holds the Record. The private constructor copies the Record's app id,
 * tx code, success flag, service code and authenticator type, and turns its millisecond time into
 * a formatted string through TimeUtil. build() then runs validate(), so the same code-table checks
 * Record uses apply here, plus a non-empty date string. toJson and toString both go through the
 * shared Gson instance, so these fields make up the serialized entry.
 */
package com.samsung.android.authfw.pass.statistics;

import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.util.TextUtil;
import com.samsung.android.authfw.util.TimeUtil;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

final class AuthHistory implements Message {

    private final String appId;
    private final String svcBizCode;
    private final int txCode;
    private final boolean success;
    private final int authnrType;
    /**
     * The formatted form of the Record's millisecond time, and the only field not copied as it is.
     */
    private final String datetimeUTC;

    private AuthHistory(AuthHistory.Builder builder) {
        appId = AuthHistory.Builder.getRecord(builder).getAppId();
        txCode = AuthHistory.Builder.getRecord(builder).getTxCode();
        success = AuthHistory.Builder.getRecord(builder).isSuccess();
        svcBizCode = AuthHistory.Builder.getRecord(builder).getSvcBizCode();
        authnrType = AuthHistory.Builder.getRecord(builder).getAuthenticatorType();
        datetimeUTC = TimeUtil.convertTimeToBaseFormatString(
                AuthHistory.Builder.getRecord(builder).getTime());
    }

    public static AuthHistory.Builder newBuilder(Record record) {
        return new AuthHistory.Builder(record);
    }

    @Override
    public void validate() {
        // These are the same code-table checks as Record.validate, plus a check on the formatted
        // date. In HistorySender.sendData, any exception raised while building these entries is
        // caught and turned into EVENT_FAILURE for the whole batch.
        Checks.checkArgument("appId is empty", TextUtil.isNotEmpty(appId));
        Checks.checkArgument("txCodeIsInvalid", HistoryTxCode.contains(txCode));
        Checks.checkArgument("svcBizCode is invalid : " + svcBizCode,
                      HistorySvcBizCode.contains(svcBizCode));
        Checks.checkArgument("authnrType is invalid", AuthenticatorType.contains(authnrType));
        Checks.checkArgument("datetimeUTC is empty", TextUtil.isNotEmpty(datetimeUTC));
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
        private final Record record;

        public Builder(Record record) {
            this.record = record;
        }

        @Override
        public AuthHistory build() {
            AuthHistory authHistory = new AuthHistory(this);
            authHistory.validate();
            return authHistory;
        }

        /**
         * Static accessor the constructor uses to read the wrapped Record.
         */
        public static Record getRecord(AuthHistory.Builder builder) {
            return builder.record;
        }
    }
}
