/*
 * Base class for storage back ends: a subclass supplies openStorage, and each helper method opens
 * a fresh operation object for the given context, forwards a single call to it and returns its
 * result unchanged.
 */
package com.samsung.android.authfw.asm.storage;

import android.content.Context;

import java.util.List;

public abstract class AsmStorage {
    public abstract AsmStorageOperation openStorage(Context context);

    public boolean delete(final Context context, final AsmStorageParcel input)  {
        return openStorage(context).delete(input);
    }

    public boolean insert(final Context context, final AsmStorageParcel input)  {
        return openStorage(context).insert(input);
    }

    public List<AsmStorageParcel> search(final Context context, final AsmStorageParcel input, final AsmStorageSearchOption option)  {
        return openStorage(context).search(input, option);
    }

    public List<AsmStorageParcel> searchAll(final Context context)  {
        return openStorage(context).searchAll();
    }
}
