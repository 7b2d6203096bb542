/*
 * Request body for the statistics upload, holding the AuthHistory entries for one batch.
 * HistorySender builds it from its records, build() checks that the array is present, and toJson
 * through the shared Gson produces the string that is posted. An empty array passes validation, so
 * an empty batch still yields a request.
 */
package com.samsung.android.authfw.pass.statistics;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class StatisticsRequest implements Message {

    /**
     * Holds the array that was passed in, not a copy, so later changes to that array would show up
     * in the JSON.
     */
    private final AuthHistory[] authHistories;

    private StatisticsRequest(StatisticsRequest.Builder builder) {
        authHistories = StatisticsRequest.Builder.getAuthHistories(builder);
    }

    public static Builder newBuilder(AuthHistory[] authRecords) {
        return new Builder(authRecords);
    }

    @Override
    public void validate() {
        // Throws IllegalArgumentException for a null array. Entries are not checked here, because
        // each AuthHistory was validated by its own build().
        Preconditions.checkArgument(authHistories != null, "authHistories is invalid");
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

        private final AuthHistory[] authHistories;

        public Builder(AuthHistory[] authHistories) {
            this.authHistories = authHistories;
        }

        @Override
        public StatisticsRequest build() {
            StatisticsRequest request = new StatisticsRequest(this);
            request.validate();
            return request;
        }

        public static AuthHistory[] getAuthHistories(StatisticsRequest.Builder builder) {
            return builder.authHistories;
        }
    }
}
