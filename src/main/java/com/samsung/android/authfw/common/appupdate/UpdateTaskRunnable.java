/*
 * Packs a kind code, a target and an argument into a Runnable, and run casts the target and
 * argument to the types that kind expects. Kind 0 calls TaUpdateManager.invokeUpdate with a
 * string. Kind 1 schedules a ContextTask on a main-looper handler after a random delay. Any other
 * kind passes a Typeface to the r0_2 target.
 */
package com.samsung.android.authfw.common.appupdate;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.r0_2;
import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

import startup.ContextTask;
import startup.HandlerFactory;

// Runs one of several deferred actions, selected by kind.
public final class UpdateTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Takes the target first and the kind second; a target or argument of the wrong type for its
     * kind fails with ClassCastException in run.
     */
    public UpdateTaskRunnable(Object object, int i, Object object2) {
        this.kind = i;
        this.target = object;
        this.argument = object2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TaUpdateManager.invokeUpdate((TaUpdateManager) this.target, (String) this.argument);
                return;
            case 1:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) this.target;
                Context context = (Context) this.argument;
                // getClass is called here only for its effect: it throws NullPointerException when
                // the target is null.
                profileInstallerInitializer.getClass();
                Handler handler = HandlerFactory.createHandler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so nextInt gives 0 to 999 and the delay below falls
                // between 5000 and 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                ContextTask task = new ContextTask(context, 0);
                handler.postDelayed(task, nextInt + 5000);
                return;
            // Any kind other than 0 or 1 lands here.
            default:
                r0_2 widget = (r0_2) this.target;
                widget.l((Typeface) this.argument);
                return;
        }
    }
}
