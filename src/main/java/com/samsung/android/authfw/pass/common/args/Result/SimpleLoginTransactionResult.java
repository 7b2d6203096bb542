/*
 * Immutable pair of an expiry length in seconds and a send time, built either from JSON or through
 * a Builder. Both paths finish with validate. fromJson turns Gson syntax and IO errors, null
 * pointer and cast failures into IllegalArgumentException, and validate rejects non-positive
 * values with the same exception type.
 */
package com.samsung.android.authfw.pass.common.args.Result;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.Arguments;
import com.samsung.android.authfw.pass.common.utils.JsonHelper;

import java.lang.reflect.Type;

public class SimpleLoginTransactionResult implements Arguments {

    private final int expireSec;

    private final long sentTime;

    private SimpleLoginTransactionResult(final SimpleLoginTransactionResult.Builder builder) {
        this.expireSec = builder.expireSec;
        this.sentTime = builder.sentTime;
    }

    /**
     * Parses with the utils JsonHelper and then validates, so JSON with an expireSec of 0 parses
     * but is rejected with "expireSec is invalid".
     */
    public static SimpleLoginTransactionResult fromJson(final String json) {
        SimpleLoginTransactionResult instance;

        try {
            instance = (SimpleLoginTransactionResult) JsonHelper.fromJson(json, (Type) SimpleLoginTransactionResult.class);
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e){
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e){
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        instance.validate();

        return instance;
    }

    public static SimpleLoginTransactionResult.Builder newBuilder(
            final int expireSec,
            final long sentTime) {
        return new SimpleLoginTransactionResult.Builder(expireSec, sentTime);
    }

    public int getExpireSec() {
        return this.expireSec;
    }

    public long getSentTime() {
        return this.sentTime;
    }

    @Override
    public String toJson() {
        // Serializes with the Gson instance from the args-package JsonHelper, which is a different
        // helper from the utils one used by fromJson.
        return com.samsung.android.authfw.pass.common.args.JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "SimpleLoginTransactionResult{" +
                "expireSec = " + this.expireSec +
                ", sentTime = " + this.sentTime +
            "}";
    }

    @Override
    public void validate() {
        // Both values must be strictly positive; a zero or negative one throws
        // IllegalArgumentException from Guava's checkArgument, expireSec being checked first.
        Preconditions.checkArgument(this.expireSec > 0, "expireSec is invalid");
        Preconditions.checkArgument(this.sentTime > 0, "sentTime is invalid");
    }

    /**
     * Takes both values up front and offers no setters, so build only constructs and validates.
     */
    public static final class Builder implements Arguments.Builder {

        private final int expireSec;
        private final long sentTime;

        private Builder(final int expireSec, final long sentTime) {
            this.expireSec = expireSec;
            this.sentTime = sentTime;
        }

        @Override
        public SimpleLoginTransactionResult build() {
            final SimpleLoginTransactionResult instance = new SimpleLoginTransactionResult(this);

            instance.validate();

            return instance;
        }
    }
}
