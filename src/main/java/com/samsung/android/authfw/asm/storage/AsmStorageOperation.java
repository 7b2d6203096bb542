/*
 * The set of operations each storage back end implements; AsmStorage forwards its calls here, and
 * AsmSQLiteOpenHelperStorage provides the SQLite version.
 */
package com.samsung.android.authfw.asm.storage;

import java.util.List;

interface AsmStorageOperation {
    boolean delete(AsmStorageParcel input);
    boolean insert(AsmStorageParcel input);
    List<AsmStorageParcel> search(AsmStorageParcel input, AsmStorageSearchOption option);
    List<AsmStorageParcel> searchAll();
}
