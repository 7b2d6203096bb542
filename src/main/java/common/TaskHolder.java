package common;

import auth.PassManager;
import auth.UnbindTimer;

/**
 * The task that PassManager posts on each use of the relay service: it starts the unbind timer
 * again, so the service is unbound a minute after the last use. The id names the task at its call
 * site only.
 */
public final class TaskHolder implements Runnable {
    public final Object target;

    public TaskHolder(int id, Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        PassManager manager = (PassManager) this.target;
        if (manager.timer != null) {
            manager.timer.cancel();
        }
        manager.timer = new UnbindTimer(this);
        manager.timer.start();
    }
}
