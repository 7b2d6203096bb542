/*
 * Single shared entry point for storage calls. Every method is synchronized on the one instance,
 * so inserts, deletes and searches made through it run one at a time. Each call builds a new
 * AsmDbStorage, which in turn opens a new SQLite storage object.
 */
package com.samsung.android.authfw.asm.storage;

import android.content.Context;

import java.util.List;

public final class AsmStorageManager {
    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and only once, guarded by class initialization.
     */
    private static class AsmStorageManagerHolder {
        private static final AsmStorageManager INSTANCE = new AsmStorageManager();

        private AsmStorageManagerHolder() {
        }

        private static AsmStorageManager getInstance() {
            return INSTANCE;
        }
    }

    public static AsmStorageManager getInstance() {
        return AsmStorageManagerHolder.getInstance();
    }

    private AsmStorageManager() {
    }

    public synchronized boolean delete(final Context context, final AsmStorageParcel input) {
        final AsmDbStorage storage = new AsmDbStorage();
        return storage.delete(context, input);
    }

    public synchronized boolean insert(final Context context, final AsmStorageParcel input) {
        final AsmDbStorage storage = new AsmDbStorage();
        return storage.insert(context, input);
    }

    public synchronized List<AsmStorageParcel> search(final Context context, final AsmStorageParcel input, final
    AsmStorageSearchOption option) {
        final AsmDbStorage storage = new AsmDbStorage();
        return storage.search(context, input, option);
    }

    public synchronized List<AsmStorageParcel> searchAll(final Context context) {
        final AsmDbStorage storage = new AsmDbStorage();
        return storage.searchAll(context);
    }
}
