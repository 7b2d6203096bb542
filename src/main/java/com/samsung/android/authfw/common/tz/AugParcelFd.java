/*
 * Wraps a ParcelFileDescriptor together with an offset and a length, all fixed at construction
 * with no setters. AbstractTzApp's borrowParcelFD returns this type.
 */
package com.samsung.android.authfw.common.tz;

import android.os.ParcelFileDescriptor;

public class AugParcelFd {
    private ParcelFileDescriptor mParcelFileDescriptor;
    private long mOffset;
    private long mLength;

    public AugParcelFd(ParcelFileDescriptor parcelFileDescriptor, long offset, long length) {
        this.mParcelFileDescriptor = parcelFileDescriptor;
        this.mOffset = offset;
        this.mLength = length;
    }

    public long getLength() {
        return mLength;
    }

    public long getOffset() {
        return mOffset;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return mParcelFileDescriptor;
    }
}
