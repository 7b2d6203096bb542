/*
 * Binder interface through which a job's completion is reported with its type, status, name and
 * one extra string.
 */
package com.quavotix.android.agent;

import android.os.IInterface;

public interface Callback extends IInterface {
    void jobFinished(int execType, String status, String name, String opt);
}
