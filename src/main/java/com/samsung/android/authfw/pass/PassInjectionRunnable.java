/*
 * Runs the tamper check when it is executed.
 */
package com.samsung.android.authfw.pass;

public final class PassInjectionRunnable implements Runnable {
    @Override
    public final void run() {
        PassInjection.runTamperCheck();
    }
}
