/*
 * Creates a HandlerThread with the given name at Android's urgent-audio priority without starting
 * it; callers must call start() before getLooper().
 */
package com.samsung.android.authfw.pass.statistics;

import android.os.HandlerThread;
import android.os.Process;

public class HandlerThreadManager {

    public static HandlerThread create(String threadname) {
        return new HandlerThread(threadname, Process.THREAD_PRIORITY_URGENT_AUDIO);
    }
}
