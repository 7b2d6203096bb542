/*
 * Bundles a parcel file descriptor with the byte offset and length of the image inside it. An
 * asset descriptor can point into a larger file, so the offset and length locate the image within
 * it.
 */
package com.samsung.android.authfw.common.maintenance;

import android.os.ParcelFileDescriptor;

class AugParcelFd {
    private ParcelFileDescriptor mParcelFileDescriptor;
    private long mOffset;
    private long mLength;

    AugParcelFd(ParcelFileDescriptor parcelFileDescriptor, long offset, long length) {
        mParcelFileDescriptor = parcelFileDescriptor;
        mOffset = offset;
        mLength = length;
    }

    public long getLength() {
        return mLength;
    }

    public long getOffset() {
        return mOffset;
    }

    ParcelFileDescriptor getParcelFileDescriptor() {
        return mParcelFileDescriptor;
    }
}
