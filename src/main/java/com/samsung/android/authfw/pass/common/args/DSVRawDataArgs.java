/*
 * Carries three byte arrays of DSV data, converting them to and from JSON through JsonHelper or
 * building them through a Builder. The raw point list array holds a Java-serialized list that
 * getRawPointList decodes on demand, admitting only ArrayList and DSVRawPoint classes. Both
 * fromJson and Builder.build call validate before returning an instance.
 */
package com.samsung.android.authfw.pass.common.args;

import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class DSVRawDataArgs implements Arguments {

    private static final String TAG = "AuthFW_" + DSVRawDataArgs.class.getSimpleName();

    private final byte[] dsvRawPointListData;
    private final byte[] dsvBinData;
    private final byte[] dsvSignedData;

    /**
     * Each listed Gson parse failure, and any null or cast failure from the helper, is rethrown as
     * IllegalArgumentException, so callers handle one exception type.
     */
    public static DSVRawDataArgs fromJson(String jsonStr) {
        DSVRawDataArgs dsvRawDataArgs = null;

        try {
            dsvRawDataArgs = JsonHelper.fromJson(jsonStr, DSVRawDataArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        dsvRawDataArgs.validate();
        return dsvRawDataArgs;
    }

    /**
     * The three arrays are kept by reference, not copied, so later changes by the caller show
     * through the getters.
     */
    public static DSVRawDataArgs.Builder newBuilder(
            byte[] dsvRawPointListData, byte[] dsvBinData, byte[] dsvSignedData) {
        return new DSVRawDataArgs.Builder(dsvRawPointListData, dsvBinData, dsvSignedData);
    }

    private DSVRawDataArgs(DSVRawDataArgs.Builder builder) {
        this.dsvRawPointListData = builder.dsvRawPointListData;
        this.dsvBinData = builder.dsvBinData;
        this.dsvSignedData = builder.dsvSignedData;
    }

    public byte[] getBinaryData() {
        return dsvBinData;
    }

    /**
     * Decodes the stored bytes on every call, so each call yields a new list; it returns null when
     * the stream header, a class check or the read fails, with the cause logged only at debug
     * level.
     */
    public List<DSVRawPoint> getRawPointList() {
        List<DSVRawPoint> rawPointList = null;
        ByteArrayInputStream input = new ByteArrayInputStream(dsvRawPointListData);
        ObjectInputStream is;
        try {
            is = new ObjectInputStream(input) {
                // The DSV input activities write an ArrayList of DSVRawPoint, so no other class is read.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any class named in the stream other than these two is refused before
                    // loading, and the resulting InvalidClassException lands in the IOException
                    // catch, giving a null result.
                    if (!desc.getName().equals(ArrayList.class.getName())
                            && !desc.getName().equals(DSVRawPoint.class.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a raw point");
                    }
                    return super.resolveClass(desc);
                }
            };
            rawPointList = (List<DSVRawPoint>) is.readObject();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }

        return rawPointList;
    }

    /**
     * Returns the still-serialized bytes; use getRawPointList for the decoded points.
     */
    public byte[] getRawPointListData() {
        return dsvRawPointListData;
    }

    public byte[] getSignedData() {
        return dsvSignedData;
    }

    @Override
    public void validate() { }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    public static final class Builder implements Arguments.Builder {

        private final byte[] dsvRawPointListData;
        private final byte[] dsvBinData;
        private final byte[] dsvSignedData;

        private Builder(byte[] dsvRawPointListData, byte[] dsvBinData, byte[] dsvSignedData) {
            this.dsvRawPointListData = dsvRawPointListData;
            this.dsvBinData = dsvBinData;
            this.dsvSignedData = dsvSignedData;
        }

        @Override
        public DSVRawDataArgs build() {
            DSVRawDataArgs newInstance = new DSVRawDataArgs(this);
            // Runs the same validate step as fromJson, so both ways of creating an instance apply
            // identical checks.
            newInstance.validate();

            return newInstance;
        }
    }
}
