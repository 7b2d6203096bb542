/*
 * Declares the insert, search, update and delete contract each table class follows; arguments
 * arrive as Object, and an implementation casts them to its own record type.
 */
package com.samsung.android.authfw.pass.db;

import android.content.Context;

import java.util.List;

public interface DBOperation {
    boolean delete(Context context, Object obj);

    boolean deleteAll(Context context);

    boolean insert(Context context, Object obj);

    void printAll(Context context);

    List<Object> search(Context context, Object obj);

    boolean update(Context context, Object obj);
}
