/*
 * Pairs a value of any type with a string type tag. Both are set once in the constructor and only
 * read afterward.
 */
package com.samsung.android.authfw.samsungpass.common.provider;

public final class PreferenceData<V> {
    private V mData;
    private String mType;

    public PreferenceData(String type, V data) {
        this.mType = type;
        this.mData = data;
    }

    public V getData() {
        return this.mData;
    }

    public String getType() {
        return this.mType;
    }
}
