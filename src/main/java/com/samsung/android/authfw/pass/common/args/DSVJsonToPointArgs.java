/*
 * Holds a list of DSVRawPoint values as an Arguments object that can be built in code or read from
 * JSON, and written back with the shared Gson instance. Both ways of creating it, build() and
 * fromJson(), end by calling validate(). Here validate() checks nothing, so null or empty lists
 * are accepted.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class DSVJsonToPointArgs implements Arguments {

    private final List<DSVRawPoint> rawPointList;

    private DSVJsonToPointArgs(final Builder builder) {
        this.rawPointList = builder.rawPointList;
    }

    /**
     * Each of the four caught parse errors is rethrown as IllegalArgumentException, with the
     * original kept as the cause. The parsed object never passes through build(), so validate() is
     * called here instead.
     */
    public static DSVJsonToPointArgs fromJson(final String json) {
        final DSVJsonToPointArgs ret;
        try {
            ret = JsonHelper.fromJson(json, DSVJsonToPointArgs.class);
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

    public static Builder newBuilder(final List<DSVRawPoint> rawPointList) {
        return new Builder(rawPointList);
    }

    /**
     * Returns the same list reference the builder was given, not a copy, so changes the caller
     * makes to that list show through here.
     */
    public List<DSVRawPoint> getRawPointList() {
        return rawPointList;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // do nothing
    }

    public static final class Builder implements Arguments.Builder {
        private final List<DSVRawPoint> rawPointList;

        private Builder(final List<DSVRawPoint> rawPointList) {
            this.rawPointList = rawPointList;
        }

        @Override
        public DSVJsonToPointArgs build() {
            final DSVJsonToPointArgs ret = new DSVJsonToPointArgs(this);
            ret.validate();
            return ret;
        }
    }

}
