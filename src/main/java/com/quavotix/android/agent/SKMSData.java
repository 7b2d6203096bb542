package com.quavotix.android.agent;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.creators.MultiParcelCreator;

/**
 * writeToParcel writes type, four strings, then four arrays. The reading side in CREATOR must use
 * the same order.
 */
public final class SKMSData implements Parcelable {

    public static final Creator<SKMSData> CREATOR = new MultiParcelCreator(6);
    public int type;
    public String name;
    public String value;
    public String label;
    public String description;

    public String[] tags;
    public int[] counts;
    public double[] scores;
    public boolean[] flags;

    public SKMSData() {
        // Each array starts with five slots. writeToParcel sends them together with their lengths.
        tags = new String[5];
        counts = new int[5];
        scores = new double[5];
        flags = new boolean[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(dest == null) {
            throw new IllegalArgumentException("invalid parameter");
        }
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(label);
        dest.writeString(description);

        dest.writeStringArray(tags);
        dest.writeIntArray(counts);
        dest.writeDoubleArray(scores);
        // Needs this., because the parameter flags shadows the field.
        dest.writeBooleanArray(this.flags);
    }

    // Leaves the arrays unset.
    public SKMSData(int i) {
    }

}
