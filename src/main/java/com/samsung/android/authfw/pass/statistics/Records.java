/*
 * Wraps an array of Records so the stored history can be read and written as one JSON object.
 * fromJson parses with Gson, turns parse failures into IllegalArgumentException, and requires the
 * array to be present. getRecordList returns a new list copy, which HistoryRecorder copies into
 * its own list before appending. The Builder carries the array into the constructor, and build()
 * validates it.
 */
package com.samsung.android.authfw.pass.statistics;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;

final class Records implements Message {

    /**
     * JSON without this field leaves it null, which validate() rejects.
     */
    private final Record[] records;

    public Records(Builder builder) {
        records = Builder.getRecords(builder);
    }

    public static Records fromJson(String json) {
        Records records;
        try {
            records = GsonHelper.fromJson(json, Records.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        records.validate();
        return records;
    }

    public static Builder newBuilder(Record[] records) {
        return new Builder(records);
    }

    public ArrayList<Record> getRecordList() {
        // Arrays.asList alone is fixed-size; the ArrayList copy can grow and does not write
        // through to the array.
        return new ArrayList<>(Arrays.asList(records));
    }

    @Override
    public void validate() {
        // Only the array's presence is checked; the elements Gson parsed into it are not validated
        // here.
        Checks.checkArgument("records is null", records != null);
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

        private final Record[] records;

        public Builder(Record[] records) {
            this.records = records;
        }

        @Override
        public Records build() {
            Records metadata = new Records(this);
            metadata.validate();
            return metadata;
        }

        public static Record[] getRecords(Builder builder) {
            return builder.records;
        }
    }
}
