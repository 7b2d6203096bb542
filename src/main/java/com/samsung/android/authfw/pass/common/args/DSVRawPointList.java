/*
 * Holds a list of DSVRawPoint values whose JSON form is a bare array rather than an object with a
 * named field. fromJson() reads that array with a TypeToken for List<DSVRawPoint> and passes it
 * through the builder. toJson() writes only the list, so its output has the same shape fromJson()
 * reads. The constructor is private and only build() calls it, so every instance has passed
 * validate(), which requires a non-empty list.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.common.base.Preconditions;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class DSVRawPointList implements Arguments {

    private final List<DSVRawPoint> dsvRawPointList;

    private DSVRawPointList(final Builder builder) {
        this.dsvRawPointList = builder.dsvRawPointList;
    }

    public static DSVRawPointList fromJson(final String json) {
        final List<DSVRawPoint> dsvRawPointList;
        try {
            dsvRawPointList = JsonHelper.fromJson(json, new TypeToken<List<DSVRawPoint>>() {
            }.getType());
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // build() already validates, so the call that follows repeats the same check. An empty
        // array such as [] fails with IllegalArgumentException.
        final DSVRawPointList ret = newBuilder(dsvRawPointList).build();
        ret.validate();
        return ret;
    }

    public static DSVRawPointList.Builder newBuilder(final List<DSVRawPoint> dsvRawPointList) {
        return new Builder(dsvRawPointList);
    }

    public List<DSVRawPoint> getRawPointList() {
        return this.dsvRawPointList;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this.dsvRawPointList);
    }

    @Override
    public void validate() {
        // A null list fails here with NullPointerException rather than the
        // IllegalArgumentException given for a list of size 0.
        Preconditions.checkArgument(!(dsvRawPointList.size() == 0), "DSVRawPointList is invalid");
    }

    public static final class Builder implements Arguments.Builder {
        private final List<DSVRawPoint> dsvRawPointList;

        private Builder(final List<DSVRawPoint> dsvRawPointList) {
            this.dsvRawPointList = dsvRawPointList;
        }

        @Override
        public DSVRawPointList build() {
            final DSVRawPointList ret = new DSVRawPointList(this);
            ret.validate();
            return ret;
        }
    }
}
