/*
 * Parcelable record carried by AgentProxy: an int type, four strings and four arrays.
 * Creator.createFromParcel rebuilds a record field by field and rejects type 0x65 records that
 * lack a label or description. Any failure while reading the arrays is swallowed, and the record
 * is still returned.
 */
package com.quavotix.android.agent;

import android.os.Parcel;
import android.os.Parcelable;

public final class SKMSData implements Parcelable {

    public static final Parcelable.Creator<SKMSData> CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<SKMSData> {
        @Override
        public final SKMSData createFromParcel(Parcel parcel) {
            // Arrays get five slots each, as in the no-arg constructor, because the read*Array
            // calls below fill existing arrays in place instead of creating new ones.
            SKMSData searchResult = new SKMSData(0);
            searchResult.tags = new String[5];
            searchResult.counts = new int[5];
            searchResult.scores = new double[5];
            searchResult.flags = new boolean[5];
            // A null parcel is rejected before any field is read.
            if (null == parcel) {
                throw new IllegalArgumentException("invalid parameter");
            }
            // No object header. The values are read in a fixed order and must be written in the
            // same order: an int, four strings, then the four arrays.
            searchResult.type = parcel.readInt();
            searchResult.name = parcel.readString();
            searchResult.value = parcel.readString();
            searchResult.label = parcel.readString();
            searchResult.description = parcel.readString();
            // Only type 0x65 needs both label and description. For every other type, null strings
            // are kept as they are.
            if (searchResult.type == 0x65 && (searchResult.description == null || searchResult.label == null)) {
                throw new IllegalArgumentException("invalid parameter (fid, sid)");
            }
            // A RuntimeException from any array read is dropped. That array and any later ones
            // keep what they held at that point, and the record is still returned.
            try {
                parcel.readStringArray(searchResult.tags);
                parcel.readIntArray(searchResult.counts);
                parcel.readDoubleArray(searchResult.scores);
                parcel.readBooleanArray(searchResult.flags);
            } catch (RuntimeException re) {
                // ignored
            }
            return searchResult;
        }

        @Override
        public final SKMSData[] newArray(int size) {
            return new SKMSData[size];
        }
    }
    public int type;
    public String name;
    public String value;
    public String label;
    public String description;

    /**
     * Sized to five by the no-arg constructor and by the Creator. The int constructor leaves them
     * null.
     */
    public String[] tags;
    public int[] counts;
    public double[] scores;
    public boolean[] flags;

    public SKMSData() {
        tags = new String[5];
        counts = new int[5];
        scores = new double[5];
        flags = new boolean[5];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is rejected before anything is written.
        if(dest == null) {
            throw new IllegalArgumentException("invalid parameter");
        }
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(label);
        dest.writeString(description);

        // Arrays are written after the scalar fields. The Creator reads them back into its
        // preallocated five-slot arrays.
        dest.writeStringArray(tags);
        dest.writeIntArray(counts);
        dest.writeDoubleArray(scores);
        dest.writeBooleanArray(this.flags);
    }

    // Leaves the arrays unset.
    public SKMSData(int i) {
    }

}
