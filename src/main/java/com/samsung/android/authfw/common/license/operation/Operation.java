/*
 * A Runnable that callers can also start and cancel.
 */
package com.samsung.android.authfw.common.license.operation;

public interface Operation extends Runnable {
    void start();

    void cancel();
}
