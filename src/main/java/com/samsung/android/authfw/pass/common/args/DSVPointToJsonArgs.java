/*
 * Wraps a list of RawPoint values so they can be converted to JSON. Both build() and fromJson()
 * end in validate(), which rejects an empty list. The builder keeps the caller's list reference,
 * so the object holds that same list rather than a copy.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.common.base.Preconditions;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.renreria.signature.sdk.RawPoint;

import java.util.List;

public class DSVPointToJsonArgs implements Arguments {

    private final List<RawPoint> rawPointList;

    private DSVPointToJsonArgs(final Builder builder) {
        this.rawPointList = builder.rawPointList;
    }

    /**
     * Each of the four caught parse errors is rethrown as IllegalArgumentException. Objects
     * created by parsing skip build(), so validate() runs here to enforce the non-empty rule on
     * JSON input as well.
     */
    public static DSVPointToJsonArgs fromJson(final String json) {
        final DSVPointToJsonArgs ret;
        try {
            ret = JsonHelper.fromJson(json, DSVPointToJsonArgs.class);
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(final List<RawPoint> rawPointList) {
        return new Builder(rawPointList);
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Guava throws IllegalArgumentException with this message when the size is 0. A null list
        // fails earlier, with NullPointerException from size().
        Preconditions.checkArgument(rawPointList.size() != 0, "RawPointList is invalid");
    }

    public static final class Builder implements Arguments.Builder {
        private final List<RawPoint> rawPointList;

        private Builder(final List<RawPoint> rawPointList) {
            this.rawPointList = rawPointList;
        }

        @Override
        public DSVPointToJsonArgs build() {
            final DSVPointToJsonArgs ret = new DSVPointToJsonArgs(this);
            ret.validate();
            return ret;
        }
    }

}
