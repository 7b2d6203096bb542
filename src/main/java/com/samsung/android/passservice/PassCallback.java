package com.samsung.android.passservice;

/**
 * The pass service's result callback under the name some callers import: the binder interface
 * itself is com.samsung.android.pass.PassCallback (onResult with the operation's JSON result).
 */
public interface PassCallback extends com.samsung.android.pass.PassCallback {
}
