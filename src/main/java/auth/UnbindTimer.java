/*
 * A sixty-second countdown whose finish drops the PassManager's service under the connection lock,
 * unbinds it, and then clears the manager's timer field. The holder's target is read at finish
 * time, so it must already be the PassManager by then.
 */
package auth;

import android.os.CountDownTimer;

import common.TaskHolder;

/** Unbinds from the pass service once the countdown runs out. */
public final class UnbindTimer extends CountDownTimer {
    public final TaskHolder holder;

    public UnbindTimer(TaskHolder taskHolder) {
        // Runs 60000 ms with a 1000 ms interval, so onTick would fire about sixty times. It does
        // nothing, and only onFinish has an effect.
        super(60000L, 1000L);
        this.holder = taskHolder;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        // The holder's target must be a PassManager, or this cast throws ClassCastException.
        AuthServiceConnection authServiceConnection = ((PassManager) this.holder.target).connection;
        synchronized (authServiceConnection.lock) {
            try {
                if (authServiceConnection.connected) {
                    // Clears the service and flag under the lock before unbinding, so PassManager
                    // and PassServiceClient see the connection as unbound. The connected check
                    // stops a repeat finish from unbinding twice.
                    authServiceConnection.service = null;
                    authServiceConnection.connected = false;
                    authServiceConnection.context.unbindService(authServiceConnection);
                    PassLog.logInfo("o", "unbind");
                }
            } catch (Exception e) {
                PassLog.logException("o", "Exception : " + e.getMessage(), e);
            }
        }
        ((PassManager) this.holder.target).timer = null;
    }
}
