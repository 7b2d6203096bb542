/*
 * Holds the result of a simple log-in transaction, an expiry in seconds and a sent time, and
 * converts it to and from JSON. newBuilder takes both values, and build copies them through the
 * extract methods and then runs validate. fromJson parses text and runs the same validate, so any
 * non-null object it returns holds positive values.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class SimpleLoginTransactionResult implements Arguments {
    private final int expireSec;
    private final long sentTime;

    private SimpleLoginTransactionResult(final Builder builder) {
        expireSec = Builder.extractExpireSec(builder);
        sentTime = Builder.extractSentTime(builder);
    }

    /**
     * Every parse failure, including a null pointer or class cast problem, is wrapped in
     * IllegalArgumentException, so callers handle one exception type for bad input.
     */
    public static SimpleLoginTransactionResult fromJson(final String json) {
        SimpleLoginTransactionResult buildArgs;

        try {
            buildArgs = JsonHelper.fromJson(json, SimpleLoginTransactionResult.class);
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // A null parse result is returned as is, without validation, so callers must check for
        // null.
        if (buildArgs != null) {
            buildArgs.validate();
        }

        return buildArgs;
    }

    public static Builder newBuilder(int expireSec, long sentTime) {

        return new Builder(expireSec, sentTime);
    }

    public int getExpireSec() {
        return expireSec;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Builds a readable form by hand instead of calling toJson; for example, expireSec 300 and
        // sentTime 1 give SimpleLoginTransactionResult{expireSec = 300, sentTime = 1}.
        return "SimpleLoginTransactionResult{" +
                "expireSec = " + expireSec +
                ", sentTime = " + sentTime +
                "}";
    }

    @Override
    public void validate() {
        // Both values must be strictly positive: a zero or negative expireSec or sentTime throws
        // IllegalArgumentException.
        Preconditions.checkArgument(expireSec > 0, "expireSec is invalid");
        Preconditions.checkArgument(sentTime > 0, "sentTime is invalid");
    }

    public static final class Builder implements Arguments.Builder {
        private final int expireSec;
        private final long sentTime;

        private Builder(int expireSec, long sentTime) {
            this.expireSec = expireSec;
            this.sentTime = sentTime;
        }

        @Override
        public SimpleLoginTransactionResult build() {
            SimpleLoginTransactionResult buildArgs = new SimpleLoginTransactionResult(this);
            buildArgs.validate();

            return buildArgs;
        }

        public static int extractExpireSec(final Builder builder) {
            return builder.expireSec;
        }

        public static long extractSentTime(final Builder builder) {
            return builder.sentTime;
        }
    }
}
