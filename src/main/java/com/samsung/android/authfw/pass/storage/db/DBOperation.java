/*
 * A storage contract where every call takes an Android Context, rows pass as plain Object values,
 * and search returns a List of Object.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.Context;

import java.util.List;

public interface DBOperation {
	boolean update(Context context, Object info);

	boolean delete(Context context, Object info);

	boolean deleteAll(Context context);

	boolean insert(Context context, Object info);

	void printAll(Context context);

	List<Object> search(Context context, Object argument);
}
